package pt.opensoft.swing.plaf.pf;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;

import com.jgoodies.plaf.LookUtils;
import com.jgoodies.plaf.plastic.PlasticLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticXPLookAndFeel;
import com.jgoodies.plaf.plastic.theme.ExperienceBlue;

/**
 * Aspecto das aplicações do Portal das Finanças: o Plastic XP com o tema azul.
 */
public class PFLookAndFeel extends PlasticXPLookAndFeel {

	private static final long serialVersionUID = 1L;

	/** Os ícones que o Plastic procura junto da classe do look and feel (a chave e o ficheiro). */
	private static final String[] PLASTIC_ICONS = { "OptionPane.errorIcon", "Error.png", "OptionPane.informationIcon",
			"Inform.png", "OptionPane.warningIcon", "Warn.png", "OptionPane.questionIcon", "Question.png",
			"FileView.computerIcon", "Computer.gif", "FileView.directoryIcon", "TreeClosed.gif", "FileView.fileIcon",
			"File.gif", "FileView.floppyDriveIcon", "FloppyDrive.gif", "FileView.hardDriveIcon", "HardDrive.gif",
			"FileChooser.homeFolderIcon", "HomeFolder.gif", "FileChooser.newFolderIcon", "NewFolder.gif",
			"FileChooser.upFolderIcon", "UpFolder.gif", "Tree.closedIcon", "TreeClosed.gif", "Tree.openIcon",
			"TreeOpen.gif", "Tree.leafIcon", "TreeLeaf.gif" };

	public PFLookAndFeel() {
		super();
		// The blue theme is chosen on construction, before the defaults are built at install.
		setMyCurrentTheme(new ExperienceBlue());
	}

	@Override
	public String getID() {
		return "PF";
	}

	@Override
	public String getName() {
		return "Portal das Finanças";
	}

	@Override
	public String getDescription() {
		return "Aspecto das aplicações do Portal das Finanças";
	}

	/**
	 * O Plastic procura os seus ícones junto da classe do look and feel: aqui vão buscar-se junto da classe do Plastic.
	 */
	@Override
	protected void initComponentDefaults(UIDefaults table) {
		// Plastic's defaults go in first, so the entries below replace its icon entries.
		super.initComponentDefaults(table);
		// Entries are key and file pairs, so the array length must be even. An odd length throws
		// ArrayIndexOutOfBoundsException at i + 1. TreeClosed.gif serves two keys.
		for (int i = 0; i < PLASTIC_ICONS.length; i += 2) {
			// makeIcon loads each icon from the icons folder beside PlasticLookAndFeel only when
			// it is first used.
			table.put(PLASTIC_ICONS[i], LookAndFeel.makeIcon(PlasticLookAndFeel.class, "icons/" + PLASTIC_ICONS[i + 1]));
		}
		// A smaller radio dot is used on low-resolution screens.
		table.put("RadioButton.checkIcon", LookAndFeel.makeIcon(PlasticLookAndFeel.class,
				LookUtils.IS_LOW_RESOLUTION ? "icons/RadioLight5x5.png" : "icons/RadioLight7x7.png"));
	}
}
