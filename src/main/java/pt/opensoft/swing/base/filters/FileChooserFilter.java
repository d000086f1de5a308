package pt.opensoft.swing.base.filters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filtro de um JFileChooser pela extensão do nome do ficheiro (sem distinguir maiúsculas). As pastas passam sempre,
 * para se poder navegar.
 */
public class FileChooserFilter extends FileFilter {

	/** Documentos PDF, "*.pdf". */
	public static final FileChooserFilter PDF = new FileChooserFilter("pdf", "Documentos PDF (*.pdf)"); //$NON-NLS-1$ //$NON-NLS-2$

	private final String extension;

	private final String description;

	private FileChooserFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		// Directories always pass so the chooser can navigate into them. The name is lower-cased
		// first, so "A.PDF" passes the pdf filter.
		return file.isDirectory() || file.getName().toLowerCase().endsWith("." + extension); //$NON-NLS-1$
	}

	@Override
	public String getDescription() {
		return description;
	}
}
