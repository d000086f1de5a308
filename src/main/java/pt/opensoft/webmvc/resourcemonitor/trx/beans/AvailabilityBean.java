/*
 * JAXB type Availability: a success flag followed by the availability info entries, in that order.
 */
package pt.opensoft.webmvc.resourcemonitor.trx.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Availability", propOrder = {
    "success",
    "availInfoList"
})
public class AvailabilityBean {

    // ResourceMonitorWS sets this false when the monitor reports ResourceAvailability.ERROR and
    // then leaves availInfoList null, so no AvailabilityInfo elements follow.
    @XmlElement(name = "Success")
    protected Boolean success;
    @XmlElement(name = "AvailabilityInfo")
    protected List<KeyValueElementBean> availInfoList;

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setAvailInfoList(List<KeyValueElementBean> availInfoList) {
        this.availInfoList = availInfoList;
    }
}
