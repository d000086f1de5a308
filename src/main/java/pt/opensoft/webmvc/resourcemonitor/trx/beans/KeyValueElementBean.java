/*
 * JAXB type for one key and value pair, written as a Key element and then a Value element. The
 * type offers setters only.
 */
package pt.opensoft.webmvc.resourcemonitor.trx.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads the fields themselves, so no getters are needed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KeyValueElement", propOrder = {
    "key",
    "value"
})
public class KeyValueElementBean {

    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "Value")
    protected String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
