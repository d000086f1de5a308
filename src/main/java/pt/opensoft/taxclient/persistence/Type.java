package pt.opensoft.taxclient.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marca os getters e setters que são gravados: um campo simples ou uma tabela (lista de linhas).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Type {

    TYPE value();

    /**
     * CAMPO marks a single value and TABELA marks a list of rows.
     */
    public enum TYPE {
        CAMPO, TABELA
    }
}
