/*
 * Accepts a string when it is non-null, at most 25 characters and only ASCII letters or digits;
 * the empty string passes, a 26-character string fails.
 */
package pt.opensoft.swing.fieldvalidator;

import java.util.regex.Pattern;

public class IBANValidator {

	protected static final int IBAN_LENGTH = 25;
	
	protected static final String IBAN_PATTERN = "^[a-zA-Z0-9]*$";

	//FIXME: mudar retornos para exceptions
	public static boolean validate(String iban) {
		if (iban == null)
			return false;
		
		if (iban.length()> IBAN_LENGTH){
			return false;
		} 

		Pattern pattern = Pattern.compile(IBAN_PATTERN);
		if(!pattern.matcher(iban).matches()){
			return false;
		} 
		
		return true;

	}
}
