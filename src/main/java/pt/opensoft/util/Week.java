package pt.opensoft.util;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Dias da semana.
 */
public class Week {

	private static final Locale[] LOCALES = { Locale.ENGLISH, new Locale("pt", "PT") };

	/**
	 * @param weekDayName o nome do dia da semana, em inglês ou português ("monday", "segunda-feira")
	 * @return o dia da semana como Calendar.DAY_OF_WEEK, ou -1 se o nome não for conhecido
	 */
	public static int getWeekDay(String weekDayName) {
		if (weekDayName == null) {
			return -1;
		}
		for (int l = 0; l < LOCALES.length; l++) {
			String[] names = new DateFormatSymbols(LOCALES[l]).getWeekdays();
			// Index 0 of getWeekdays() is unused; indices 1 to 7 are Calendar.SUNDAY to SATURDAY,
			// so "monday" gives 2.
			for (int i = 1; i < names.length; i++) {
				// Trimmed and compared without case; English names are tried first.
				if (names[i].equalsIgnoreCase(weekDayName.trim())) {
					return i;
				}
			}
		}
		return -1;
	}
}
