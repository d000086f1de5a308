package pt.opensoft.msgGen;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Classe usada para modelar o elemento field do xml: um campo de largura fixa de uma mensagem.
 * <p>
 * Atributos: <code>name</code>, <code>type</code> ("char", "numeric", "float" ou "date"), <code>length</code>
 * (nas datas, por omissão o tamanho do formato), <code>format</code> (das datas, por exemplo "yyyyMMdd"),
 * <code>optional</code>, <code>value</code> (valor constante) e <code>explicitSignal</code> (numérico com sinal).
 * Pode ter um filho <code>range-validator</code> ou <code>optional-validator</code>.
 */
public class Field {

    public static final String CHAR = "char";
    public static final String NUMERIC = "numeric";
    public static final String FLOAT = "float";
    public static final String DATE = "date";

    /**
     * Nome do campo.
     */
    protected String _name;

    /**
     * Tipo do campo.
     */
    protected String _type;

    /**
     * Tamanho do campo na mensagem.
     */
    protected int _length;

    /**
     * Formato das datas.
     */
    protected String _format;

    /**
     * Campo opcional.
     */
    protected boolean _optional = false;

    /**
     * Numérico com sinal explícito.
     */
    protected boolean _explicitSignal = false;

    /**
     * Valor constante, ou null.
     */
    protected Object _constantValue;

    /**
     * Validador do campo, ou null.
     */
    protected Validator _validator;

    /**
     * Criacao de um campo.
     * @param root Tag xml.
     * @throws DataConversionException Caso o tamanho não seja um número.
     */
    public Field(Element root) throws DataConversionException {
        _name = root.getAttributeValue("name");
        // The type defaults to "char". An unknown type makes every is* method false, without
        // error.
        _type = root.getAttributeValue("type", CHAR);
        _format = root.getAttributeValue("format");
        // An explicit length wins. Otherwise the format's length is used, so "yyyyMMdd" gives 8,
        // whatever the type. With neither, the length stays 0.
        if (root.getAttribute("length") != null) {
            // A value that is not an integer, such as "8a", throws DataConversionException.
            _length = root.getAttribute("length").getIntValue();
        } else if (_format != null) {
            _length = _format.length();
        }
        // Only the exact text "true" sets these flags; "TRUE" or "yes" give false.
        _optional = "true".equals(root.getAttributeValue("optional"));
        _explicitSignal = "true".equals(root.getAttributeValue("explicitSignal"));
        // Kept as the attribute's text. When the attribute is absent it is null, and the field is
        // not constant.
        _constantValue = root.getAttributeValue("value");

        // Runs after every attribute is set, so the validator receiving this field can read them.
        // Only one validator is kept: range-validator wins if both are present.
        if (root.getChild("range-validator") != null) {
            _validator = new RangeValidator(root.getChild("range-validator"), this);
        } else if (root.getChild("optional-validator") != null) {
            _validator = new OptionalValidator(root.getChild("optional-validator"), this);
        }
    }

    public String getName() {
        return _name;
    }

    public int getLength() {
        return _length;
    }

    public String getFormat() {
        return _format;
    }

    public boolean isDate() {
        return DATE.equals(_type);
    }

    public boolean isNumeric() {
        return NUMERIC.equals(_type);
    }

    public boolean isFloat() {
        return FLOAT.equals(_type);
    }

    public boolean isString() {
        // True only for the exact type "char", which is also the default.
        return CHAR.equals(_type);
    }

    public boolean getOptional() {
        return _optional;
    }

    /**
     * @return true se o número leva o sinal ("+" ou "-") na mensagem.
     */
    public boolean hasExplicitSignal() {
        return _explicitSignal;
    }

    /**
     * @return O valor constante do campo, ou null se não for constante.
     */
    public Object getConstantValue() {
        return _constantValue;
    }

    /**
     * @return O validador do campo, ou null.
     */
    public Validator getValidator() {
        return _validator;
    }
}
