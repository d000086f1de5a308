package pt.opensoft.host;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.CumulativeTimer;

/**
 * Main class for Host proxying (to the Host side)
 */
public interface HostProxy {
	void setLogger(Logger logger);

	void addObfuscatedMsg(String msg);

	/**
	 * Returns the response code read from res; 0 means a positive response.
	 */
	int send(HostRequest req, HostResponse res) throws HostException;
	void setCumulativeTimer(CumulativeTimer timer);
}
