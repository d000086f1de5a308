/*
 * Holds a request or response section of a descriptor. On top of Block's field handling it reads
 * the message code, version, an optional group field, a strict-length flag and the parent class
 * name. Everything is read once in the constructor, including the maximum length, which depends on
 * the group field being read first.
 */
package pt.opensoft.msgGen;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * All the fields that should compose a message. This is a request or response
 * message to the mainframe.
 */
public class OneWayMessage extends Block
{
  // 4 character message code
  private String _code;
  // 2 character message version
  private String _version;
  //The name of the parent class that should be extended by this class.
  private String _extends;
  /**
   * Null when the element has no "group-field" child; callers such as the generator task test for
   * null before using it.
   */
  private GroupField _groupField;
  /**
   * Field length plus the group field's maximum; computed after _groupField is assigned, since
   * calculateMaxLength reads it.
   */
  private int _maxLength;
  /**
   * True unless the attribute is present and not exactly "true"; e.g. "TRUE" or "yes" turn it off.
   */
  private boolean _strictLengthValidation = true;
    

  public OneWayMessage( final Element root, String className )
    throws DataConversionException
  {
    super( root, className );
    _code = root.getAttributeValue( "code" );
    _version = root.getAttributeValue( "version" );
    if (root.getChild( "group-field" ) != null)
      _groupField = new GroupField( root.getChild( "group-field" ) );
    _maxLength = calculateMaxLength();

    if (root.getAttributeValue( "strictLengthValidation" ) != null) 
        _strictLengthValidation = root.getAttributeValue( "strictLengthValidation" ).equals("true");

    String extendsAtr = root.getAttributeValue( "extends" );

    if ( extendsAtr != null )
    {
      _extends = extendsAtr;
    }
    else
    {
      // Without an "extends" attribute, an element named "request" extends HostRequestImpl and any
      // other name extends HostResponseImpl.
      if ( root.getName().equals( "request" ) )
      {
        _extends = "HostRequestImpl";
      }
      else
      {
        _extends = "HostResponseImpl";
      }
    }
  }

  private int calculateMaxLength()
  {
    int length = calculateFieldsLength();
    if (_groupField != null)
      length += _groupField.getMaxLength();
    return length;
  }

  public String getCode()
  {
    return _code;
  }

  public String getVersion()
  {
    return _version;
  }

  public int getMaxLength()
  {
    return _maxLength;
  }

  /**
   * False without a group field; otherwise the group field's own flag.
   */
  public boolean getHasMoreEntriesFlag()
  {
    if (_groupField == null)
      return false;
    return _groupField.getHasMoreEntriesFlag();
  }

  /**
   * Appends the group as a trailing Collection parameter named through Util.firstToLow; the comma
   * is added only when the base list is non-empty, so a message whose only field is the group gets
   * no leading comma.
   */
  @Override
  public String getFieldsList()
  {
      StringBuffer result = new StringBuffer( super.getFieldsList() );
      Util util = new Util();

      if ( _groupField != null )
      {
          if ( !result.toString().equals( "" ) )
          {
              result.append( ", " );
          }
          result.append( "Collection " ).append( util.firstToLow( _groupField.getName() ));
      }
      return result.toString();
  }

  public GroupField getGroupField()
  {
    return _groupField;
  }

  public boolean getStrictLengthValidation()
  {
    return _strictLengthValidation;
  }

  public String getExtends()
  {
    return _extends;
  }
}
