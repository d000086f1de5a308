/*
 * JAXB type ActionResources listing the resource names linked to one action.
 */
package pt.opensoft.webmvc.resourcemonitor.trx.beans;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActionResources")
public class ActionResourcesBean {
    
    /**
     * Each set member becomes one repeated ResourceName element, in the set's iteration order.
     */
    @XmlElement(name = "ResourceName")
    protected Set<String> resourceNames;

    public void setResourceNames(Set<String> resourceList) {
        this.resourceNames = resourceList;
    }

}
