package pt.opensoft.msgGen;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Classe usada para modelar a tag block em xml.
 */
public class ComplexBlock extends Block {

    /**
     * Nomes das colunas.
     */
    protected Collection _columnNames;

    /**
     * Informação do impresso.
     */
    protected String _quadro;

    /**
     * Informação do impresso.
     */
    protected String _impresso;

    /**
     * Nome do block.
     */
    protected String _name;

    /**
     * Template para gerar a chamada para inserir uma linha de um determinado impresso.
     */
    private static final String VTL_STRING_PUT_LINHA =
            "declaracao.put(\"$impresso\",\"$quadro\",nomeColunas,line);";

    /**
     * Construtor que cria um block por parsing da tag xml.
     * @param root Tag xml.
     * @param className Nome da classe.
     * @throws DataConversionException Caso ocorra algum problema ao converter os dados.
     */
    public ComplexBlock(Element root, String className) throws DataConversionException {
        super(root, className);

        // _name is only assigned when the attribute is present. Otherwise it keeps whatever value
        // it already had.
        String name = root.getAttributeValue("name");
        if (name != null) {
            _name = name;
        }

        // Column names are parsed in document order. With no columnNames children this is an empty
        // list, never null.
        _columnNames = parseColumnNames(root);

        // Read from the first "line" child only. Without one, quadro and impresso stay null and
        // hasLine() is false.
        if (root.getChild("line") != null) {
            _quadro = root.getChild("line").getAttributeValue("quadro");
            _impresso = root.getChild("line").getAttributeValue("impresso");
        }
    }

    /**
     * Guarda na estrutura interna a informação sobre as colunas.
     * @param root Root do file-xml
     * @return Colunas
     * @throws DataConversionException Caso haja problemas de conversão.
     */
    protected Collection parseColumnNames(Element root) throws DataConversionException {
        Collection result = new ArrayList();

        // One ColumnNames per "columnNames" child element, kept in document order.
        Collection xmlFields = root.getChildren("columnNames");
        Element xmlField = null;
        Iterator iterator = xmlFields.iterator();
        while (iterator.hasNext()) {
            xmlField = (Element) iterator.next();
            result.add(new ColumnNames(xmlField));
        }

        return result;
    }

    /**
     * Cria e associa a estrutura interna {@link ComplexField} os fields existente nesta instância.
     * @param root Root do file-xml.
     * @return Fields.
     * @throws DataConversionException  Caso haja problemas de conversão.
     */
    protected Collection parseFields(Element root) throws DataConversionException {
        Collection result = new ArrayList();

        // Builds ComplexField rather than Field. getFieldsList and hasStructure cast every element
        // of _fields to ComplexField.
        Collection xmlFields = root.getChildren("field");
        Element xmlField = null;
        Iterator iterator = xmlFields.iterator();
        while (iterator.hasNext()) {
            xmlField = (Element) iterator.next();
            result.add(new ComplexField(xmlField));
        }

        return result;
    }

    /**
     * Devolve uma String com a lista totaldos campos, contendo: "{field} {field}, ...".
     * @return A string com a lista de campos, somente com os fields do tipo não constante.
     */
    public String getFieldsList() {
        StringBuffer result = new StringBuffer();
        Util util = new Util();
        Iterator iterator = _fields.iterator();
        ComplexField field;
        while (iterator.hasNext()) {
            field = (ComplexField) iterator.next();

            // Não é necessário fazer isto para fields que tem um valor constante ou para
            // fillers
            if (field.getConstantValue() == null && !field.getName().toString().equals("filler")) {
                result.append(field.getObjectType()).append(" ").
                        append(util.firstToLow(field.getName())).append(", ");

            }
        }

        String resultStr = result.toString();
        if (!resultStr.equals("")) {
            // Removes the trailing ", ". For fields nome (string) and idade (numeric, length 3)
            // the result is "String nome, Short idade". With no eligible fields the result stays
            // "".
            resultStr = resultStr.substring(0, resultStr.length() - 2);
        }
        return resultStr;
    }

    /**
     * Constroi a lista de parâmetros com os nomes das colunas do block.
     * @return Lista de parâmetros "ArrayList {coluna}, ...".
     */
    public String getColumnNamesList() {
        StringBuffer result = new StringBuffer();
        Util util = new Util();
        Iterator iterator = _columnNames.iterator();
        ColumnNames columnNames;
        while (iterator.hasNext()) {
            columnNames = (ColumnNames) iterator.next();
            // Every column becomes an ArrayList parameter. The trailing ", " is removed below, as
            // in getFieldsList.
            result.append("ArrayList").append(" ").append(
                    util.firstToLow(columnNames.getName())).append(", ");
        }

        String resultStr = result.toString();
        if (!resultStr.equals("")) {
            resultStr = resultStr.substring(0, resultStr.length() - 2);
        }
        return resultStr;
    }

    /**
     * Devolve os nomes das colunas.
     * @return Cabeçalho de colunas.
     */
    public Collection getColumnNames() {
        return _columnNames;
    }

    /**
     * Verifica se um block tem uma estrutura.
     * @return True se tiver uma estrutura, False caso contrario.
     */
    public boolean hasStructure() {
        boolean result = false;
        Iterator iterator = _fields.iterator();
        while (iterator.hasNext()) {
            ComplexField field = (ComplexField) iterator.next();
            // True if any field has hasStructure="true". An empty field list gives false.
            result = field.hasStructureManager() || result;
        }
        return result;
    }

    /**
     * Verifica se existe uma linha.
     * @return True se tiver quadro, False caso contrario.
     */
    public boolean hasLine() {
        return _quadro != null;
    }

    /**
     * Uma implementacao para o codigo que e necessário ser introduzido dentro do getter.
     * @return declaracao.put("impresso","quadro",nomeColunas,line);
     * @throws Exception Caso esteja mal, exceçõa que mostra qual o erro produzido.
     */
    public String getCodeImpl() throws Exception {
        // For quadro "Q1" and impresso "I1" the output is
        // declaracao.put("I1","Q1",nomeColunas,line);. Without a line element both are null, and
        // Velocity leaves $quadro and $impresso as literal text.
        Context context = new VelocityContext();
        context.put("quadro", _quadro);
        context.put("impresso", _impresso);

        StringWriter writer = new StringWriter();

        try {
            // Velocity.init is called on every invocation. Parse, method and resource errors are
            // only printed to stderr, and whatever was written so far (possibly "") is returned.
            Velocity.init();
            Velocity.evaluate(context, writer, "StructureManager", VTL_STRING_PUT_LINHA);
        } catch (ParseErrorException e) {
            System.err.println("e->" + e);

        } catch (MethodInvocationException e) {
            System.err.println("e->" + e);

        } catch (ResourceNotFoundException e) {
            System.err.println("e->" + e);
        }

        return writer.getBuffer().toString();
    }
}
