/*
 * Base for status classes: its constructor takes a nested stats map and an availability value out
 * of one HashMap, and each subclass turns them into one of the numeric codes declared here.
 */
package pt.opensoft.webmvc.resourcemonitor.status;

import java.util.HashMap;

public abstract class ResourceStatus {

	public static int NO_LOAD = 1;
	public static int LIGHT_LOADED = 2;
	public static int HEAVY_LOADED = 3;
	public static int OVERLOADED = 4;
	public static int ERROR = 98;
	public static int UNAVAILABLE = 99;
	
	private HashMap stats;
	private Long availability;
	
	/**
	 * Reads the keys "stats" and "availability"; a missing key leaves that field null, and a value
	 * of another type throws ClassCastException.
	 */
	public ResourceStatus(HashMap newStats) {
		stats = (HashMap) newStats.get("stats");
		availability = (Long) newStats.get("availability");
	}
	
	public abstract int getResourceStatus();
	
	public HashMap getStats() {
		return stats;
	}
	
	public Long getAvailability() {
		return availability;
	}
	
}
