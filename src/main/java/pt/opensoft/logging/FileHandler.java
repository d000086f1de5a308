package pt.opensoft.logging;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Stack;

import pt.opensoft.util.Date;
import pt.opensoft.util.DateTime;

/**
 * Handler que envia o conteúdo do log para ficheiros que serão criados na pasta configurada.
 * De um dia para o outro o ficheiro é mudado de modo a não ficarem ficheiros enormes.
 * 
 * Os campos filename, writer e day são protected para permitir herdar facilmente
 * esta classe e aproveitar a funcionalidade do publish().
 */
public class FileHandler extends Handler {

	protected String filename = null;
	protected PrintWriter writer = null;
	/**
	 * Day of the file currently open; 0 while no file is open.
	 */
	protected int day = 0;
	
	/**
	 * Construtor de parâmetros por defeito:
	 * 		-filename ("logs/stdout")
	 */
	public FileHandler() {
		this("logs/stdout");
	}

	/**
	 * Construtor de parâmetros por defeito:
	 * 		-logToConsole to TRUE
	 * @param filename Prefixo do nome dos ficheiros para que levará a máscara "prefixo-data.log"
	 */
	public FileHandler(String filename) {
		this(filename, true);
	}

	/**
	 * Construtor de parâmetros por defeito:
	 * 		-formater Formater.DEFAULT
	 * @param filename Prefixo do nome dos ficheiros para que levará a máscara "prefixo-data.log"
	 * @param logToConsole se o log também é escrito na consola
	 */
	public FileHandler(String filename, boolean logToConsole) {
		this(filename, Formater.DEFAULT, logToConsole);
	}

	/**
	 * @param filename Prefixo do nome dos ficheiros para que levará a máscara "prefixo-data.log"
	 * @param formater formatador das mensagens de log
	 * @param logToConsole se o log também é escrito na consola
	 */
	public FileHandler(String filename, Formater formater, boolean logToConsole) {
		super(filename, formater, logToConsole);
		setFilename(filename);
	}

	public synchronized void close() {
		if (writer == null) {
			return;
		}
		writer.close();
		writer = null;
		// Resetting day to 0 makes the next publish see a mismatch and reopen.
		day = 0;
	}

	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * Does nothing if a file is already open. The name is the prefix, "-", the formatted current
	 * date and ".log". It opens in append mode with autoflush, so restarts on the same day keep
	 * adding to one file.
	 */
	public synchronized void open() {
		if (writer != null) {
			return;
		}
		Date now = new Date();
		this.day = now.getDay();
		try {
			writer = new PrintWriter(new OutputStreamWriter(
					new FileOutputStream(filename + "-" + now.format() + ".log",true), // abre em modo append
					"ISO8859_1"), true);
		} catch (IOException e) {
			// The IOException is wrapped in the unchecked LogException.
			throw new LogException(e);
		}
	}
	/**
	 * Expects writer to be open; publish opens it before calling this.
	 */
	public void print(String formated) {
		super.print(formated);
		writer.println(formated);
	}

	public void publish(Level level, DateTime date, long millis, Stack stack,
			Object msg, Throwable thrown) {
		String formated = formater.format(level, date, millis, stack, msg,
				thrown);
		// A change of day closes the current file, so the following open() creates the file for
		// the new date.
		if (date.getDay() != day) {
			close();
		}
		if (writer == null) {
			open();
		}
		print(formated);		
	}

	/**
	 * Fecha o ficheiro actual e define o novo prefixo do nome dos ficheiros.
	 * @param filename Prefixo do nome dos ficheiros
	 */
	public void setFilename(String filename) {
		// Closing here makes the next publish open a file under the new prefix.
		close();
		this.filename = filename;
	}
}
