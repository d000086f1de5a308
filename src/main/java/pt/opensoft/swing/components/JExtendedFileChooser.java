package pt.opensoft.swing.components;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pt.opensoft.swing.IconFactory;
import pt.opensoft.swing.base.filters.FileChooserFilter;
import pt.opensoft.swing.handlers.FieldHandlerModel;
import pt.opensoft.swing.handlers.FileHandlerModel;

/**
 * Escolha de um ficheiro anexado, numa linha: o nome do ficheiro (encurtado aos caracteres visíveis) e os botões
 * Anexar, Abrir e Remover. A propriedade "value" é o FieldHandlerModel do ficheiro (um FileHandlerModel), ou null.
 * <p>
 * Ao anexar, o ficheiro escolhido é recusado, com uma mensagem, se não passar os filtros ou exceder o tamanho máximo.
 */
public class JExtendedFileChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String TITLE = "Anexar ficheiro"; //$NON-NLS-1$

	private final JLabel nameLabel = new JLabel();

	private final JButton attachButton = new JButton(IconFactory.getIcon("anexarFicheiro.png")); //$NON-NLS-1$

	private final JButton openButton = new JButton(IconFactory.getIcon("abrirFicheiro.png")); //$NON-NLS-1$

	private final JButton removeButton = new JButton(IconFactory.getIcon("removerFicheiro.png")); //$NON-NLS-1$

	private FieldHandlerModel value;

	/**
	 * Number of name characters shown; see updateState for how longer names are cut.
	 */
	private int showableCharacters = 30;

	/** Tamanho máximo em bytes; negativo quando não há limite. */
	private long maxFileSize = -1;

	private String maxFileSizeDescription;

	/**
	 * Never null: setFilters turns null into an empty array and keeps a copy.
	 */
	private FileChooserFilter[] filters = new FileChooserFilter[0];

	private boolean editable = true;

	/**
	 * Null until a file is approved, so the first dialog opens in the user's default directory.
	 * After that, each dialog opens in the last folder used.
	 */
	private File currentDirectory;

	public JExtendedFileChooser() {
		super(new BorderLayout());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 0));
		buttons.setOpaque(false);
		initButton(attachButton, "Anexar", buttons); //$NON-NLS-1$
		initButton(openButton, "Abrir", buttons); //$NON-NLS-1$
		initButton(removeButton, "Remover", buttons); //$NON-NLS-1$
		attachButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				attach();
			}
		});
		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				open();
			}
		});
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setValue(null);
			}
		});
		add(nameLabel, BorderLayout.CENTER);
		add(buttons, BorderLayout.EAST);
		updateState();
	}

	private void initButton(JButton button, String text, JPanel buttons) {
		// Text is set only when the icon resource is missing, so the button is never blank. The
		// tooltip is always set.
		if (button.getIcon() == null) {
			button.setText(text);
		}
		button.setToolTipText(text);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setFocusable(false);
		buttons.add(button);
	}

	public void setButtonsSize(Dimension size) {
		for (JButton button : new JButton[] {attachButton, openButton, removeButton}) {
			button.setPreferredSize(size);
			button.setMinimumSize(size);
			button.setMaximumSize(size);
		}
		revalidate();
	}

	/**
	 * @param showableCharacters quantos caracteres do nome do ficheiro se mostram; um nome maior é cortado e termina
	 *            em "..."
	 */
	public void setShowableCharacters(int showableCharacters) {
		this.showableCharacters = showableCharacters;
		updateState();
	}

	/**
	 * @param maxFileSize o tamanho máximo do ficheiro, em bytes
	 * @param description o mesmo limite para mostrar ao utilizador, p.ex. "200 KB"
	 */
	public void setMaxFileSize(long maxFileSize, String description) {
		this.maxFileSize = maxFileSize;
		this.maxFileSizeDescription = description;
	}

	/**
	 * @param filters os tipos de ficheiro que se podem anexar; sem filtros aceita qualquer ficheiro
	 */
	public void setFilters(FileChooserFilter[] filters) {
		// A copy, so later changes to the caller's array do not alter the accepted types.
		this.filters = filters == null ? new FileChooserFilter[0] : filters.clone();
	}

	/**
	 * @param editable se se pode anexar um ficheiro; abrir e remover o ficheiro anexado continuam possíveis
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		updateState();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateState();
	}

	public FieldHandlerModel getValue() {
		return value;
	}

	public void setValue(FieldHandlerModel value) {
		FieldHandlerModel old = this.value;
		this.value = value;
		updateState();
		// Fired after updateState, so listeners already see the new name and button states.
		// Removing the file fires with null.
		firePropertyChange("value", old, value); //$NON-NLS-1$
	}

	/**
	 * @return null se o ficheiro pode ser anexado, senão a razão da recusa (o texto da mensagem mostrada)
	 */
	protected String checkFile(File file) {
		// A null file, a directory or an unreadable file is refused before the type and size
		// checks.
		if (file == null || !file.isFile() || !file.canRead()) {
			return "O ficheiro n\u00e3o existe ou n\u00e3o pode ser lido."; //$NON-NLS-1$
		}
		if (filters.length > 0) {
			boolean accepted = false;
			StringBuilder types = new StringBuilder();
			for (FileChooserFilter filter : filters) {
				// Every filter is visited even after a match, so a refusal lists all accepted
				// types, e.g. "Documentos PDF (*.pdf)".
				accepted = accepted || filter.accept(file);
				types.append(types.length() == 0 ? "" : ", ").append(filter.getDescription()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!accepted) {
				return "S\u00f3 se podem anexar ficheiros do tipo: " + types + "."; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// A negative maximum means no limit, and zero allows only empty files. Without a
		// description the limit is shown in bytes, e.g. "204800 bytes".
		if (maxFileSize >= 0 && file.length() > maxFileSize) {
			return "O ficheiro excede o tamanho m\u00e1ximo de " //$NON-NLS-1$
					+ (maxFileSizeDescription != null ? maxFileSizeDescription : maxFileSize + " bytes"); //$NON-NLS-1$
		}
		return null;
	}

	private void attach() {
		JFileChooser chooser = new JFileChooser(currentDirectory);
		chooser.setDialogTitle(TITLE);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// "All files" is offered only when there are no filters. Otherwise the first filter is
		// preselected.
		chooser.setAcceptAllFileFilterUsed(filters.length == 0);
		for (FileChooserFilter filter : filters) {
			chooser.addChoosableFileFilter(filter);
		}
		if (filters.length > 0) {
			chooser.setFileFilter(filters[0]);
		}
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		// Remembered even when the file is then refused, so the next attempt starts in the same
		// folder.
		currentDirectory = chooser.getCurrentDirectory();
		String refusal = checkFile(file);
		if (refusal != null) {
			JOptionPane.showMessageDialog(this, refusal, TITLE, JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Only the absolute path is kept; the file itself is not read here.
		setValue(new FileHandlerModel(file.getAbsolutePath()));
	}

	private void open() {
		// Only a FileHandlerModel carries a path to open; any other value is ignored.
		if (!(value instanceof FileHandlerModel)) {
			return;
		}
		File file = new File(((FileHandlerModel) value).getPathname());
		try {
			// An unsupported desktop is turned into an exception so it gets the same warning as a
			// failed open.
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				throw new IOException("Desktop.open n\u00e3o suportado"); //$NON-NLS-1$
			}
			Desktop.getDesktop().open(file);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "N\u00e3o foi poss\u00edvel abrir o ficheiro " + file.getPath() + ".", //$NON-NLS-1$ //$NON-NLS-2$
					"Abrir ficheiro", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
		}
	}

	private void updateState() {
		String name = value == null ? "" : value.getName(); //$NON-NLS-1$
		if (name.length() > showableCharacters) {
			// With 30 characters, a 40-character name shows its first 27 characters plus "...".
			// Math.max keeps the substring valid when fewer than 3 characters are allowed.
			name = name.substring(0, Math.max(0, showableCharacters - 3)) + "..."; //$NON-NLS-1$
		}
		nameLabel.setText(name);
		// The tooltip shows the full path of a file, otherwise the name. Null removes the tooltip.
		nameLabel.setToolTipText(value instanceof FileHandlerModel ? ((FileHandlerModel) value).getPathname()
				: value == null ? null : value.getName());
		// Attaching depends on editable, but opening and removing only need a value. A read-only
		// chooser can therefore still open or clear its file.
		attachButton.setEnabled(isEnabled() && editable);
		openButton.setEnabled(isEnabled() && value != null);
		removeButton.setEnabled(isEnabled() && value != null);
	}
}
