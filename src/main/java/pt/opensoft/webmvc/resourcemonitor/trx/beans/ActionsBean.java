/*
 * JAXB type Actions wrapping the list of Action entries in the response.
 */
package pt.opensoft.webmvc.resourcemonitor.trx.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Actions")
public class ActionsBean {
    
    /**
     * nillable makes a null list entry appear as an Action element marked nil instead of being
     * dropped.
     */
    @XmlElement(name = "Action", nillable = true)
    protected List<ActionRMBean> actionList;

    public void setActionList(List<ActionRMBean> actionList) {
        this.actionList = actionList;
    }

}
