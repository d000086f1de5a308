package pt.opensoft.util;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe que permite lidar como formatos de data que contenham nanosegundos.
 */
public class Timestamp extends DateTime {

	/**
	 * Six fraction digits, so the default layout carries microseconds.
	 */
	public static final String NANOS_FORMAT = "SSSSSS";
	public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd-HH.mm.ss." + NANOS_FORMAT;
	/**
	 * Parsed strictly, so the placeholder value must itself be a valid date under
	 * TIMESTAMP_FORMAT.
	 */
	public static final Timestamp NULL_TIMESTAMP = new Timestamp("0001-01-01-00.00.00.000000", TIMESTAMP_FORMAT, false);

	/** Padrão utilizado para determinar a parte de nanosegundos no parâmetro $formato do construtor. */
	private final static char NANO_PATTERN = 'S';

	/** Expressão regular para determinar o separador a ser utilizado antes dos nanosegundos. */
	private final static String NORMALIZATION_REGEX = "([ .,:;_\\-/\\\\]*)(" + NANO_PATTERN + "+)";

	/** A parte data e hora. */
	private DateTime datetime;

	/** separador usado para distinguir os segundos da sua fracção. */
	private String nanosSeparator = ".";

	/**
	 * Contem a parte do formato relativa aos nanosegundos.
	 */
	private String nanosFormat = NANOS_FORMAT;

	/** O número de nanosegundos desta data. */
	private long nanos;

	/**
	 * Construtor que assume o padrão do timestamp e abdica da condição de "lenient".
	 */
	public Timestamp() {
		this(TIMESTAMP_FORMAT, false);
	}

	/**
	 * Construtor que abdica do timestamp formate e da condição de "lenient".
	 * 
	 * @param formato o formato da data/hora desta instância
	 */
	public Timestamp(String formato) {
		this(formato, false);
	}

	/**
	 * Construtor que inicializa a data a 'agora'.
	 * 
	 * @param formato o formatao da data/hora
	 * @param lenient se a determinação do dia e do mês é feita de forma "lenient"
	 */
	public Timestamp(String formato, boolean lenient) {
		this(new java.util.Date(), formato, lenient);
	}

	/**
	 * Construtor que recebe uma instância de data anulável, um formato e um booleano que determina se a data poderá
	 * ser modificada (datas não "lenient" não permitem, por exemplo, dia 31 de Abril).
	 * 
	 * @param data a data/hora expressa como uma String.
	 * @param formato o formato da data/hora desta instância.
	 * @param lenient se a determinação do dia e do mês é feita de forma "lenient".
	 */
	public Timestamp(String data, String formato, boolean lenient) {
		super(data, formato, lenient);
		// The inner DateTime gets the format without the fraction field and its separator, so
		// formatTimestamp can append up to 9 fraction digits itself.
		datetime = new DateTime(data, normalizeDateTimeFormat(formato), lenient);
		// Must run before parseNanos, which reads the nanosFormat width set here.
		setTimestampFormat(formato);
		setNanos(parseNanos(data, formato));
	}

	/**
	 * Construtor que inicializa a data com uma instância de java.util.Date e abdica da condição de "lenient".
	 * 
	 * @param date a data a guardar
	 */
	public Timestamp(java.util.Date date) {
		this(date, TIMESTAMP_FORMAT, false);
	}

	/**
	 * Construtor que recebe uma instância de java.util.Date e abdica da condição de "lenient".
	 * 
	 * @param date a data a guardar
	 * @param formato o formato da data/hora assente
	 */
	public Timestamp(java.util.Date date, String formato) {
		this(date, formato, false);
	}

	/**
	 * Construtor que recebe uma instância de java.util.Date, um formato e um booleano que determina se a data poderá
	 * ser modificada (datas não "lenient" não permitem, por exemplo, dia 31 de Abril).
	 * 
	 * @param date a data/hora a assentar
	 * @param formato o formato da data/hora desta instância
	 * @param lenient se a determinação do dia e do mês é feita de forma "lenient"
	 */
	public Timestamp(java.util.Date date, String formato, boolean lenient) {
		super(date, formato, lenient);
		datetime = new DateTime(date, normalizeDateTimeFormat(formato), lenient);
		setTimestampFormat(formato);
		setNanos(date);
	}
	
	public Timestamp(java.sql.Timestamp date) {
		this(date, TIMESTAMP_FORMAT, false);
	}
	
	public Timestamp(java.sql.Timestamp date, String formato) {
		this(date, formato, false);
	}
	
	public Timestamp(java.sql.Timestamp date, String formato, boolean lenient) {
		// The parent is built from the java.sql.Timestamp through buildDateTimeWithFunnyMillis;
		// the inner datetime below still uses the plain date.
		super(buildDateTimeWithFunnyMillis(date, formato, lenient), formato, lenient);
		datetime = new DateTime(date, normalizeDateTimeFormat(formato), lenient);
		setTimestampFormat(formato);
		// Resolves to the java.sql.Timestamp overload, the more specific one, so the full
		// nanosecond value is kept.
		setNanos(date);
	}

	private static DateTime buildDateTimeWithFunnyMillis(java.sql.Timestamp timestamp, String formato, boolean lenient) {
		DateTime dt = new DateTime();
		dt.setFormat(formato);
		dt.setLenient(lenient);
		dt.setDateTime(timestamp.getTime());
		int nanos = timestamp.getNanos();
		// Only for a fraction under one millisecond, where the millisecond field is set to nanos /
		// 1000: 443146 ns gives 443. Otherwise the milliseconds from getTime() stay.
		if (nanos >= 1000 && nanos < 1000000) {
			dt.setMillis(nanos / 1000);
		}
		return dt;
	}

	/**
	 * Faz o parse dos nanosegundos, de acordo com o formato.
	 * 
	 * @param data a data.
	 * @param format o formato.
	 * 
	 * @return os nanossegundos
	 */
	protected long parseNanos(String data, String format) {
		// Assumes the data lines up character for character with the format and the fraction runs
		// to the end of the data. Shorter data throws StringIndexOutOfBoundsException, and
		// trailing non-digits throw NumberFormatException.
		Matcher m = Pattern.compile(NANO_PATTERN + "+").matcher(format);
		if (m.find()) {
			String subString = data.substring(m.start());
			long nanoPart = Long.parseLong(subString);
			if (nanosFormat.length() == 9) {
				return nanoPart;
			}
			// Scales by the digits actually present, e.g. "443146" gives 10^3 and 443146000 ns.
			long norm = (long) Math.pow(10, 9 - subString.length());
			return nanoPart * norm;
		}
		return 0;
	}

	/**
	 * Remove a parte relativa aos nanosegundos do formato.
	 */
	private static String normalizeDateTimeFormat(String format) {
		// Drops every run of S with the separator chars before it, e.g. TIMESTAMP_FORMAT becomes
		// "yyyy-MM-dd-HH.mm.ss".
		return format.replaceAll(NORMALIZATION_REGEX, "");
	}

	/**
	 * Cria a String representativa dos nanosegundos.
	 * 
	 * Verifica o separador entre os segundos e os nanosegundos, e as suas larguras.
	 */
	private void setTimestampFormat(String format) {
		Matcher m = Pattern.compile(NORMALIZATION_REGEX).matcher(format);
		if (m.find()) {
			nanosSeparator = m.group(1);
			// Group 0 without the separator leaves only the S run, whose length is the fraction
			// width.
			nanosFormat = m.group(0).substring(nanosSeparator.length());
		}
		else {
			// A format with no S field prints no separator and no fraction.
			nanosSeparator = "";
			nanosFormat = "";
		}

		// More than 9 digits cannot be filled from nanoseconds.
		if (nanosFormat.length() > 9) {
			throw new InvalidDate("Formato de timestamp inválido '" + format + "'.");
		}
	}

	/**
	 * Configura os nanos desta instância à custa de um java.sql.Timestamp.
	 */
	private void setNanos(java.sql.Timestamp date) {
		DateTime datetime = new DateTime(date);
		// Strips the milliseconds from the inner datetime, since getNanos already includes them;
		// keeping both would count them twice.
		this.datetime.addMillis(-datetime.get(Calendar.MILLISECOND));
		setNanos(date.getNanos());
	}

	/**
	 * Converte a data de um java.util.Date para um DateTime e descarta a sua parte relativa aos milisegundos,
	 * configurando os nanos desta instância como sendo milisegundos*10^6.
	 */
	private void setNanos(java.util.Date date) {
		setNanos(new DateTime(date));
	}

	private void setNanos(DateTime date) {
		datetime.addMillis(-date.get(Calendar.MILLISECOND));
		// E.g. 250 ms becomes 250000000 ns, after the same milliseconds are removed from datetime.
		setNanos(((long) date.get(Calendar.MILLISECOND)) * 1000000);
	}

	/**
	 * Configura os nanos desta instância. Assume um máximo de 9 algarismos significativos.
	 */
	private void setNanos(long nanos) {
		this.nanos = nanos;
	}

	/**
	 * Obtém a parte dos nanosegundos formatada, obedecendo ao limite de algarismos significativos dos nanos desta
	 * instância.
	 */
	private String getFormatedNanos(String nanosFormat) {
		if (nanosFormat.length() == 0) {
			return "";
		}
		int significantNanos = nanosFormat.length();
		// The 9-digit value is cut to the format width, so extra digits are truncated, not
		// rounded: 443146000 with width 6 gives "443146". Nanos must stay below 10^9.
		return StringUtil.padZeros(nanos, 9).substring(0, significantNanos); 
	}

	private String getFormatedNanos() {
		return getFormatedNanos(nanosFormat);
	}

	/**
	 * Formata o Timestamp, paddando à esquerda milisegundos e nanossegundos.
	 * 
	 * @return o Timestamp formatado
	 */
	public synchronized String formatTimestamp() {
		StringBuffer buffer = new StringBuffer();
		// datetime holds whole seconds only; the fraction comes solely from nanos.
		buffer.append(datetime.format()).append(nanosSeparator).append(getFormatedNanos());
		return buffer.toString();
	}

	/**
	 * Método main de teste.
	 * 
	 * @param args os argumentos CLI
	 */
	public static void main(String[] args) {
		DateTime date = new DateTime("2005-07-22 19:33:00");
		java.sql.Timestamp sqltimestamp = new java.sql.Timestamp(date.getTime());
		// 443146 ns is under one millisecond, so this exercises the sub-millisecond branch.
		sqltimestamp.setNanos(443146);

		System.out.println("sqltimestamp = " + sqltimestamp);

		Timestamp timestamp = new Timestamp(sqltimestamp, Timestamp.TIMESTAMP_FORMAT);
		System.out.println("timestamp.format() = " + timestamp.formatTimestamp());
	}

}
