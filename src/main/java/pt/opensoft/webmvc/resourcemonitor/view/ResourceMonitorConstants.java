/*
 * Turns resource status codes into CSS class names and display labels, and availability values
 * into display labels, for the monitor views. Three static maps are filled once in the static
 * initializer and read by three lookup methods. A lookup for a code that was never put into a map
 * returns null.
 */
package pt.opensoft.webmvc.resourcemonitor.view;

import java.util.HashMap;

import pt.opensoft.webmvc.resourcemonitor.availability.ResourceAvailability;
import pt.opensoft.webmvc.resourcemonitor.status.ResourceStatus;

public class ResourceMonitorConstants {
	public static HashMap STATUS_CSS_CLASSES = new HashMap();
	public static HashMap STATUS_DESCRIPTIONS = new HashMap();
	public static HashMap AVAILABILITY_DESCRIPTIONS = new HashMap();
    
	static {
		STATUS_CSS_CLASSES.put(ResourceStatus.NO_LOAD,"noLoadStatus");
		STATUS_CSS_CLASSES.put(ResourceStatus.LIGHT_LOADED,"lightLoadedStatus");
		STATUS_CSS_CLASSES.put(ResourceStatus.HEAVY_LOADED,"heavyLoadedStatus");
		STATUS_CSS_CLASSES.put(ResourceStatus.OVERLOADED,"overLoadedStatus");
		STATUS_CSS_CLASSES.put(ResourceStatus.UNAVAILABLE,"unavailableStatus");
		STATUS_CSS_CLASSES.put(ResourceStatus.ERROR,"errorStatus");
		
		STATUS_DESCRIPTIONS.put(ResourceStatus.NO_LOAD, "Sem Carga");
		STATUS_DESCRIPTIONS.put(ResourceStatus.LIGHT_LOADED, "Carga Leve");
		STATUS_DESCRIPTIONS.put(ResourceStatus.HEAVY_LOADED, "Com Carga");
		STATUS_DESCRIPTIONS.put(ResourceStatus.OVERLOADED, "Carga Excessiva");
		STATUS_DESCRIPTIONS.put(ResourceStatus.UNAVAILABLE, "Indisponível");
		STATUS_DESCRIPTIONS.put(ResourceStatus.ERROR, "Erro");

		AVAILABILITY_DESCRIPTIONS.put(ResourceAvailability.UNAVAILABLE, "Indisponivel");
		AVAILABILITY_DESCRIPTIONS.put(ResourceAvailability.NOT_APPLICABLE, "Não Aplicável");
		AVAILABILITY_DESCRIPTIONS.put(ResourceAvailability.NOT_IMPLEMENTED, "Não Implementado");
		AVAILABILITY_DESCRIPTIONS.put(ResourceAvailability.ERROR, "Erro");
		AVAILABILITY_DESCRIPTIONS.put(ResourceAvailability.NOT_INITIALIZED, "Não Iniciado");
  
	}	
	
	/**
	 * The int is boxed to an Integer before the lookup, so it matches only keys stored as equal
	 * Integer values.
	 */
	public static String getStatusCssClass(int statusValue) {
		return (String)STATUS_CSS_CLASSES.get(statusValue);
	}
	
	public static String getStatusDescription(int statusValue) {
		return (String)STATUS_DESCRIPTIONS.get(statusValue);
	}	
	
	/**
	 * Any value of zero or more counts as available, so 5 returns "Disponivel" without reading the
	 * map. Only negative values are looked up, and the long is boxed to a Long for that lookup.
	 */
	public static String getAvailabilityDescription(long availableValue) {
		if (availableValue >= 0) {
			return "Disponivel";
		}	
		return (String)AVAILABILITY_DESCRIPTIONS.get(availableValue);
	}	
	
	
	public static ResourceMonitorConstants instance;
	
    /**
     * Creates the shared instance on the first call and returns that same instance afterwards. All
     * data is static, so the instance holds no state of its own.
     */
    public static ResourceMonitorConstants getInstance() {
    	if (instance == null)
    		instance = new ResourceMonitorConstants();
    	return instance;
    }
	
        
}
