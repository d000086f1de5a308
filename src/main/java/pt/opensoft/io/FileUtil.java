package pt.opensoft.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.FileOutputStream;

/**
 * Métodos utilitários sobre ficheiros e caminhos. Os ficheiros de texto são lidos e escritos em ISO-8859-1.
 */
public class FileUtil {

	public static final int DEFAULT_BUFFER_SIZE = 8192;

	public static final String ENCODING = "ISO-8859-1";

	public static String readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return ReadUtil.read(in);
		} finally {
			in.close();
		}
	}

	public static String readFile(String filename) throws IOException {
		return readFile(new File(filename));
	}

	/**
	 * @return a pasta do caminho, ou null se não tiver
	 */
	public static String getDirectory(String path) {
		// Takes the last separator of either kind, so "a/b\c.txt" gives "a/b".
		int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return pos == -1 ? null : path.substring(0, pos);
	}

	/**
	 * @return o nome do ficheiro, sem a pasta (aceita "/" e "\")
	 */
	public static String getFilename(String path) {
		// With no separator pos is -1 and the whole path is returned; "dir/x.tar.gz" gives
		// "x.tar.gz".
		int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(pos + 1);
	}

	/**
	 * @return o nome do ficheiro, sem a pasta nem a extensão
	 */
	public static String getFilenameOnly(String path) {
		String filename = getFilename(path);
		// Only the last dot counts: "x.tar.gz" gives "x.tar".
		int pos = filename.lastIndexOf('.');
		return pos == -1 ? filename : filename.substring(0, pos);
	}

	/**
	 * @return a extensão, sem o ponto, ou "" se não tiver
	 */
	public static String getExtension(String path) {
		String filename = getFilename(path);
		int pos = filename.lastIndexOf('.');
		// "x.tar.gz" gives "gz"; a name ending in a dot gives "".
		return pos == -1 ? "" : filename.substring(pos + 1);
	}

	/**
	 * Apaga a pasta com todo o seu conteúdo.
	 */
	public static void deleteDirectory(File dir) {
		// Contents are removed first because a directory can only be deleted once it is empty.
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		dir.delete();
	}

	/**
	 * Reescreve o ficheiro com cada linha trocada pelo resultado do processador.
	 */
	public static void process(File file, LineProcessor processor) throws IOException {
		// The whole file is read into memory before the FileOutputStream below truncates it;
		// swapping these two lines would lose the content.
		BufferedReader reader = new BufferedReader(new StringReader(readFile(file)));
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), ENCODING));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// println writes the platform line separator, so original line endings are not
				// kept.
				writer.println(processor.process(line));
			}
			// PrintWriter never throws on write errors, so the error flag must be checked here.
			if (writer.checkError()) {
				throw new IOException("Erro ao escrever o ficheiro " + file);
			}
		} finally {
			writer.close();
		}
	}

	/**
	 * Passa ao processador as linhas dos últimos bytes do ficheiro.
	 * 
	 * @param skipPartialLine se a primeira linha, começada a meio, é ignorada
	 */
	public static void processTail(File file, long bytes, LineProcessor processor, boolean skipPartialLine)
			throws IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		byte[] data;
		long start;
		try {
			// Length 1000 and bytes 300 give start 700 and 300 bytes read; a file shorter than
			// bytes is read from 0 in full.
			start = Math.max(0, in.length() - bytes);
			data = new byte[(int) (in.length() - start)];
			in.seek(start);
			in.readFully(data);
		} finally {
			in.close();
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(new java.io.ByteArrayInputStream(data), ENCODING));
		String line = reader.readLine();
		// The first line can only be partial when reading began past offset 0. The processor's
		// return value is not used here.
		if (start > 0 && skipPartialLine) {
			line = reader.readLine();
		}
		for (; line != null; line = reader.readLine()) {
			processor.process(line);
		}
	}
}
