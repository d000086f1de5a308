package pt.opensoft.taxclient.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Número de casas decimais de um valor guardado em unidades inteiras (por exemplo 2 para cêntimos).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FractionDigits {

    /**
     * Digits after the decimal point: a stored 1234 with value 2 reads as 12.34.
     */
    int value();
}
