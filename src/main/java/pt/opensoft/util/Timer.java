package pt.opensoft.util;

/**
 * Cronómetro em milisegundos.
 */
public class Timer {

	/**
	 * 0 means not started or not stopped.
	 */
	protected long start = 0;
	protected long stop = 0;

	public void start() {
		start = System.currentTimeMillis();
		stop = 0;
	}

	public void stop() {
		// Stopping a timer that was never started does nothing.
		if (isStarted()) {
			stop = System.currentTimeMillis();
		}
	}

	public void reset() {
		start = 0;
		stop = 0;
	}

	/**
	 * @return os milisegundos decorridos desde o início, até agora ou até à paragem
	 */
	public long ellapsed() {
		if (!isStarted()) {
			return 0;
		}
		// While running the value grows; after stop() it is fixed until start() clears stop.
		return (isStopped() ? stop : System.currentTimeMillis()) - start;
	}

	public boolean isStarted() {
		return start != 0;
	}

	public boolean hasStarted() {
		return isStarted();
	}

	public boolean isStopped() {
		return stop != 0;
	}
}
