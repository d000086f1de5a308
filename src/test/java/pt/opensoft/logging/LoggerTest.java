/*
 * Exercises the logging package: a FileHandler that writes a dated file, level filtering, the
 * numeric order of Level and its parsing, and Log4JHandler's mapping of levels to log4j.
 * MemoryAppender collects the events log4j receives in a static list. That list is shared, so the
 * test clears it before use.
 */
package pt.opensoft.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.util.Date;

public class LoggerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileHandlerWritesDailyFileAndLevelFilters() throws Exception {
		String prefix = new File(folder.getRoot(), "app").getPath();
		FileHandler handler = new FileHandler(prefix, false);
		Logger logger = new Logger("SIMPLEX");
		logger.addHandler(handler);
		logger.setLevel(Level.INFO);

		// The line format checked below is [LEVEL] [yyyy-MM-dd HH:mm:ss] [number] [logger name]
		// message; the 42 gets its own brackets.
		logger.info(42, "gravou");
		logger.debug("não aparece");
		logger.error("falhou", new IllegalStateException("boom"));
		handler.close();

		// The file name is the prefix, a dash, today's date in Date.format() form, and ".log".
		File log = new File(prefix + "-" + new Date().format() + ".log");
		List<String> lines = Files.readAllLines(log.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
		assertTrue(lines.get(0), lines.get(0).matches("\\[INFO\\] \\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] \\[42\\] \\[SIMPLEX\\] gravou"));
		// An error with a throwable writes the message line, then a line with the exception's
		// text, then stack frames starting with "\tat ".
		assertTrue(lines.get(1).startsWith("[ERROR] ["));
		assertTrue(lines.get(1).endsWith("[SIMPLEX] falhou"));
		assertTrue(lines.get(2).contains("IllegalStateException: boom"));
		assertTrue(lines.get(3).startsWith("\tat "));
		for (String line : lines) {
			assertFalse(line.contains("não aparece"));
		}
		assertTrue(logger.isInfoEnabled());
		assertFalse(logger.isDebugEnabled());
	}

	@Test
	public void levelOrderAndParse() {
		// A higher number means more detail: OFF is lowest and ALL highest. A logger set to INFO
		// therefore passes INFO and ERROR and drops DEBUG, as the assertions above show.
		assertTrue(Level.OFF.getLevel() < Level.ERROR.getLevel());
		assertTrue(Level.WARNING.getLevel() < Level.INFO.getLevel());
		assertTrue(Level.INFO.getLevel() < Level.DEBUG.getLevel());
		assertTrue(Level.DEBUG.getLevel() < Level.FINE.getLevel());
		assertTrue(Level.FINEST.getLevel() < Level.ALL.getLevel());
		// Parsing ignores case for known names, and an unknown name throws
		// IllegalArgumentException.
		assertEquals(Level.FINER, Level.parse("finer"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void parseUnknownLevel() {
		Level.parse("VERBOSE");
	}

	@Test
	public void log4jHandlerMapsLevels() {
		Properties config = new Properties();
		// log4j properties: logger "simplex" at level ALL with the appender "mem", whose class is
		// MemoryAppender.
		config.put("log4j.logger.simplex", "ALL, mem");
		config.put("log4j.appender.mem", MemoryAppender.class.getName());
		MemoryAppender.events.clear();
		Log4JHandler handler = new Log4JHandler("simplex", config);
		Logger logger = new Logger("TRX");
		logger.addHandler(handler);
		logger.setLevel(Level.ALL);

		logger.fine("pormenor");
		logger.debug("depuração");
		logger.warning("aviso");
		logger.error("erro");
		logger.info("informação");

		assertEquals(5, MemoryAppender.events.size());
		// The mapping checked: FINE→TRACE, DEBUG→DEBUG, WARNING→WARN, ERROR→ERROR, INFO→INFO, in
		// the order logged.
		assertEquals(org.apache.log4j.Level.TRACE, MemoryAppender.events.get(0).getLevel());
		assertEquals(org.apache.log4j.Level.DEBUG, MemoryAppender.events.get(1).getLevel());
		assertEquals(org.apache.log4j.Level.WARN, MemoryAppender.events.get(2).getLevel());
		assertEquals(org.apache.log4j.Level.ERROR, MemoryAppender.events.get(3).getLevel());
		assertEquals(org.apache.log4j.Level.INFO, MemoryAppender.events.get(4).getLevel());
		// The message given to log4j already carries the handler's formatting, ending in "[TRX]
		// aviso".
		assertTrue(((String) MemoryAppender.events.get(2).getMessage()).endsWith("[TRX] aviso"));
	}

	/**
	 * requiresLayout returns false, so log4j accepts it without a configured layout, and close has
	 * nothing to release.
	 */
	public static class MemoryAppender extends org.apache.log4j.AppenderSkeleton {
		static final List<LoggingEvent> events = new java.util.ArrayList<LoggingEvent>();

		protected void append(LoggingEvent event) {
			events.add(event);
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	}
}
