package pt.opensoft.msgGen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Classe usada para modelar a tag block em xml: uma sequência de campos de largura fixa.
 */
public class Block {

    /**
     * Campos do block, pela ordem do xml.
     */
    protected Collection _fields;

    /**
     * Nome da classe gerada (o nome da mensagem).
     */
    protected String _className;

    /**
     * Soma dos tamanhos dos campos.
     */
    protected int _fieldsLength;

    /**
     * Construtor que cria um block por parsing da tag xml.
     * @param root Tag xml.
     * @param className Nome da classe.
     * @throws DataConversionException Caso ocorra algum problema ao converter os dados.
     */
    public Block(Element root, String className) throws DataConversionException {
        _className = className;
        // Fields must be parsed before the length, which is their sum.
        _fields = parseFields(root);
        _fieldsLength = calculateFieldsLength();
    }

    /**
     * Cria um {@link Field} por cada tag field.
     * @param root Tag xml.
     * @return Fields.
     * @throws DataConversionException Caso haja problemas de conversão.
     */
    protected Collection parseFields(Element root) throws DataConversionException {
        Collection result = new ArrayList();
        // Only direct "field" children count, in XML order. A block without any has no fields and
        // length 0.
        Iterator iterator = root.getChildren("field").iterator();
        while (iterator.hasNext()) {
            result.add(new Field((Element) iterator.next()));
        }
        return result;
    }

    /**
     * @return A soma dos tamanhos dos campos.
     */
    protected int calculateFieldsLength() {
        int length = 0;
        Iterator iterator = _fields.iterator();
        while (iterator.hasNext()) {
            // Fields of 8, 3 and 10 give 21. Constant fields count too, as they take space in the
            // message.
            length += ((Field) iterator.next()).getLength();
        }
        return length;
    }

    /**
     * @return O nome da classe com a primeira letra em maiúscula.
     */
    public String getClassName() {
        return new Util().firstToUp(_className);
    }

    public Collection getFields() {
        return _fields;
    }

    public int getFieldsLength() {
        return _fieldsLength;
    }

    /**
     * Devolve uma String com a lista dos campos, contendo: "{tipo} {field}, ..." (DateTime para as datas, String
     * para os restantes), sem os campos de valor constante.
     * @return A string com a lista de campos.
     */
    public String getFieldsList() {
        StringBuffer result = new StringBuffer();
        Util util = new Util();
        Iterator iterator = _fields.iterator();
        while (iterator.hasNext()) {
            Field field = (Field) iterator.next();
            // Constant fields get no entry. Date fields become DateTime entries; char, numeric and
            // float all become String entries.
            if (field.getConstantValue() == null) {
                result.append(field.isDate() ? "DateTime " : "String ");
                result.append(util.firstToLow(field.getName())).append(", ");
            }
        }

        String resultStr = result.toString();
        // Drops the final ", ". When every field is constant the result stays "".
        if (!resultStr.equals("")) {
            resultStr = resultStr.substring(0, resultStr.length() - 2);
        }
        return resultStr;
    }
}
