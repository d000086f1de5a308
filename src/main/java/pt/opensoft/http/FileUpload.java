package pt.opensoft.http;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import pt.opensoft.logging.Logger;

/**
 * Lê os ficheiros de um pedido multipart/form-data (commons-fileupload). Os itens são
 * <code>DefaultFileItem</code>: até <code>maxMemorySize</code> bytes ficam em memória, os maiores
 * são escritos em <code>tempDir</code>.
 */
public class FileUpload {

	protected Logger logger;
	protected int maxUploadSize;
	protected int maxMemorySize;
	protected File tempDir;
	protected List fileList = new ArrayList();

	/**
	 * @param logger O logger.
	 * @param maxUploadSize Tamanho máximo do pedido, em bytes (-1 sem limite).
	 * @param maxMemorySize Tamanho até ao qual um ficheiro fica em memória, em bytes.
	 * @param tempDir Directório dos ficheiros maiores.
	 */
	public FileUpload(Logger logger, int maxUploadSize, int maxMemorySize, File tempDir) {
		this.logger = logger;
		this.maxUploadSize = maxUploadSize;
		this.maxMemorySize = maxMemorySize;
		this.tempDir = tempDir;
	}

	/**
	 * @return Se o pedido é multipart.
	 */
	public static boolean isUploadRequest(HttpServletRequest request) {
		return ServletFileUpload.isMultipartContent(request);
	}

	/**
	 * Lê o pedido; os ficheiros ficam em {@link #getFileList()}.
	 * @throws FileUploadException Se o pedido for maior que o máximo ou não puder ser lido.
	 */
	public void uploadWithException(HttpServletRequest request) throws FileUploadException {
		DiskFileUpload upload = new DiskFileUpload();
		// -1 disables the limit; a larger request makes parseRequest throw.
		upload.setSizeMax(this.maxUploadSize);
		// Items up to this many bytes stay in memory; larger items go to tempDir.
		upload.setSizeThreshold(this.maxMemorySize);
		// tempDir must not be null because its path is read here.
		upload.setRepositoryPath(this.tempDir.getPath());

		// Cleared before parsing, so only the latest request's files remain; if parsing throws,
		// the list stays empty.
		this.fileList.clear();
		for (Iterator i = upload.parseRequest(request).iterator(); i.hasNext();) {
			FileItem item = (FileItem) i.next();
			// Plain form fields are dropped and only file parts are kept.
			if (!item.isFormField()) {
				this.fileList.add(item);
				this.logger.debug("UPLOAD " + item.getName() + " (" + item.getSize() + " bytes)");
			}
		}
	}

	/**
	 * @return Os ficheiros do pedido (<code>DefaultFileItem</code>), pela ordem em que vieram.
	 */
	public List getFileList() {
		// Returns the internal list itself; the next upload clears it.
		return this.fileList;
	}
}
