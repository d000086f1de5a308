package pt.opensoft.taxclient.model.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Número mínimo de anexos deste tipo numa declaração.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Min {

    /**
     * Runtime retention, so the limit can be read by reflection from the anexo class.
     */
    int value();
}
