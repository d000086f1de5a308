/*
 * Wraps a millisecond instant with a display pattern and a leniency flag. Every field read, set or
 * add goes through a fresh Calendar and writes back with setTime, so the object mutates in place
 * and addX return this.
 */
package pt.opensoft.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Data e hora com formato próprio.
 * 
 * Ao contrário de java.util.Date, getYear() devolve o ano completo, getMonth() o mês (0 a 11, como em Calendar) e
 * getDay() o dia do mês.
 */
public class DateTime extends java.util.Date {

	private static final long serialVersionUID = 1L;

	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String TIME_FORMAT = "HH:mm:ss";
	public static final String DATETIME_FORMAT = DATE_FORMAT + " " + TIME_FORMAT;

	protected String format = DATETIME_FORMAT;
	protected boolean lenient = false;

	/**
	 * Built anew on each call, so the formatters this class uses are not shared between threads.
	 */
	public static DateFormat getFormater(String pattern, boolean lenient) {
		SimpleDateFormat formater = new SimpleDateFormat(pattern);
		formater.setLenient(lenient);
		return formater;
	}

	/**
	 * Inicializa a data a 'agora'.
	 */
	public DateTime() {
		super();
	}

	/**
	 * @param value data no formato "yyyy-MM-dd HH:mm:ss"
	 */
	public DateTime(String value) {
		this(value, DATETIME_FORMAT, false);
	}

	public DateTime(String value, String format, boolean lenient) {
		super(parse(value, format, lenient));
		this.format = format;
		this.lenient = lenient;
	}

	public DateTime(java.util.Date date) {
		this(date, DATETIME_FORMAT, false);
	}

	public DateTime(java.util.Date date, String format, boolean lenient) {
		super(date.getTime());
		this.format = format;
		this.lenient = lenient;
	}

	/**
	 * @param month o mês de 1 a 12
	 */
	public DateTime(int year, int month, int day, int hour, int minute, int second) {
		// The month moves to Calendar's 0-based scale and clear() zeroes the milliseconds: (2013,
		// 2, 28, 0, 0, 0) sets Calendar month 1, February 28 at midnight.
		super(0);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		setTime(c.getTimeInMillis());
	}

	protected DateTime(long millis, String format) {
		super(millis);
		this.format = format;
	}

	/**
	 * A non-lenient formatter rejects text such as "2013-02-30" with ParseException, rethrown as
	 * InvalidDate naming the value and pattern.
	 */
	private static long parse(String value, String format, boolean lenient) {
		try {
			return getFormater(format, lenient).parse(value).getTime();
		} catch (ParseException e) {
			throw new InvalidDate("Data '" + value + "' inválida para o formato '" + format + "'.");
		}
	}

	/**
	 * Returns a new Calendar each call; changes to it count only once written back with setTime.
	 */
	protected Calendar getCalendar() {
		Calendar c = Calendar.getInstance();
		c.setLenient(lenient);
		c.setTime(this);
		return c;
	}

	/**
	 * Calendar.add carries into larger fields, so addDays(1) on 2013-12-31 gives 2014-01-01.
	 */
	private DateTime add(int field, int amount) {
		Calendar c = getCalendar();
		c.add(field, amount);
		setTime(c.getTimeInMillis());
		return this;
	}

	/**
	 * With lenient false, setDay(31) on a February date throws IllegalArgumentException when the
	 * time is read back; with lenient true, February 2013 day 31 rolls to March 3.
	 */
	private void set(int field, int value) {
		Calendar c = getCalendar();
		c.set(field, value);
		setTime(c.getTimeInMillis());
	}

	public int get(int field) {
		return getCalendar().get(field);
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setLenient(boolean lenient) {
		this.lenient = lenient;
	}

	public String format() {
		return format(format);
	}

	public String format(String pattern) {
		return getFormater(pattern, lenient).format(this);
	}

	public String formatDate() {
		return format(DATE_FORMAT);
	}

	public String formatTime() {
		return format(TIME_FORMAT);
	}

	public String formatDateTime() {
		return format(DATETIME_FORMAT);
	}

	public void setDateTime(long millis) {
		setTime(millis);
	}

	public long getMillis() {
		return getTime();
	}

	/**
	 * @param millis o campo dos milisegundos (0 a 999)
	 */
	public void setMillis(int millis) {
		set(Calendar.MILLISECOND, millis);
	}

	public DateTime addDays(int days) {
		return add(Calendar.DAY_OF_MONTH, days);
	}

	public DateTime addHours(int hours) {
		return add(Calendar.HOUR_OF_DAY, hours);
	}

	public DateTime addMinutes(int minutes) {
		return add(Calendar.MINUTE, minutes);
	}

	public DateTime addSeconds(int seconds) {
		return add(Calendar.SECOND, seconds);
	}

	public DateTime addMillis(int millis) {
		return add(Calendar.MILLISECOND, millis);
	}

	/**
	 * @return o ano completo (por exemplo 2013)
	 */
	public int getYear() {
		return get(Calendar.YEAR);
	}

	/**
	 * @return o mês de 0 (Janeiro) a 11, como Calendar.MONTH
	 */
	public int getMonth() {
		// Zero-based, unlike the constructor's month: new DateTime(2013, 3, 1, 0, 0, 0).getMonth()
		// returns 2, and setMonth takes the same 0 to 11 value.
		return get(Calendar.MONTH);
	}

	/**
	 * @return o dia do mês
	 */
	public int getDay() {
		return get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @return o dia da semana, como Calendar.DAY_OF_WEEK
	 */
	public int getWeekDay() {
		return get(Calendar.DAY_OF_WEEK);
	}

	public void setYear(int year) {
		set(Calendar.YEAR, year);
	}

	public void setMonth(int month) {
		set(Calendar.MONTH, month);
	}

	public void setDay(int day) {
		set(Calendar.DAY_OF_MONTH, day);
	}

	/**
	 * Compares raw milliseconds, so pattern and leniency play no part.
	 */
	public boolean beforeOrEquals(DateTime when) {
		return getTime() <= when.getTime();
	}

	public String toString() {
		return format();
	}
}
