package pt.opensoft.webmvc.resourcemonitor.availability;

import java.util.HashMap;

import pt.opensoft.logging.Logger;
import pt.opensoft.resource.ResourceDispenser;
import pt.opensoft.util.Parameters;

/**
 * Negative sentinels stand in for a latency. The subclasses shown return a measured time of zero
 * or more milliseconds on success.
 */
public abstract class ResourceAvailability {

    public static long UNAVAILABLE = -1;
    public static long NOT_APPLICABLE = -2;
    public static long NOT_IMPLEMENTED = -3;
    public static long ERROR = -4;
    public static long NOT_INITIALIZED = -5;
    private ResourceDispenser dispenser;
    private Parameters params;
    private Logger logger;
    private String resourceName;
    
    /**
     * 
     * @param map mapa com "resourceDispenser", "parameters", "resourceName" e "logger"
     *      
     */
    public ResourceAvailability (HashMap map) {
        // A missing key leaves its field null. A key holding another type throws
        // ClassCastException here.
        this.dispenser = (ResourceDispenser) map.get("resourceDispenser");
        this.params = (Parameters) map.get("parameters");
        this.resourceName = (String) map.get("resourceName");
        // Without a "logger" entry the logger stays null. When the entry is present, its wrapper
        // is stored rather than the given logger.
        if(map.get("logger") != null){
            this.logger = ((Logger) map.get("logger")).getWrapper();
        }
    }

    /**
     * Determina se o datasource está disponível através da execução de uma query
     * de teste.
     * 
     * @return boolean
     */
    public abstract boolean isAvailable();
    /**
     * Além de determinar se o datasource está disponível através da execução de
     * uma query de teste, devolve o tempo que foi necessário para estabelecer a
     * conectividade.
     * 
     * @return long Tempo de conectividade em milisegundos
     */
    public abstract long testAvailabilityAndGetLatencyTime();
    
    /**
     * Obtem o dispenser
     * @return ResourceDispenser
     */
    public ResourceDispenser getDispenser() {
        return dispenser;
    }
    /**
     * Obtem os parâmetros
     * @return Parameters
     */
    public Parameters getParams() {
        return params;
    }
    
    
    /**
     * Obtem o logger
     * @return Logger
     */
    public Logger getLogger() {
        return this.logger;
    }
    
    /**
     * Obtem o nome do recurso
     * @return String
     */
    public String getResourceName() {
        return resourceName;
    }
}
