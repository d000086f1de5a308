package pt.opensoft.taxclient.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Nome do catálogo (registado no CatalogManager) de onde vêm os valores do campo.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Catalog {

    /**
     * Must equal a name given to CatalogManager.registerCatalogListModel.
     */
    String value();
}
