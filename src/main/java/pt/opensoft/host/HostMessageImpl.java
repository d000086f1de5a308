package pt.opensoft.host;

import java.io.Serializable;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.CharUtil;
import pt.opensoft.util.StringUtil;

/**
 * Base for fixed-width host messages. The header is id (4 chars), version (2 digits) and data
 * length (4 digits), 10 chars in all. For example, id "A102", version 1 and length 25 are written
 * as "A102010025".
 */
public class HostMessageImpl implements HostMessage, Serializable {
  public static final int ID_LENGTH = 4;
  public static final int VERSION_LENGTH = 2;
  /**
   * Subclasses add this to ID_LENGTH and VERSION_LENGTH to find where the data starts (4 + 2 + 4 =
   * 10).
   */
  protected int DATA_LENGTH_LENGTH = 4;

  protected String _type;
  protected String _id = null;
  protected int _version = 1;
  protected int _length = 0;

  /**
   * Constructor
   * 
   * @param type
   *          the type of message
   * @param id
   *          host message id
   * @param version
   *          host message version
   * @param length
   *          the length of all data parameters
   */
  protected HostMessageImpl(String type, String id, int version, int length) {
    // setType throws for anything other than "PEDIDO" or "RESPOSTA", so no message of another type
    // can be built.
    setType(type);
    setId(id);
    setVersion(version);
    setLength(length);
  }

  /**
   * @parameter str string of input data
   * @parameter size length of buffer
   * @return buffer with data left-aligned and padded with spaces at the end
   * @exception IllegalArgumentException thrown in an invalid condition is detected
   */
  protected String padCharacters(String str, String fieldName, int size) {
    // Empty values are rejected, and too-long values throw rather than being cut. For example,
    // "A1" with size 4 becomes "A1  ".
    checkNull(str, fieldName);
    if (str.length() > size) { throw new IllegalArgumentException(_type + ": tamanho '" + fieldName + " ("
        + size + " < " + str.length() + ")"); }
    StringBuffer buffer = new StringBuffer("");
    buffer.append(StringUtil.padChars(str, ' ', size, false));
    return buffer.toString();
  }

  /**
   * @parameter num string of input data
   * @parameter size length of buffer
   * @return buffer with data right-aligned and padded with zeros at the beggining
   * @exception IllegalArgumentException thrown in an invalid condition is detected
   */
  protected String padZeros(String num, String fieldName, int size) {
    // For example, "7" with size 2 becomes "07", while "123" with size 2 throws.
    checkNull(num, fieldName);
    if (num.length() > size) { throw new IllegalArgumentException(_type + ": tamanho '" + fieldName + " ("
        + size + " < " + num.length() + ")"); }
    StringBuffer buffer = new StringBuffer("");
    buffer.append(StringUtil.padChars(num, '0', size, true));
    String result = buffer.toString();
    return result;
  }

  /**
   * The int is turned into decimal text first, so a minus sign counts toward the size.
   */
  protected String padZeros(int num, String fieldName, int size) {
    return padZeros("" + num, fieldName, size);
  }

  /**
   * Substring a given string
   * 
   * @parameter str string to be substringed
   * @parameter fieldName name identification;
   * @parameter start starting position in string
   * @parameter length length of field
   * @return str.substring(start, start+length)
   */
  protected String substring(String str, String fieldName, int start, int length) {
    // An out-of-range field becomes an IllegalArgumentException naming the field and the lengths
    // involved.
    checkNull(str, fieldName);
    try {
      return str.substring(start, start + length);

    } catch (StringIndexOutOfBoundsException e) {
      throw new IllegalArgumentException(_type + ": tamanho do campo a obter '" + fieldName
          + "' excede tamanho dos dados (" + start + "+" + length + ">" + str.length() + ")");
    }
  }

  /**
   * ParseInt a given subString on a given string
   * 
   * @parameter str string to be substringed
   * @parameter fieldName name identification;
   * @parameter start starting position in string
   * @parameter length length of field
   * @return Integer.parseInt(str.substring(start, start+length))
   */
  protected int parseInt(String str, String fieldName, int start, int length) {
    // Integer.parseInt accepts a leading sign, so "-1" in a 2-char field parses as -1. Spaces
    // inside the field make it fail.
    String value = substring(str, fieldName, start, length);
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException(_type + ": campo " + fieldName + " nao e inteiro '" + value + "'");
    }
  }

  /**
   * Returns true if ch is an alphanumeric char (same as CharUtil.isText)
   * 
   * @param ch
   *          char to verify if is alphanumeric
   * @return true if candidate is an alphanumeric char
   */
  public static boolean isAlphaNumeric(char ch) {
    return CharUtil.isText(ch);
  }

  /**
   * Returns true if str is an alphanumeric string (same as StringUtil.isText)
   * 
   * @param str
   *          string to verify if is alphanumeric
   * @return true if candidate is an alphanumeric string
   */
  public static boolean isAlphaNumeric(String str) {
    return StringUtil.isText(str);
  }

  /**
   * Returns true if ch is a numeric char (same as CharUtil.isNumeric)
   * 
   * @param ch
   *          char to verify if is numeric
   * @return true if candidate is a numeric char
   */
  protected boolean isNumeric(char ch) {
    return CharUtil.isNumeric(ch);
  }

  /**
   * Returns true if str is a numeric string (same as StringUtil.isNumeric)
   * 
   * @param str
   *          string to verify if is numeric
   * @return true if candidate is a numeric string
   */
  protected boolean isNumeric(String str) {
    return StringUtil.isNumeric(str);
  }

  /*
   * @exception IllegalArgumentException str == null or str is empty
   */
  protected void checkNull(String str, String fieldName) {
    // An empty string is rejected the same way as null.
    if (str == null || str.length() == 0) { throw new IllegalArgumentException(_type + ": " + fieldName
        + " vazio"); }
  }

  /*
   * @exception IllegalArgumentException str.length() != length
   */
  protected void checkLength(String str, String fieldName, int length) {
    // str must not be null, and this method does not check it.
    if (str.length() != length) { throw new IllegalArgumentException(_type + ": " + fieldName + " tamanho("
        + str + ") != " + length + ""); }
  }

  /*
   * @exception IllegalArgumentException str is not alphanumerical
   */
  protected void checkAlphaNumeric(String str, String fieldName) {
    if (!isAlphaNumeric(str)) { throw new IllegalArgumentException(_type + ": " + fieldName + " = '" + str
        + "' nao alfa numerico"); }
  }

  /*
   * @exception IllegalArgumentException str is not numeric
   */
  protected void checkNumeric(String str, String fieldName) {
    if (!isNumeric(str)) { throw new IllegalArgumentException(_type + ": " + fieldName + " = '" + str
        + "' nao numerico"); }
  }

  /*
   * @exception IllegalArgumentException str is not even
   */
  protected void checkIsEven(char s, String fieldName) {
    checkNumeric("" + s, fieldName);
    // checkNumeric runs first, so a non-digit fails as "nao numerico" before the parity test.
    if (!(s == '0' || s == '2' || s == '4' || s == '6' || s == '8')) { throw new IllegalArgumentException(s
        + " in " + fieldName + " = '" + fieldName + "' nao par"); }
  }

  /*
   * @exception IllegalArgumentException str is not odd
   */
  protected void checkIsOdd(char s, String fieldName) {
    checkNumeric("" + s, fieldName);
    if (!(s == '1' || s == '3' || s == '5' || s == '7' || s == '9')) { throw new IllegalArgumentException(s
        + " in " + fieldName + " = '" + fieldName + "' nao impar"); }
  }

  /*
   * Format for input specification '#' - number match, '$' - alphanum match, any other character must match
   * exactly
   * 
   * @exception IllegalArgumentException str does not match format
   */
  protected void checkFormat(String str, String fieldName, String format) {
    // The length is checked before the per-char match. For example, "A102" matches "$###", but
    // "A10" fails on length. Chars other than '#' and '$' must match exactly.
    checkNull(str, fieldName);
    checkLength(str, fieldName, format.length());

    for (int i = 0; i < format.length(); i++) {
      char f = format.charAt(i);
      char s = str.charAt(i);

      if (f == '#' && isNumeric(s) || f == '$' && isAlphaNumeric(s)
          // OR exact match
          || f == s) {
        // ok
      } else { throw new IllegalArgumentException(_type + ": " + fieldName + " '" + str + "' != '" + format
          + "')"); }
    }
  }

  /*
   * Throws HostInvalidMessageException if str is empty or longer than len
   */
  protected void checkValidLength(String str, String fieldName, int len) throws HostInvalidMessageException {
    // Unlike checkNull, this throws the checked HostInvalidMessageException.
    if (str == null || str.length() == 0) { throw new HostInvalidMessageException(_type + ": " + fieldName
        + " vazio"); }
    if (str.length() > len) { throw new HostInvalidMessageException(_type + ": " + fieldName
        + " tem tamanho superior ao especificado: len(" + str + ") > " + len); }
  }

  /**
   * HostMessage interface methods
   */
  public String getType() {
    return _type;
  }

  public String getId() {
    return _id;
  }

  public int getLength() {
    return _length;
  }

  public int getVersion() {
    return _version;
  }

  public void setType(String type) {
    // getType returns this suffixed text, and every error message in this class starts with it.
    if (type.equals("PEDIDO")) {
      _type = type + " INVALIDO";
    }

    else if (type.equals("RESPOSTA"))
      _type = type + " INVALIDA";
    else
      throw new IllegalArgumentException("tipo invalido ('" + type + "')");
  }

  public void setId(String id) {
    _id = id;
  }

  public void setLength(int length) {
    _length = length;
  }

  public void setVersion(int version) {
    _version = version;
  }

  public void validate() throws HostInvalidMessageException {
    // The id must be one alphanumeric char and three digits (for example "A102"), and the version
    // must be at least 1.
    checkFormat(_id, "Message Code", "$###");
    if (_version < 1) { throw new HostInvalidMessageException(_type + ": versao '" + _version + "' < 1"); }
  }

  public void readFrom(String strm) {
    readFrom(strm, true);
  }

  /**
   * All header fields are parsed and checked before any setter runs, so a failed read leaves the
   * previous id, version and length in place.
   */
  public void readFrom(String strm, boolean strict) {
    int offset = 0;

    // parse header : Message Code
    String msgid = substring(strm, "Codigo Mensagem", 0, ID_LENGTH);
    offset += ID_LENGTH;

    // parse header : Version
    int version = parseInt(strm, "Versao", offset, VERSION_LENGTH);
    offset += VERSION_LENGTH;

    // parse header : Length of data
    int length = parseInt(strm, "Comprimento Dados", offset, DATA_LENGTH_LENGTH);
    // The offset is now 10. In strict mode the rest must be exactly length chars; for example,
    // length 25 needs a 35-char string.
    offset += DATA_LENGTH_LENGTH;

    // check length of data
    if (strict && strm.length() - offset != length) { throw new HostInvalidLengthException(_type
        + ": comprimento dos dados ('" + (strm.length() - offset) + "' != '" + length + "')"); }

    // Lenient mode removes every CR and LF before counting. Shorter data throws, and longer data
    // is accepted only when the extra tail is blank. The header was already parsed from the
    // unmodified string.
    if (!strict) {
      String strmToTest = StringUtil.remove(strm, "\r");
      strmToTest = StringUtil.remove(strmToTest, "\n");

      if ((strmToTest.length() - offset) < length) { throw new HostInvalidLengthException(_type
          + ": comprimento dos dados ('" + (strmToTest.length() - offset) + "' < '" + length + "')"); }

      if (((strmToTest.length() - offset) > length)
          && (!strmToTest.substring(offset + length).trim().equals(""))) { throw new HostInvalidLengthException(
          _type + ": comprimento dos dados ('" + (strmToTest.length() - offset) + "' > '" + length
              + "') - existem dados que irão ser cortados"); }
    }

    // set header attributes
    setId(msgid);
    setVersion(version);
    setLength(length);
  }

  /**
   * Only the header is written here. _length is written as stored, not counted from what follows,
   * so the caller must keep it in step with the data.
   */
  public void writeTo(StringBuffer strm) {
    // write header : Message Code
    strm.append(padCharacters(_id, "Codigo Mensagem", ID_LENGTH));

    strm.append(padZeros(_version, "Versao", VERSION_LENGTH));

    strm.append(padZeros(_length, "Comprimento Dados", DATA_LENGTH_LENGTH));
  }

  /**
   * Goes through writeTo, so an id, version or length that does not fit its field throws here as
   * well.
   */
  public void log(Logger logger) {
    StringBuffer msg = new StringBuffer();
    writeTo(msg);
    logger.info("MSG::[" + msg.toString() + "]");
  }
}
