package pt.opensoft.util;

import java.util.Calendar;

/**
 * Hora do dia, ou duração, contada desde a meia-noite de 1970-01-01 (hora local), no formato "HH:mm:ss".
 */
public class Time extends DateTime {

	private static final long serialVersionUID = 1L;

	/**
	 * Built with the (hour, minute, second) constructor, because Time(long) reads ZERO_TIME and
	 * would find it still null here.
	 */
	public static final DateTime ZERO_TIME = new Time(0, 0, 0);

	/**
	 * @param millis a duração em milisegundos
	 */
	public Time(long millis) {
		// new Time(5400000) shows "01:30:00".
		super(ZERO_TIME.getMillis() + millis, TIME_FORMAT);
	}

	public Time(int hour, int minute, int second) {
		super(0, TIME_FORMAT);
		Calendar c = Calendar.getInstance();
		// clear() drops today's date and the milliseconds, so only the given fields count; lenient
		// Calendar rolls hour 25 into the next day.
		c.clear();
		c.set(1970, Calendar.JANUARY, 1, hour, minute, second);
		setTime(c.getTimeInMillis());
	}
}
