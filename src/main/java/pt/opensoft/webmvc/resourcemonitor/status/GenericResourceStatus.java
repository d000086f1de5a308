/*
 * Maps a resource's availability and occupation rate to one of the load codes declared in
 * ResourceStatus, and checks for UNAVAILABLE before looking at the rate.
 */
package pt.opensoft.webmvc.resourcemonitor.status;

import java.util.HashMap;

import pt.opensoft.webmvc.resourcemonitor.availability.ResourceAvailability;
import pt.opensoft.webmvc.resourcemonitor.stats.ResourceStatistics;

public class GenericResourceStatus extends ResourceStatus {

	public GenericResourceStatus(HashMap map) {
		super(map);
	}
	
	public int getResourceStatus() {
		HashMap stats = this.getStats();
		// getAvailability must not be null here, since longValue is called on it directly.
		Long availability = getAvailability();
		
		if(availability.longValue() == ResourceAvailability.UNAVAILABLE) return ResourceStatus.UNAVAILABLE;
		
		int taxaOcupacao = ResourceStatistics.getOccupationRate(stats);

		// Bands: up to 60 is NO_LOAD, 61 to 85 is LIGHT_LOADED, 86 to 99 is HEAVY_LOADED, and 100
		// or more is OVERLOADED; a rate of 90 gives HEAVY_LOADED.
		if(taxaOcupacao <= 60) return NO_LOAD;
		
		if(taxaOcupacao > 60 && taxaOcupacao <= 85) return LIGHT_LOADED;
		
		if(taxaOcupacao > 85 && taxaOcupacao < 100) return HEAVY_LOADED;
		
		return OVERLOADED;
	}
}
