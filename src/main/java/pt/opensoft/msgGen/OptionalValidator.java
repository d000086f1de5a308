package pt.opensoft.msgGen;

import java.io.IOException;

import org.apache.velocity.context.Context;
import org.jdom.Element;

/**
 * Validator for optional fields: generates the condition
 * inserted at the beginning of the method setXXX
 * (where XXX is the field name)
 */
public class OptionalValidator extends Validator
{
    protected String _condition;

    /**
     * Creates the validator from its descriptor element
     */
    protected OptionalValidator( Element root, Field field )
    {
        super( field );
        _condition = root.getAttributeValue( "condition" );
        System.out.println( "optional-validator::_condition = " + _condition);
    }

    /**
     * Generates the validation code for this field
     */
    @Override
    public String getValidationCodeImpl( Context context )
        throws Exception
    {
      // Non-optional or date fields are rejected when the code is generated, not when the
      // generated setter runs.
      if (!_field.getOptional() || _field.isDate())
          throw new IOException("OptionalValidator only valid for optional non-date fields: " + _field.getName() );
      
      StringBuffer buffer = new StringBuffer( );
      // The condition is pasted verbatim as a Java expression, e.g. "x != null" gives "if (x !=
      // null) ", which guards the setter statement that follows.
      buffer.append( "if (" ).append( _condition).append( ") " );
      System.out.println( "buffer = " + buffer.toString() );
      return buffer.toString();
    }


    @Override
    public String generateTestField()
    {
        // Contributes an empty string as test data.
        return "";
    }

    /**
     * This validator has no separate declaration, load or validation parts.
     */
    @Override
    public String getValidationCodeImplDecl( Context context ) throws Exception {
        return null;
    }

    @Override
    public String getValidationCodeImplLoad( Context context ) throws Exception {
        return null;
    }

    @Override
    public String getValidationCodeImplVal( Context context ) throws Exception {
        return null;
    }
}
