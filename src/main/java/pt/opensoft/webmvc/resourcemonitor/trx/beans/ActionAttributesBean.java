/*
 * JAXB type ActionAttributes: a list of key/value pairs, each written as a repeated
 * ActionAttribute element inside an Action.
 */
package pt.opensoft.webmvc.resourcemonitor.trx.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActionAttributes")
public class ActionAttributesBean {

    /**
     * With field access, a null list writes no ActionAttribute elements.
     */
    @XmlElement(name = "ActionAttribute")
    protected List<KeyValueElementBean> attributes;

    public void setAttributes(List<KeyValueElementBean> attributes) {
        this.attributes = attributes;
    }
}
