/*
 * JAXB type Action describing one monitored action; ResourceMonitorWS fills one per action name
 * from its monitor snapshot, and the fields are marshalled directly in the propOrder sequence.
 */
package pt.opensoft.webmvc.resourcemonitor.trx.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder lists field names, not element names, so renaming a field requires updating this list
 * or JAXB rejects the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Action", propOrder = {
    "actionName",
    "actionDescription",
    "actionStatus",
    "actionStatusDescription",
    "actionResources",
    "actionAttributes"
})
public class ActionRMBean {

    @XmlElement(name = "ActionName")
    protected String actionName;
    @XmlElement(name = "ActionDescription")
    protected String actionDescription;
    // Integer rather than int, so a missing status leaves the ActionStatus element out instead of
    // writing 0.
    @XmlElement(name = "ActionStatus")
    protected Integer actionStatus;
    @XmlElement(name = "ActionStatusDescription")
    protected String actionStatusDescription;
    @XmlElement(name = "ActionResources")
    protected ActionResourcesBean actionResources;
    @XmlElement(name = "ActionAttributes")
    protected ActionAttributesBean actionAttributes;


    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setActionDescription(String actionDescription) {
        this.actionDescription = actionDescription;
    }

    public void setActionStatus(Integer actionStatus) {
        this.actionStatus = actionStatus;
    }

    // The parameter is spelled Descripion, but it fills actionStatusDescription, written as the
    // ActionStatusDescription element.
    public void setActionStatusDescripion(String actionStatusDescripion) {
        this.actionStatusDescription = actionStatusDescripion;
    }

    public void setActionResources(ActionResourcesBean actionResources) {
        this.actionResources = actionResources;
    }

    public void setActionAttributes(ActionAttributesBean actionAttributes) {
        this.actionAttributes = actionAttributes;
    }

}
