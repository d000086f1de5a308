/*
 * JAXB type Resources, which holds a list of ResourceBean and writes one Resource element per list
 * entry.
 */
package pt.opensoft.webmvc.resourcemonitor.trx.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Resources")
public class ResourcesBean {

    /**
     * nillable makes a null entry in the list come out as an xsi:nil element instead of being left
     * out.
     */
    @XmlElement(name = "Resource", nillable = true)
    protected List<ResourceBean> resourceList;

    public void setResourceList(List<ResourceBean> resourceList) {
        this.resourceList = resourceList;
    }

}
