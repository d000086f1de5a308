/*
 * Accepts a code only when it is non-null, exactly eight characters long and made only of ASCII
 * letters and digits; "ABCD1234" passes, "ABCD123" fails.
 */
package pt.opensoft.swing.fieldvalidator;

import java.util.regex.Pattern;

public class BICValidator {

	protected static final int BIC_LENGTH = 8;
	
	protected static final String BIC_PATTERN = "^[a-zA-Z0-9]*$";

	//FIXME: mudar retornos para exceptions
	public static boolean validate(String bic) {
		if (bic == null)
			return false;
		
		if (bic.length()!= BIC_LENGTH){
			return false;
		} 

		Pattern pattern = Pattern.compile(BIC_PATTERN);
		if(!pattern.matcher(bic).matches()){
			return false;
		} 
		
		return true;

	}
}
