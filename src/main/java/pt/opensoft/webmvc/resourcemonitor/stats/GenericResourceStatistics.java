/*
 * Adapts a ResourceStats object, taken from the map's ResourceStats entry, to the standard
 * statistics map. The total, blocked, used and waiting counts are read afresh on each call, and
 * the type is set to Opensoft.
 */
package pt.opensoft.webmvc.resourcemonitor.stats;

import java.util.HashMap;

import pt.opensoft.resource.ResourceStats;

public class GenericResourceStatistics extends ResourceStatistics {

    private ResourceStats stats;

    public GenericResourceStatistics(HashMap map) {
        super(map);
        this.stats = (ResourceStats) map.get("ResourceStats");
    }

    /*
     * (non-Javadoc)
     * @see pt.opensoft.webmvc.resourcemonitor.stats.ResourceStatistics#getResourceStats()
     */
    public HashMap getResourceStats() {
        HashMap map = new HashMap();
        // These Integer values go straight into the map, which keeps them usable by the Integer
        // casts in getOccupationRate.
        Integer total = stats.getTotalResources();
        Integer blocked = stats.getBlockedResources();
        Integer used = stats.getUsedResources();
        Integer waiting = stats.getWaitingResources();
        map.put(TOTAL_STR, total);
        map.put(BLOCKED_STR, blocked);
        map.put(USED_STR, used);
        map.put(WAITING_STR, waiting);
        map.put(TYPE_STR, "Opensoft");
        return map;
    }
}
