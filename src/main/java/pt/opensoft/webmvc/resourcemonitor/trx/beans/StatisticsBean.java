/*
 * JAXB type Statistics: a success flag followed by the resource's statistics as key/value entries;
 * among these beans it is the only one that also exposes getters.
 */
package pt.opensoft.webmvc.resourcemonitor.trx.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Statistics", propOrder = {
    "success",
    "statsInfoList"
})
public class StatisticsBean {

    // False when the monitor had no statistics map for the resource; statsInfoList then stays null
    // and no StatisticInfo elements are written.
    @XmlElement(name = "Success")
    protected Boolean success;
    @XmlElement(name = "StatisticInfo")
    protected List<KeyValueElementBean> statsInfoList;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    // Returns the stored list itself, so changes made through it show up in the marshalled output.
    public List<KeyValueElementBean> getStatsInfoList() {
        return statsInfoList;
    }

    public void setStatsInfoList(List<KeyValueElementBean> statsInfoList) {
        this.statsInfoList = statsInfoList;
    }
}
