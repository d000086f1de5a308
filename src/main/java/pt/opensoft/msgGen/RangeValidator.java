/*
 * Restricts a character field to the values in a comma-separated "range" attribute by producing
 * Java source through Velocity. Three VTL snippets declare a HashSet named after the field, fill
 * it with each allowed value, and throw HostInvalidMessageException when the field's value is not
 * in the set. Callers can ask for each snippet alone or for all three joined. The caller's context
 * must already hold "field"; this class adds "range" and "util" to it before evaluating. The first
 * allowed value also serves as the sample value for generated test data.
 */
package pt.opensoft.msgGen;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.jdom.Element;

/**
 * Validator that restricts a field to a set of allowed values;
 * generates the code inserted at the beginning of the
 * method setXXX (where XXX is the field name)
 */
public class RangeValidator extends Validator
{
    /**
     * Keeps the attribute's order; tokens are not trimmed and empty ones are skipped, so "A, B,,C"
     * gives "A", " B" and "C".
     */
    protected Collection _range;

    /**
     * The set variable is suffixed with the field name, so snippets for several fields can share
     * one method without name clashes.
     */
    private static final String VTL_STRING_DECLARATION = "java.util.HashSet possibleValues_${field.name} = new java.util.HashSet();";
    private static final String VTL_STRING_LOAD = "#foreach ($elem in $range)possibleValues_${field.name}.add(\"$elem\"); \n#end";
    private static final String VTL_STRING_VALIDATE = "if (!possibleValues_${field.name}.contains(_$util.firstToLow( $field.name )))   throw new HostInvalidMessageException(\"$field.name has not a valid value: \" + _$util.firstToLow( $field.name ));";
    /**
     * The three snippets joined by newlines, for callers that want declaration, loading and check
     * in one block.
     */
    private static final String VTL_STRING =
        VTL_STRING_DECLARATION
        + "\n"
        + VTL_STRING_LOAD
        + "\n"
        + VTL_STRING_VALIDATE;

        /**
         * Creates the validator from the comma separated "range" attribute
         */
        protected RangeValidator( Element root, Field field )
            {
            super( field );

	    String rangeStr = root.getAttributeValue( "range" );
	    StringTokenizer tokenizer = new StringTokenizer( rangeStr, "," );
	    _range = new ArrayList();

	    while ( tokenizer.hasMoreTokens() )
	    {
		_range.add( tokenizer.nextToken() );
 	    }
        }

    /**
     * Generates the validation code for this field
     */
    @Override
    public String getValidationCodeImplDecl( Context context ) throws Exception
    {
        return getValidationCodeImpl( context, VTL_STRING_DECLARATION );
    }

    @Override
    public String getValidationCodeImplLoad( Context context ) throws Exception
    {
        return getValidationCodeImpl( context, VTL_STRING_LOAD );
    }

    @Override
    public String getValidationCodeImplVal( Context context ) throws Exception
    {
        return getValidationCodeImpl( context, VTL_STRING_VALIDATE );
    }

    @Override
    public String getValidationCodeImpl( Context context ) throws Exception
    {
        return getValidationCodeImpl( context, VTL_STRING );
    }


    /**
     * Rejects numeric and date fields before rendering. It writes "range" and "util" into the
     * caller's context, and a Velocity parse, method or resource error is only printed, so the
     * result may then be partial or empty.
     */
    public String getValidationCodeImpl( Context context, String action ) throws Exception
    {
      if (_field.isNumeric() || _field.isDate())
          throw new IOException("RangeValidator only valid for 'char' fields: " + _field.getName() );
      
        context.put( "range", _range );
        context.put( "util", new Util() );
        StringWriter writer = new StringWriter();
        try
        {
            Velocity.init() ;
            Velocity.evaluate( context, writer, "RangeValidator", action );
        }
        catch ( ParseErrorException e )
        {
            System.err.println( "e->" + e );
        }
        catch ( MethodInvocationException e )
        {
            System.err.println( "e->" + e );
        }
        catch ( ResourceNotFoundException e )
        {
            System.err.println( "e->" + e );
        }

        return writer.getBuffer().toString();
    }

    /**
     * The first configured value is valid by construction, so it serves as test data; an attribute
     * with no tokens, such as ",", yields null.
     */
    @Override
    public String generateTestField()
    {
        Iterator iterator = _range.iterator();
        if(iterator.hasNext())
        {
            String first = (String) iterator.next();
            return first;
        }

	// if we do not have anything on the iterator we return null
	return null;
    }
}
