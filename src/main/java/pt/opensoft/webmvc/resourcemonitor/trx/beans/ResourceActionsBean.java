/*
 * JAXB type ResourceActions listing, as repeated ActionName elements, the action names linked to
 * one resource.
 */
package pt.opensoft.webmvc.resourcemonitor.trx.beans;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResourceActions")
public class ResourceActionsBean {
    
    /**
     * The set is stored as given, not copied; ResourceMonitorWS passes the TreeSet taken from the
     * monitor's map.
     */
    @XmlElement(name = "ActionName")
    protected Set<String> actionNames;

    public void setActionNames(Set<String> actionList) {
        this.actionNames = actionList;
    }

}
