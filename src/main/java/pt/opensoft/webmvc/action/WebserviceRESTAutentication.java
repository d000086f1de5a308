/*
 * Runtime annotation on a type naming six tags, a nif tag and a password tag each for SPA, SPB and
 * TOC; each attribute has the default shown, e.g. nifTagSPA is "nifA" and passwordTagTOC is
 * "passwordTOC".
 */
package pt.opensoft.webmvc.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface WebserviceRESTAutentication
{
    public abstract String nifTagSPA() default "nifA";

    public abstract String passwordTagSPA() default "passwordA";
    
    public abstract String nifTagSPB() default "nifB";

    public abstract String passwordTagSPB() default "passwordB";

    public abstract String nifTagTOC() default "nifTOC";

    public abstract String passwordTagTOC() default "passwordTOC";
}
