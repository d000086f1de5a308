package pt.opensoft.util;

import java.util.Calendar;

/**
 * Data sem horas (à meia-noite), no formato "yyyy-MM-dd".
 */
public class Date extends DateTime {

	private static final long serialVersionUID = 1L;

	/**
	 * Inicializa a data a 'hoje'.
	 */
	public Date() {
		this(new java.util.Date());
	}

	public Date(java.util.Date date) {
		// The time fields are cleared in the default time zone, so the date holds local midnight.
		super(date, DATE_FORMAT, false);
		Calendar c = getCalendar();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		setTime(c.getTimeInMillis());
	}

	/**
	 * Calendar.add keeps the day valid: 29 February plus one year gives 28 February.
	 */
	public void addYears(int years) {
		Calendar c = getCalendar();
		c.add(Calendar.YEAR, years);
		setTime(c.getTimeInMillis());
	}
}
