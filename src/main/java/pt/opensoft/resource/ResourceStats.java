package pt.opensoft.resource;

import java.text.NumberFormat;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.NumberUtil;

/**
 * Wrapper class to manage a <code>ResourceDispenser</code> statistics. 
 */

public class ResourceStats {
	/**
	 * Tracks the running min, max and mean of the values sampled since the last reset.
	 */
	private static class Stats {
		private NumberFormat formater = NumberUtil.getNumberFormat(3, 1);
		/**
		 * These sentinels are overwritten by the first update. toString never prints them, because
		 * it returns "0" while count is 0.
		 */
		private int min = Integer.MAX_VALUE;
		private int max = Integer.MIN_VALUE;
		private int total = 0;
		private int count = 0;

		void update(int value) {
			if (value < min)
				min = value;
			if (value > max)
				max = value;
			total += value;
			count++;
		}

		void reset() {
			min = Integer.MAX_VALUE;
			max = Integer.MIN_VALUE;
			total = 0;
			count = 0;
		}

		public String toString() {
			if (count == 0)
				return "0";
			StringBuffer buffer = new StringBuffer();
			buffer.append(min).append(":");
			// The division is done in double so the mean keeps fractions. Samples 2, 3 and 7 give
			// min 2, mean 4.0 (12/3) and max 7, printed in min:mean:max order.
			buffer.append(formater.format((double) total / count)).append(":");
			buffer.append(max);
			return buffer.toString();
		}

	}

	private Logger logger = Logger.getDefault().getWrapper();
	private int updateCount;
	/**
	 * Number of updates between log lines. It must be nonzero, because updateCount takes a modulo
	 * by it.
	 */
	private int interval = 10000;
	private int totalResources = 0;
	private int blockedResources = 0;
	private int usedResources = 0;
	private int waitingResources = 0;
	private Stats usedStats = new Stats();
	private Stats waitingStats = new Stats();

	/**
	 * Create an instance of <code>ResourceStats</code>
	 *
	 * @param name name of the pool used for logging purposes
	 * @param total total number os resources in the pool
	 */
	public ResourceStats(String name, int total) {
		logger.push(name);
		totalResources = total;
	}

	/**
	 * Update the number of blocked resources.
	 * Actually no statistics for now.
	 */
	void updateBlocked(int blocked) {
		// Only the current value is kept, and no Stats are gathered for it.
		blockedResources = blocked;
	}

	/**
	 * Update the number of used resources.
	 */
	void updateUsed(int used) {
		usedResources = used;
		usedStats.update(used);
		updateCount();
	}

	/**
	 * Update the number of threads waiting for a resource.
	 */
	void updateWaiting(int waiting) {
		waitingResources = waiting;
		waitingStats.update(waiting);
		updateCount();
	}

	/**
	 * Set the interval for printing statistics.
	 *
	 * @param interval the new interval
	 */
	void setInterval(int interval) {
		this.interval = interval;
	}

	private void updateCount() {
		updateCount++;
		// Used and waiting updates share one counter. With the default of 10000, a line is logged
		// after 10000 calls in total, and then both Stats and the counter restart.
		if (updateCount % interval == 0) {
			logger.info("CNT = " + updateCount + " U = " + usedStats + " W = " + waitingStats);
			usedStats.reset();
			waitingStats.reset();
			updateCount = 0;
		}
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer(64);
		buffer.append("T=").append(totalResources);
		buffer.append(" B=").append(blockedResources);
		buffer.append(" U=").append(usedResources);
		buffer.append(" W=").append(waitingResources);
		return buffer.toString();
	}

	/**
	 * Return the current total resources.
	 *
	 * @return current number of resources in the pool
	 */
	public int getTotalResources() {
		return totalResources;
	}

	/**
	 * Return the current blocked resources.
	 *
	 * @return current number of blocked resources in the pool
	 */
	public int getBlockedResources() {
		return blockedResources;
	}

	/**
	 * Return the current used resources.
	 *
	 * @return current number of used resources in the pool
	 */
	public int getUsedResources() {
		return usedResources;
	}

	/**
	 * Return the current waiting threads (for a resource).
	 *
	 * @return current number of threads waiting for resources in the pool
	 */
	public int getWaitingResources() {
		return waitingResources;
	}

}
