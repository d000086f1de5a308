package pt.opensoft.msgGen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Esta classe e usada para representar a tag groupfield no XML.
 */
public class GroupField {

    /**
     * Para diferenciar nomes de classes Java e Inner.
     */
    public static final String CLASS_NAME_PREFIX = "Inner";

    /**
     * Nome do groupField.
     */
    private String _name;

    /**
     * Nome de classe.
     */
    private String _className;

    /**
     * Descrição do groupField.
     */
    private String _description;

    /**
     * Número máximo de coincidências possíveis numa sequência GroupField.
     */
    private int _maxOccurs;

    /**
     * Booleano que identifica se o groupField tem mais entradas.
     */
    private boolean _hasMoreEntriesFlag;

    /**
     * Lista de campos que pertencem ao GroupFiel.
     */
    private Collection _fields;

    /**
     * Tamanho do bloco de cada linha.
     */
    private int _blockLength;

    /**
     * Tamanho máximo de blocos por groupField.
     */
    private int _maxLength;

    /**
     * Identifica se o groupfield começa com uma Quebra de Linha
     */
    private boolean _startsWithNewLine = false;

    /**
     * Comprimento do campo que indica o número de ocorrencias.
     */
    private int _numOccursLength;

    /**
     * Cria um novo groupField.
     * @param root tag xml.
     * @throws DataConversionException Caso haja um problema no parsing ao pretender converter um tipo
     * de dados.
     */
    public GroupField(Element root) throws DataConversionException {
        _name = root.getAttributeValue("name");
        // maxOccurs is required and must parse as an int. A missing attribute makes getAttribute
        // return null here, and non-numeric text throws DataConversionException.
        _maxOccurs = root.getAttribute("maxOccurs").getIntValue();
        // This is the length of the attribute text, not its value: maxOccurs="99" gives 2, but
        // "099" gives 3.
        _numOccursLength = root.getAttributeValue("maxOccurs").length();
        System.out.println("_numOccursLength = " + _numOccursLength);
        _className = root.getAttributeValue("className");
        _description = root.getAttributeValue("description");

        // Optional attribute. When absent the flag stays false, and the same applies to
        // startsWithNewLine.
        if (root.getAttribute("hasMoreEntriesFlag") != null) {
            _hasMoreEntriesFlag = root.getAttribute("hasMoreEntriesFlag").getBooleanValue();
        }

        // Order matters: block length needs the parsed fields, and max length needs the block
        // length.
        _fields = parseFields(root);
        _blockLength = calculateBlockLength();
        _maxLength = calculateMaxLength();

        if (root.getAttribute("startsWithNewLine") != null) {
            _startsWithNewLine = root.getAttribute("startsWithNewLine").getBooleanValue();
        }
    }

    /**
     * Cria e associa a estrutura interna {@link Field} os fields existente nesta instância.
     * @param groupFieldxml Group_field.
     * @return Colecção Fields.
     * @throws DataConversionException Erro Conversao Dados.
     */
    private Collection parseFields(Element groupFieldxml)
            throws DataConversionException {
        Collection result = new ArrayList();
        Collection xmlFields = groupFieldxml.getChildren("field");
        Element xmlField = null;
        Iterator iterator = xmlFields.iterator();

        while (iterator.hasNext()) {
            xmlField = (Element) iterator.next();
            result.add(new Field(xmlField));
        }

        return result;
    }

    /**
     * Calcula o tamanho de cada linha.
     * @return Intero que representa o tamanho do bloco.
     */
    private int calculateBlockLength() {
        int length = 0;
        Iterator iterator = _fields.iterator();
        Field field;
        while (iterator.hasNext()) {
            field = (Field) iterator.next();
            // Soma os tamanhos de todos os fields do bloco.
            length += field.getLength();
        }
        return length;
    }

    /**
     * Calcula o tamanho máximo de blocos por groupField.
     * @return Tamanho máximo.
     */
    private int calculateMaxLength() {
        // With a block of 15 and maxOccurs 4 this gives 60. It is int arithmetic with no overflow
        // check.
        return _maxOccurs * _blockLength;
    }

    /**
     * Obtém o nome do campo.
     * @return Nome do campo.
     */
    public String getName() {
        return _name;
    }

    /**
     * Obtém o número máx de ocorrencias.
     * @return Máximo de ocorrências.
     */
    public int getMaxOccurs() {
        return _maxOccurs;
    }

    /**
     * Obtém os campos do GroupField e devolve a lista com os Fields que pertencem a esse groupField.
     * @return Lista de fields.
     */
    public Collection getFields() {
        return _fields;
    }

    /**
     * Obtém o comprimento do bloco.
     * @return Comprimento do bloco.
     */
    public int getBlockLength() {
        return _blockLength;
    }

    /**
     * Obtém o tamanho máximo de blocos por groupField.
     * @return Tamanho máximo.
     */
    public int getMaxLength() {
        return _maxLength;
    }

    /**
     * Devolve o nome da classe do groupfield, composto pelo prefixo
     * {@link GroupField#CLASS_NAME_PREFIX} seguido do nome da classe com a primeira letra
     * em maiúscula ({@link Util#firstToUp(String)}), por exemplo: <i>InnerClient</i>
     *
     * @return O nome da classe do Groupfield.
     */
    public String getClassName() {
        return CLASS_NAME_PREFIX + new Util().firstToUp(_className);
    }

    /**
     * Devolve a descrição do groupField.
     * @return Descrição do groupField.
     */
    public String getDescription() {
        return _description;
    }

    /**
     * Devolve o booleano que identifica se o groupField tem mais entradas.
     * @return Booleano.
     */
    public boolean getHasMoreEntriesFlag() {
        return _hasMoreEntriesFlag;
    }

    /**
     * Devolve o atributo que indica se o groupfield começa com uma quebra de linha
     * ou não.
     * @return true se o groupfield começa com uma quebra de linha e false senão
     */
    public boolean getStartsWithNewLine() {
        return _startsWithNewLine;
    }

    /**
     * Obtém o comprimento do campo que indica o número de ocorrências presentes no
     * groupField.
     * @return Comprimento do campo que indica o número de ocorrências de um groupField
     */
    public int getNumOccursLength() {
        return this._numOccursLength;
    }

    /**
     * Devolve uma String com a lista dos fields, contendo: "{field} {field}, ...".
     * @return A string com a lista de fields.
     */
    public String getFieldsList() {
        StringBuffer result = new StringBuffer();
        Util util = new Util();
        Iterator iterator = _fields.iterator();
        Field field;
        while (iterator.hasNext()) {
            field = (Field) iterator.next();
            // Only dates become DateTime. Every other field, numeric included, is declared String
            // here, unlike ComplexBlock.getFieldsList.
            if (field.isDate()) {
                result.append("DateTime ");
            } else {
                result.append("String ");

            }

            result.append(util.firstToLow(field.getName())).append(", ");
        }

        String resultStr = result.toString();
        // Removes the trailing ", ". A group with no fields gives "".
        if (!resultStr.equals("")) {
            resultStr = resultStr.substring(0, resultStr.length() - 2);
        }
        return resultStr;
    }
}
