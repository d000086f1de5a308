/*
 * Used for resources that have no availability probe: it never contacts the dispenser and reports
 * NOT_APPLICABLE (-2) as latency and false as availability.
 */
package pt.opensoft.webmvc.resourcemonitor.availability;

import java.util.HashMap;

public class NotApplicableResouceAvailability extends ResourceAvailability {

    public NotApplicableResouceAvailability(HashMap map) {
        super(map);
    }

    /*
     * (non-Javadoc)
     * @see pt.opensoft.webmvc.resourcemonitor.availability.ResourceAvailability#
     * testAvailabilityAndGetLatencyTime()
     */
    public long testAvailabilityAndGetLatencyTime() {
        return NOT_APPLICABLE;
    }

    /*
     * (non-Javadoc)
     * @see
     * pt.opensoft.webmvc.resourcemonitor.availability.ResourceAvailability#isAvailable
     * ()
     */
    public boolean isAvailable() {
        // A caller using only this method cannot tell this case from an outage; the latency code
        // separates the two.
        return false;
    }

}
