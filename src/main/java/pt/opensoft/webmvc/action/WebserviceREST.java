package pt.opensoft.webmvc.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that the element is implemented as REST Webservice.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface WebserviceREST {

    // Permitted values for modoEntrega: APP_OFFLINE is "O" and WS_EXTERNO is "W", the default. Its
    // presence makes ActionWrapper pick .xml templates.
    public static final String APP_OFFLINE = "O";

    public static final String WS_EXTERNO = "W";

    public abstract String modoEntrega() default WebserviceREST.WS_EXTERNO;
}
