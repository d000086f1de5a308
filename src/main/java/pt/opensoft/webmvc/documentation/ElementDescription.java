/*
 * Field annotation carrying a descricao text for the documentation. Its SOURCE retention keeps it
 * out of compiled classes, so it is read by parsing source, never through reflection.
 */
package pt.opensoft.webmvc.documentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD})
public abstract @interface ElementDescription {

	public static final String DESCRIPTION_TAG = "descricao";

	public abstract String descricao();
}
