package pt.opensoft.io;

/**
 * Observa o progresso de uma operação (por exemplo a leitura de um ficheiro).
 */
public interface ProgressObserver {

	/**
	 * Values are longs, so byte offsets of files over 2 GB fit.
	 */
	void setMinimum(long min);

	void setMaximum(long max);

	void setProgress(long value);

	long getProgress();

	void reset();
}
