package pt.opensoft.taxclient.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Nome da classe (um ComplexFieldHandler) que grava e lê o valor do campo.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ComplexField {

    /**
     * Class name instantiated afresh for every field written or read.
     */
    String value();
}
