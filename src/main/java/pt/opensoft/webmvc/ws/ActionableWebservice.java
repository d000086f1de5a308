package pt.opensoft.webmvc.ws;

import com.sun.xml.ws.api.server.InstanceResolverAnnotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marking an endpoint class with this makes the JAX-WS runtime use
 * ActionableWebserviceInstanceResolver for it.
 */
@Retention(RetentionPolicy.RUNTIME) // must be accessible at runtime
@Target(ElementType.TYPE) // must only be applied to a class definition
@Documented
@InstanceResolverAnnotation(ActionableWebserviceInstanceResolver.class)
public @interface ActionableWebservice {
}
