/*
 * Base for resource statistics sources. It holds the resource name, the parameters and an optional
 * logger wrapper taken from the construction map, and it defines the keys that subclasses fill in
 * getResourceStats. It also computes an occupation percentage from such a map.
 */
package pt.opensoft.webmvc.resourcemonitor.stats;

import java.util.HashMap;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.Parameters;

public abstract class ResourceStatistics {

    public static final String TOTAL_STR = "Total";
    public static final String BLOCKED_STR = "Blocked";
    public static final String USED_STR = "Used";
    public static final String WAITING_STR = "Waiting";
    public static final String TYPE_STR = "Type";
    public static final int SEM_TAXA_OCUPACAO = -1;

    private Parameters params;
    private Logger logger;
    private String resourceName;

    /**
     * Construtor
     * @param map mapa com "resourceName", "parameters" e "logger"
     *      
     */
    public ResourceStatistics(HashMap map) {
        this.resourceName = (String) map.get("resourceName");
        this.params = (Parameters) map.get("parameters");
        // Without a logger entry the field stays null, and getLogger then returns null.
        if(map.get("logger") != null){
            this.logger = ((Logger) map.get("logger")).getWrapper();
        }
    }
    
    /**
     * Obtem as estatisticas do recurso
     * @return HashMap
     */
    public abstract HashMap getResourceStats();
    
    public Parameters getParams() {
        return params;
    }
    
    public Logger getLogger() {
        return this.logger;
    }
    
    public String getResourceName() {
        return resourceName;
    }
    
    public static int getOccupationRate(HashMap stats) {
        if (stats == null) {
            return SEM_TAXA_OCUPACAO;
        }
        Integer total = (Integer) stats.get(TOTAL_STR);
        Integer used = (Integer) stats.get(USED_STR);
        Integer waiting = (Integer) stats.get(WAITING_STR);

        if (total.intValue() == 0) {
            return 100;
        }

        // The rate is used plus waiting over total, truncated: a total of 20 with 15 used and 3
        // waiting gives 90. Waiting requests can push the rate past 100, and a zero total reports
        // 100 outright. A missing Total, Used or Waiting key throws when the code reads its value.
        Double res = ((used.doubleValue() + waiting.doubleValue()) / total
                .doubleValue()) * 100;
        return res.intValue();
    }
}
