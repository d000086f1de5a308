/*
 * JAXB type Resource carrying one monitored resource: its name, description, status and status
 * text, then the nested Availability, Statistics, ResourceActions and ResourceAttributes elements.
 * ResourceMonitorWS creates one per resource name and fills every field except resourceAttributes.
 * Fields are marshalled directly, so each setter's value is exactly what appears in the XML.
 */
package pt.opensoft.webmvc.resourcemonitor.trx.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Entries name fields, so resourceStatusDescripion must keep that spelling here as long as the
 * field does.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Resource", propOrder = {
    "resourceName",
    "resourceDescription",
    "resourceStatus",
    "resourceStatusDescripion",
    "availability",
    "statistics",
    "resourceActions",
    "resourceAttributes"
})
public class ResourceBean {

    @XmlElement(name = "ResourceName")
    protected String resourceName;
    @XmlElement(name = "ResourceDescription")
    protected String resourceDescription;
    // Integer, so a null status omits the ResourceStatus element.
    @XmlElement(name = "ResourceStatus")
    protected Integer resourceStatus;
    // The element name uses the same spelling as the field; changing either alters the XML that
    // clients receive.
    @XmlElement(name = "ResourceStatusDescripion")
    protected String resourceStatusDescripion;
    // ResourceMonitorWS sets availability and statistics for every resource, each with a Success
    // flag telling whether its data was obtained.
    @XmlElement(name = "Availability")
    protected AvailabilityBean availability;
    @XmlElement(name = "Statistics")
    protected StatisticsBean statistics;
    @XmlElement(name = "ResourceActions")
    protected ResourceActionsBean resourceActions;
    @XmlElement(name = "ResourceAttributes")
    protected ResourceAttributesBean resourceAttributes;

    public void setResourceName(String resourceName){
        this.resourceName = resourceName;
    }

    public void setResourceDescription(String resourceDescription){
        this.resourceDescription = resourceDescription;
    }

    public void setResourceStatus(Integer resourceStatus){
        this.resourceStatus = resourceStatus;
    }

    public void setResourceStatusDescripion(String statusDescription){
        this.resourceStatusDescripion = statusDescription;
    }

    public void setAvailability(AvailabilityBean availability){
        this.availability = availability;
    }

    public void setStatistics(StatisticsBean statistics){
        this.statistics = statistics;
    }

    public void setResourceActions(ResourceActionsBean actions){
        this.resourceActions = actions;
    }

    public void setResourceAttributes(ResourceAttributesBean attributes){
        this.resourceAttributes = attributes;
    }
}
