/*
 * JAXB root element of the reply, holding the application name and node followed by the Resources
 * and Actions wrappers, which ResourceMonitorWS fills from one monitor snapshot.
 */
package pt.opensoft.webmvc.resourcemonitor.trx.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ResourceMonitorWSResponse")
public class ResourceMonitorWSResponse {

    /**
     * required marks Application and Node as mandatory in a schema generated from this class.
     */
    @XmlElement(name = "Application", required=true)
    protected String applicationName;
    @XmlElement(name = "Node", required=true)
    protected String node;
    /**
     * Null until ResourceMonitorWS sets it; getInvalidResponseBean changes only the application
     * name.
     */
    @XmlElement(name="Resources")
    protected ResourcesBean resources;
    @XmlElement(name="Actions")
    protected ActionsBean actions;

    public void setApplicationName(String applicationName){
        this.applicationName = applicationName;
    }

    public void setNode(String node){
        this.node = node;
    }

    public void setResources(ResourcesBean resources){
        this.resources = resources;
    }

    public void setActions(ActionsBean actions){
        this.actions = actions;
    }
}
