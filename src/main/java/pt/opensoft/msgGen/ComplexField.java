package pt.opensoft.msgGen;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Classe usada para modelar o elemento fild do xml.
 */
public class ComplexField extends Field {
    /**
     * Nome para a classe.
     */
    private String _class;

    /**
     * Ligação entre o field e uma coluna do cabeçalho do impresso.
     */
    private String _columnNames;

    /**
     * Valores possíveis: begin, single, end.
     */
    private String _loop;

    /**
     * Condicao necessária para a soeção.
     */
    private String _condition;

    /**
     * Métodos responsáveis por manter o estado do objecto interno.
     */
    private StructureManager _structureManager;

    /**
     * Valor lógico que indica se existe uma estrutura ou não.
     */
    private boolean _hasStructure = false;

    /**
     * Valor lógico que indica se o field e protected (true) ou não.
     */
    private boolean _protected = false;

    /**
     * Valor lógico que indica se o field e sequential (true) ou não.
     */
    private boolean _sequential = false;

    /**
     * Criacao de um campo.
     * @param root Tag xml.
     * @throws DataConversionException Caso tenha ocorrido um problema ao converter o tipo de dados.
     */
    public ComplexField(Element root) throws DataConversionException {
        super(root);

        String className = root.getAttributeValue("class");
        if (className != null) {
            _class = className;
        }

        // Assigned directly, so it is null when the attribute is absent, and hasColumnNames()
        // reports that.
        _columnNames = root.getAttributeValue("columnNames");

        String loop = root.getAttributeValue("loop");
        if (loop != null) {
            _loop = loop;
        }

        String condition = root.getAttributeValue("condition");
        if (condition != null) {
            _condition = condition;
        }

        // Metodos responsáveis por manter o estado do objecto interno.
        _structureManager = StructureManager.getStructureManager(root, this);
        // This flag comes only from the hasStructure attribute. hasStructureManager() returns it,
        // independent of whether a StructureManager was found above.
        String hasStructure = root.getAttributeValue("hasStructure");
        if (hasStructure != null) {
            // Only the exact text "true" sets the flag. "TRUE" or "yes" give false. protected and
            // sequential follow the same rule.
            _hasStructure = hasStructure.equals("true");
        }

        String protectedField = root.getAttributeValue("protected");
        if (protectedField != null) {
            this._protected = protectedField.equals("true");
        }

        String sequentialField = root.getAttributeValue("sequential");
        if (sequentialField != null) {
            this._sequential = sequentialField.equals("true");
        }
    }

    /**
     * Verifica se o field e protected ou nao.
     * @return True caso seja protected, false caso contrario.
     */
    public boolean isProtected() {
        return this._protected;
    }

    /**
     * Verifica se e um campo sequential ou nao.
     * @return True caso seja sequential, false caso contrario.
     */
    public boolean isSequential() {
        return this._sequential;
    }

    /**
     * Devolve a condição do field.
     *
     * @return Condição do field.
     */
    public String getCondition() {
        return _condition;
    }

    /**
     * Verifica se o field e um filler ou nao.
     * @return True caso seja filler, false caso contrario.
     */
    public boolean isFiller() {
        // _name must not be null. Only the exact name "filler" counts.
        return _name.toString().equals("filler");
    }

    /**
     * Tamanho da condicao.
     * @return Tamanho da condição em String.
     */
    public int getConditionLength() {
        // Needs a condition attribute. Without one _condition is null and this throws
        // NullPointerException, so check getCondition() first.
        return _condition.length();
    }

    /**
     * Verifica se o field deu inicio a uma seccao ou nao.
     * @return True caso seja o inicio de uma secção, False caso contrario.
     */
    public boolean isLoopBegin() {
        // Compared exactly. A loop value other than begin, end or single makes isLoopBegin,
        // isLoopEnd and isLoopSingle all false while hasLoop() is still true.
        if (this.getLoop() != null) {
            return this.getLoop().toString().equals("begin");
        }
        return false;
    }

    /**
     * Verifica se o field deu fim a uma secção.
     * @return True caso seja o fim de uma secção, False caso contrario.
     */
    public boolean isLoopEnd() {
        if (this.getLoop() != null) {
            return this.getLoop().toString().equals("end");
        }
        return false;
    }

    /**
     * Verifica se o field e unico para essa secção.
     * @return True caso seja, False caso contrario;
     */
    public boolean isLoopSingle() {
        if (this.getLoop() != null) {
            return this.getLoop().toString().equals("single");
        }
        return false;
    }

    /**
     * Método interno usado como suporte aos restantes métodos.
     * Valores possíveis: begin, single, end
     * @return Campo de Loop - valor possivel.
     */
    public String getLoop() {
        return _loop;
    }

    /**
     * Indica se este campo pertence a um loop.
     * @return True se tem loop, False caso contrario.
     */
    public boolean hasLoop() {
        return _loop != null;
    }

    /**
     * Devolve o nome da classe.
     * @return Em String,o nome da classe.
     */
    public String getClassName() {
        return _class;
    }

    /**
     * Verifica se o campo tem nome de classe.
     * @return True se o campo tem nome de classe, False caso contrario.
     */
    public boolean hasClassName() {
        return _class != null;
    }

    /**
     * Devolve o nome das colunas.
     * @return Colunas em String.
     */
    public String getColumnNames() {
        return _columnNames;
    }

    /**
     * Verifica se o campo pertence a um determinado conjunto de colunas.
     * @return True se o campo esta nessas colunas, False caso contrario.
     */
    public boolean hasColumnNames() {
        return _columnNames != null;
    }

    /**
     * Devolve um booleaan que indica se o campo tem ou nao uma estrutura.
     * @return Se o campo tem ou nao estrutura.
     */
    public boolean hasStructureManager() {
        return _hasStructure;
    }

    /**
     * Devolve o tipo em String ("Byte", "Short", etc.. em Java) correspondente ao tipo de dados do
     * field (PIC) conforme a sua especificação.
     * @return Nome do tipo correspondente ao tipo de dados do field (dependendo da sua
     * especificação) (ex: "Byte", "Short", etc.. em Java).
     */
    public String getObjectType() {
        // Date is tested before numeric, so a date field is never mapped to a number type.
        if (isDate()) {
            return "DateTime";
        }
        if (isNumeric()) {
            // Buckets by digit count: 1-2 Byte (99 fits in 127), 3-4 Short (9999), 5-9 Integer
            // (999999999), and 10 or more Long. Zero or negative lengths also fall to Long.
            switch (getLength()) {
                case 1:
                case 2:
                    return "Byte";
                case 3:
                case 4:
                    return "Short";
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    return "Integer";
                default:
                    return "Long";
            }
        }
        if (isString()) {
            return "String";
        }
        // A field that is neither date, numeric nor string has no type and gives null.
        return null;
    }

    /**
     * Devolve o nome do método correspondente ao tipo de dados do field.
     * @return Nome do método correspondente ao tipo de dado do field (ex: "readByteObject()",
     * "readShortObject()", etc.. em Java).
     */
    public String getObjectReader() {
        if (isDate()) {
            return "readDate(\"" + getFormat() + "\")";
        }
        if (isNumeric()) {
            // Must use the same length buckets as getObjectType, so the reader returns the
            // declared type. An explicit sign picks the signed variant, e.g. length 7 signed gives
            // "readSignedInteger(7)".
            switch (getLength()) {
                case 1:
                case 2:
                    if (this.hasExplicitSignal()) {
                        return "readSignedByte(" + getLength() + ")";
                    } else {
                        return "readByteObject(" + getLength() + ")";
                    }
                case 3:
                case 4:
                    if (this.hasExplicitSignal()) {
                        return "readSignedShort(" + getLength() + ")";
                    } else {
                        return "readShortObject(" + getLength() + ")";
                    }
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    if (this.hasExplicitSignal()) {
                        return "readSignedInteger(" + getLength() + ")";
                    } else {
                        return "readIntegerObject(" + getLength() + ")";
                    }
                default:
                    if (this.hasExplicitSignal()) {
                        return "readSignedLong(" + getLength() + ")";
                    } else {
                        return "readLongObject(" + getLength() + ")";
                    }
            }
        }
        // Checked before isString, so a filler reads two characters less than its length: length
        // 10 gives "readString(8)".
        if (this.isFiller()) {
            return "readString(" + (getLength() - 2) + ")";
        }
        if (isString()) {
            return "readString(" + getLength() + ")";
        }
        return null;
    }

    /**
     * Devolve o tipo correspondente ao tipo de dados do field (PIC) conforme
     * a sua especificação.
     * @return Nome do tipo correspondente ao tipo de dados do field com new, por exemplo:
     * ("new Byte", "new Short", etc.. em Java), ou "" para Strings.
     */
    public String getObject() {
        // Every non-string type gets a constructor prefix, e.g. a date gives "new DateTime".
        // Strings get "" so the value is used as is.
        if (!isString()) {
            return "new " + getObjectType();
        }

        return "";
    }

    /**
     * Devolve a estrutura associada ao método interno.
     * @return Estrutura.
     */
    public StructureManager getStructureManager() {
        return _structureManager;
    }
}
