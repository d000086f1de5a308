/*
 * Holds the GUI parameters and builds the two catalogs that drop-down fields use. load reads a
 * parameters resource from the class path and keeps the result as the shared instance, whose
 * constructor fills the public static ICON_ fields, passing the DEFAULT_ICON_ values as defaults.
 * loadCatalogs does not use that instance: it turns the EntidadeEnum and BemServicoEnum constants
 * into catalog items, sorted by their comparators, and registers them with CatalogManager under
 * names that model getters reference through @Catalog.
 */
package pt.at.simplex130.gui;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pt.at.simplex130.catalogs.Cat_Tipo_Bem;
import pt.at.simplex130.catalogs.Cat_Tipo_Entidade;
import pt.at.simplex130.util.BemServicoEnum;
import pt.at.simplex130.util.BemServicoEnumComparator;
import pt.at.simplex130.util.EntidadeEnum;
import pt.at.simplex130.util.EntidadeEnumComparator;
import pt.opensoft.taxclient.gui.CatalogManager;
import pt.opensoft.util.ListHashMap;
import pt.opensoft.util.SimpleParameters;

/**
 * Parameters class
 */
public class Simplex130GUIParameters extends SimpleParameters
{
	public static final String DEFAULT_ICON_AJUDA = "ajudaPreenchimento.png";
    public static final String DEFAULT_ICON_SUBMETER = "submeter.png";
    public static final String DEFAULT_ICON_NOVO = "new.png";
    public static final String DEFAULT_ICON_ABRIR = "open.png";
    public static final String DEFAULT_ICON_GRAVAR = "save.png";
    public static final String DEFAULT_ICON_IMPRIMIR = "print.png";
    public static final String DEFAULT_ICON_VALIDAR = "validar.png";
    public static final String DEFAULT_ICON_LAF = "Theme.png";
    public static final String DEFAULT_ICON_APP_MENU = "AppMenuButton.png";
    public static final String DEFAULT_ICON_HELP_BROWSER = "HelpBrowser.png";
    public static final String DEFAULT_ICON_APP_LOGO = "Simplex130_Logo.png";

    /**
     * Set by the constructor, so these stay null until an instance is built, and each new instance
     * overwrites them.
     */
    public static String ICON_AJUDA;
    public static String ICON_SUBMETER;
    public static String ICON_NOVO;
    public static String ICON_ABRIR;
    public static String ICON_GRAVAR;
    public static String ICON_IMPRIMIR;
    public static String ICON_VALIDAR;
    public static String ICON_LAF;
    public static String ICON_APP_MENU;
    public static String ICON_HELP_BROWSER;
    public static String ICON_APP_LOGO;

    /**
     * Assigned only in load; instance() returns null before load has run.
     */
    private static Simplex130GUIParameters instance;

    /**
     * @return base class instance
     */
    public static Simplex130GUIParameters instance()
    {
        return instance;
    }

    /**
     * Load application parameters file
     */
    public static void load(String parametersFileName)
    {
        // A name without a leading slash is resolved relative to this class's package; a name with
        // one is resolved from the class path root.
        InputStream paramInput = Simplex130GUIParameters.class.getResourceAsStream(parametersFileName);
        instance = new Simplex130GUIParameters(paramInput);
    }

    /**
     * Constructor declaration
     *
     * @param paramInput
     */
    public Simplex130GUIParameters(InputStream paramInput) {
        super();
        // The parameters must be read before the getString calls below, which look their keys up
        // in what was read.
        read(paramInput);
        // Each key is read with its DEFAULT_ICON_ constant given as the default value.
        ICON_NOVO = getString("app.icon.Novo", DEFAULT_ICON_NOVO);
        ICON_ABRIR = getString("app.icon.Abrir", DEFAULT_ICON_ABRIR);
        ICON_GRAVAR = getString("app.icon.Gravar", DEFAULT_ICON_GRAVAR);
        ICON_IMPRIMIR = getString("app.icon.Imprimir", DEFAULT_ICON_IMPRIMIR);
        ICON_AJUDA = getString("app.icon.Ajuda", DEFAULT_ICON_AJUDA);
        ICON_VALIDAR = getString("app.icon.Validar", DEFAULT_ICON_VALIDAR);
        ICON_SUBMETER = getString("app.icon.Submeter", DEFAULT_ICON_SUBMETER);
        ICON_LAF = getString("app.icon.LAF", DEFAULT_ICON_LAF);
        ICON_HELP_BROWSER = getString("app.icon.Help.Browser", DEFAULT_ICON_HELP_BROWSER);
        ICON_APP_LOGO = getString("app.icon.AppLogo", DEFAULT_ICON_APP_LOGO);
	}

	static public void loadCatalogs() {
    	ListHashMap catTipoEntidade = new ListHashMap();
        // Arrays.asList wraps the values array in a fixed-size list, which Collections.sort can
        // still reorder in place.
        List<EntidadeEnum> entidades = Arrays.asList(EntidadeEnum.values());
        Collections.sort(entidades, new EntidadeEnumComparator());
        for (EntidadeEnum entidade : entidades) {
        	// Each item is keyed by its String code, the same value that
        	// Cat_Tipo_Entidade.getValue returns.
        	catTipoEntidade.put(entidade.getCodigo(), new Cat_Tipo_Entidade(entidade.getCodigo(), entidade.getDescricao()));
        }
        // This name must match the @Catalog value on Quadro01Base.getTipoEntidade.
        CatalogManager.getInstance().registerCatalogListModel("Cat_Tipo_Entidade", catTipoEntidade);

        ListHashMap catTipoBem = new ListHashMap();
        List<BemServicoEnum> bens = Arrays.asList(BemServicoEnum.values());
        Collections.sort(bens, new BemServicoEnumComparator());
        for (BemServicoEnum bemServ : bens) {
        	// The code is boxed to Long for both the key and the item, matching the Long that
        	// Cat_Tipo_Bem.getValue returns.
        	catTipoBem.put(Long.valueOf(bemServ.getCodigo()), new Cat_Tipo_Bem(Long.valueOf(bemServ.getCodigo()), bemServ.getDescricao()));
        }
        // Registered under "Cat_Tipo_Bem", the name a field must use in @Catalog to draw on this
        // list.
        CatalogManager.getInstance().registerCatalogListModel("Cat_Tipo_Bem", catTipoBem);
	}
}
