/*
 * Sums millisecond durations under a lock so concurrent additions are not lost.
 */
package pt.opensoft.util;

/**
 * Acumula tempos em milisegundos.
 */
public class CumulativeTimer {

	protected long total = 0;

	public synchronized void add(long millis) {
		total += millis;
	}

	public synchronized long ellapsed() {
		return total;
	}
}
