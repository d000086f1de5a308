/*
 * Implements the commons-logging Log interface on top of this package's Level and Handler types.
 * Every convenience method ends in the four-argument log, which compares the message level with
 * the logger's own and then passes the record to each handler in the order it was added. A context
 * stack, filled by push and emptied by pop or clear, goes along with every record. getLogger
 * ignores its argument and returns the shared default, which setDefault can replace.
 */
package pt.opensoft.logging;

import java.util.Stack;

import org.apache.commons.logging.Log;

import pt.opensoft.util.ClassUtil;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.NamedObject;

public class Logger extends NamedObject implements Log {
	/**
	 * Created at class initialisation, and replaced by setDefault. getLogger and getDefault return
	 * whatever instance is current when they are called.
	 */
	private static Logger DEFAULT = new Logger();

	public static Logger getDefault() {
		return DEFAULT;
	}

	/**
	 * A null name or "default" in any case gives the current default. A name with no dot is taken
	 * as a class in this package, so "X" becomes "pt.opensoft.logging.X" before it is instantiated
	 * and cast.
	 */
	public static Logger parse(String name) {
		if (name == null) {
			return getDefault();
		}
		if (name.equalsIgnoreCase("default")) {
			return getDefault();
		}
		if (name.indexOf(".") == -1) {
			name = "pt.opensoft.logging." + name;
		}
		return (Logger) ClassUtil.newInstance(name);
	}

	public static Logger setDefault(String name) {
		return setDefault(parse(name));
	}

	public static Logger setDefault(Logger logger) {
		DEFAULT = logger;
		return logger;
	}

	/**
	 * Retorna a instancia de Logger a ser usada. Por conformidade retorna sempre a default
	 */
	public static Logger getLogger(Class sourceClass) {
		return getLogger(sourceClass.getName());
	}

	/**
	 * Retorna a instancia de Logger a ser usada. Por conformidade retorna sempre a default
	 */
	public static Logger getLogger(String name) {
		return getDefault();
	}

	/**
	 * The threshold checked in log. A higher number lets more verbose levels through.
	 */
	protected Level level = null;
	/**
	 * Never changed in place. addHandler swaps in a larger copy.
	 */
	protected Handler[] handlers = new Handler[0];
	/**
	 * Stays null until the first push. It is passed to the handlers as the live object, not as a
	 * copy.
	 */
	protected Stack stack = null;

	/**
	 * Cria um logger com o nível default e o handler por defeito
	 */
	public Logger() {
		this("console", Level.getDefault(), Handler.getDefault());
	}

	/**
	 * The argument is pushed as the first context entry. The logger's name stays "console".
	 */
	public Logger(String name) {
		this("console", Level.getDefault(), Handler.getDefault());
		push(name);
	}

	/**
	 * The copy shares the handler array and Level. Its stack is a shallow clone, so push and pop
	 * on the wrapper leave the original's stack alone.
	 */
	protected Logger(Logger logger) {
		this(logger.getName(), logger.getLevel(), logger.getHandlers());
		if (logger.stack != null) {
			this.stack = (Stack) logger.stack.clone();
		}
	}

	protected Logger(String name, Level level, Handler handler) {
		super(name);
		setLevel(level);
		addHandler(handler);
	}

	/**
	 * The array is stored as given. A later addHandler replaces it rather than writing into it.
	 */
	protected Logger(String name, Level level, Handler[] handlers) {
		super(name);
		setLevel(level);
		this.handlers = handlers;
	}

	/**
	 * Drops the stack entirely. The next push creates a new one.
	 */
	public void clear() {
		if (stack == null) {
			return;
		}
		stack.clear();
		stack = null;
	}

	public void all(Object msg) {
		log(Level.ALL, msg);
	}

	public void all(long millis, Object msg) {
		log(Level.ALL, millis, msg);
	}

	public void debug(Object msg) {
		log(Level.DEBUG, msg);
	}

	public void debug(long millis, Object msg) {
		log(Level.DEBUG, millis, msg);
	}

	public void error(Object msg) {
		log(Level.ERROR, msg);
	}

	public void error(long millis, Object msg) {
		log(Level.ERROR, millis, msg);
	}

	public void error(long millis, Throwable thrown) {
		log(Level.ERROR, millis, thrown);
	}

	public void error(Object msg, Throwable thrown) {
		log(Level.ERROR, msg, thrown);
	}

	public void error(long millis, Object msg, Throwable thrown) {
		log(Level.ERROR, millis, msg, thrown);
	}

	public void fine(Object msg) {
		log(Level.FINE, msg);
	}

	public void fine(long millis, Object msg) {
		log(Level.FINE, millis, msg);
	}

	public void finer(Object msg) {
		log(Level.FINER, msg);
	}

	public void finer(long millis, Object msg) {
		log(Level.FINER, millis, msg);
	}

	public void finest(Object msg) {
		log(Level.FINEST, msg);
	}

	public void finest(long millis, Object msg) {
		log(Level.FINEST, millis, msg);
	}

	public Handler[] getHandlers() {
		return handlers;
	}

	public Level getLevel() {
		return level;
	}

	public synchronized Logger getWrapper() {
		return new Logger(this);
	}

	public void info(Object msg) {
		log(Level.INFO, msg);
	}

	public void info(long millis, Object msg) {
		log(Level.INFO, millis, msg);
	}

	/**
	 * True only when the threshold is exactly OFF's number, not merely low.
	 */
	public boolean isOff() {
		return level.getLevel() == Level.OFF.getLevel();
	}

	/**
	 * Each isXEnabled check mirrors the filter in log: level X passes when X's number is less than
	 * or equal to the logger's. For example, a logger at INFO reports DEBUG as enabled only if
	 * DEBUG's number is not greater than INFO's.
	 */
	public boolean isDebugEnabled() {
		return level.getLevel() >= Level.DEBUG.getLevel();
	}

	public boolean isErrorEnabled() {
		return level.getLevel() >= Level.ERROR.getLevel();
	}

	public boolean isFineEnabled() {
		return level.getLevel() >= Level.FINE.getLevel();
	}

	public boolean isFinerEnabled() {
		return level.getLevel() >= Level.FINER.getLevel();
	}

	public boolean isFinestEnabled() {
		return level.getLevel() >= Level.FINEST.getLevel();
	}

	public boolean isInfoEnabled() {
		return level.getLevel() >= Level.INFO.getLevel();
	}

	public boolean isWarnEnabled() {
		return level.getLevel() >= Level.WARNING.getLevel();
	}

	/**
	 * -1 marks that the caller gave no elapsed time.
	 */
	public void log(Level level, Object msg) {
		log(level, -1L, msg, null);
	}

	public void log(Level level, long millis, Object msg) {
		log(level, millis, msg, null);
	}

	public void log(Level level, long millis, Throwable thrown) {
		log(level, millis, null, thrown);
	}

	public void log(Level level, Object msg, Throwable thrown) {
		log(level, -1, msg, thrown);
	}

	/**
	 * Records whose level number is above the threshold are dropped before any timestamp is made.
	 * One DateTime is shared by all handlers, so they all show the same time. Synchronizing keeps
	 * concurrent calls on the same logger from interleaving across handlers.
	 */
	public synchronized void log(Level l, long millis, Object msg, Throwable thrown) {
		if (l.getLevel() > level.getLevel()) {
			return;
		}
		DateTime now = new DateTime();		
		for (int i = 0; i < handlers.length; i++) {
			handlers[i].publish(l, now, millis, stack, msg, thrown);
		}
	}

	/**
	 * Returns null when nothing has ever been pushed. Once the stack exists, popping it when empty
	 * throws EmptyStackException.
	 */
	public Object pop() {
		if (stack == null) {
			return null;
		}
		return stack.pop();
	}

	public void push(Object object) {
		if (stack == null) {
			stack = new Stack();
		}
		stack.push(object);
	}

	/**
	 * Grows the array by one and keeps the order of addition, which is the order publish calls
	 * follow.
	 */
	public void addHandler(Handler handler) {
		Handler[] tempHandlers = new Handler[handlers.length + 1];
		System.arraycopy(handlers, 0, tempHandlers, 0, handlers.length);
		tempHandlers[handlers.length] = handler;
		this.handlers = tempHandlers;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public void warning(Object msg) {
		log(Level.WARNING, msg);
	}

	public void warning(long millis, Object msg) {
		log(Level.WARNING, millis, msg);
	}

	public void warning(Object msg, Throwable thrown) {
		log(Level.WARNING, msg, thrown);
	}

	public void warning(long millis, Object msg, Throwable thrown) {
		log(Level.WARNING, millis, msg, thrown);
	}

	/**
	 * The commons-logging levels are mapped as follows: fatal is treated as ERROR, and trace as
	 * FINE.
	 */
	public boolean isFatalEnabled() {
		return isErrorEnabled();
	}

	public boolean isTraceEnabled() {
		return isFineEnabled();
	}

	public void trace(Object o) {
		log(Level.FINE, o);
	}

	public void trace(Object o, Throwable throwable) {
		log(Level.FINE, o, throwable);
	}

	public void debug(Object o, Throwable throwable) {
		log(Level.DEBUG, o, throwable);
	}

	public void info(Object o, Throwable throwable) {
		log(Level.INFO, o, throwable);
	}

	public void warn(Object o) {
		log(Level.WARNING, o);
	}

	public void warn(Object o, Throwable throwable) {
		log(Level.WARNING, o, throwable);
	}

	public void fatal(Object o) {
		log(Level.ERROR, o);
	}

	public void fatal(Object o, Throwable throwable) {
		log(Level.ERROR, o, throwable);
	}

}
