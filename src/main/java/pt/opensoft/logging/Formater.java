package pt.opensoft.logging;

import java.util.Iterator;
import java.util.Stack;

import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;

/**
 * Formata uma mensagem de log numa linha "[NIVEL] [yyyy-MM-dd HH:mm:ss] [millis] [APP] [TRX] [USER] mensagem",
 * seguida do stack trace, se houver. O tempo só aparece se não for negativo; depois vêm os elementos da pilha do
 * logger.
 */
public class Formater {

	public static final Formater DEFAULT = new Formater();

	public static Formater getDefault() {
		return DEFAULT;
	}

	/**
	 * level and date must be non-null. A negative millis drops the time field, and a null stack or
	 * msg is skipped. For example, millis 15 adds " [15]".
	 */
	public String format(Level level, DateTime date, long millis, Stack stack, Object msg, Throwable thrown) {
		StringBuffer buffer = new StringBuffer();
		buffer.append('[').append(level.getName()).append("] [").append(date.format(DateTime.DATETIME_FORMAT)).append(']');
		if (millis >= 0) {
			buffer.append(" [").append(millis).append(']');
		}
		if (stack != null) {
			for (Iterator i = stack.iterator(); i.hasNext();) {
				buffer.append(" [").append(i.next()).append(']');
			}
		}
		// This space is written even when msg is null.
		buffer.append(' ');
		if (msg != null) {
			buffer.append(msg);
		}
		if (thrown != null) {
			// The trace starts on a new line and is trimmed, which drops its trailing line break.
			buffer.append(System.getProperty("line.separator")).append(StringUtil.toString(thrown).trim());
		}
		return buffer.toString();
	}
}
