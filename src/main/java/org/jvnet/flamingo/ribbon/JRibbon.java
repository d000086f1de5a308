/*
 * Declares an empty public class, JRibbon, which has no fields, constructors or methods.
 */
package org.jvnet.flamingo.ribbon;

public class JRibbon {

}
