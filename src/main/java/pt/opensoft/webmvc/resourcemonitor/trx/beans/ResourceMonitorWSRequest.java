/*
 * JAXB root element ResourceMonitorWSRequest in the services namespace, with no fields, so a
 * request carries no parameters.
 */
package pt.opensoft.webmvc.resourcemonitor.trx.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ResourceMonitorWSRequest", namespace="http://www.opensoft.com/services")
public class ResourceMonitorWSRequest {

}
