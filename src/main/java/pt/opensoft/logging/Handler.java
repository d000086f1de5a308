/*
 * Abstract log destination. Subclasses implement publish, usually building the line with formater
 * and passing it to print, which echoes it to standard output only when logToConsole is set.
 * getDefault returns one shared handler named "console" that formats with Formater.DEFAULT and
 * always prints. The no-argument constructor leaves the name null and console output off.
 */
package pt.opensoft.logging;

import java.util.Stack;

import pt.opensoft.util.DateTime;
import pt.opensoft.util.NamedObject;

/**
 * Destino das mensagens de log.
 */
public abstract class Handler extends NamedObject {

	private static final Handler DEFAULT = new Handler("console", Formater.DEFAULT, true) {
		public void publish(Level level, DateTime date, long millis, Stack stack, Object msg, Throwable thrown) {
			print(formater.format(level, date, millis, stack, msg, thrown));
		}
	};

	/**
	 * @return o handler que escreve na consola
	 */
	public static Handler getDefault() {
		return DEFAULT;
	}

	protected Formater formater;
	protected boolean logToConsole;

	public Handler() {
		this(null, Formater.DEFAULT, false);
	}

	public Handler(String name, Formater formater) {
		this(name, formater, false);
	}

	public Handler(String name, Formater formater, boolean logToConsole) {
		super(name);
		this.formater = formater;
		this.logToConsole = logToConsole;
	}

	/**
	 * Escreve a mensagem já formatada na consola, se configurado.
	 */
	public void print(String formated) {
		if (logToConsole) {
			System.out.println(formated);
		}
	}

	public abstract void publish(Level level, DateTime date, long millis, Stack stack, Object msg, Throwable thrown);
}
