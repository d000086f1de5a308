/*
 * Holds application parameters read from a properties-style resource through SimpleParameters,
 * exposed as a static singleton that load replaces. Getters return configured values with
 * fallbacks where given. Submit URLs switch between production and test keys according to
 * TaxclientParameters.isProduction(). The Info enum maps short codes to HTML information text for
 * the info panel, which getInfoText looks up.
 */
package pt.at.simplex130;

import java.awt.Color;
import java.io.InputStream;
import java.util.StringTokenizer;

import pt.opensoft.taxclient.util.TaxclientParameters;
import pt.opensoft.util.SimpleParameters;
import pt.opensoft.util.SystemParameters;

public class Simplex130Parameters extends SimpleParameters {
    public static final String ISPRODUCTION = "isProductionEnv";

    private static final String APP_NAME = "DRORIVA";
    
    private static final String DEFAULT_INFO_DESC = "O pedido só é considerado válido após confirmação da natureza do adquirente e do destino dos bens pela entidade que exerce a autoridade directa através do visto na declaração oficial a entregar na respectiva Direcção de Finanças até ao final do prazo estipulado legalmente, findo o qual, o pedido será indeferido.<br><br>";
    private static final String DEFAULT_WITHOUT_ACCOUNT_DESC = 
    		"Não consta do registo do contribuinte a indicação de conta bancária. Para entregar pode utilizar a Declaração de início/alteração de actividade.";
    private static final String D_INFO_DESC = 
    		"O Pedido só é considerado válido após confirmação do mesmo pela Missão Diplomática ou Organismo Internacional.<br><br>";
    private static final String D_WITHOUT_ACCOUNT_DESC = "Não consta do registo do contribuinte a indicação de conta bancária. Para entregar pode fazer um pedido de alteração de NIB/IBAN.";
    
    /**
     * Each code joins a group letter, C, D or DEFAULT, to "_1" for "with bank account" or "_0" for
     * "without". Descriptions end in "<br><br>", so joined texts such as D_0's appear as separate
     * paragraphs.
     */
    public enum Info {
    	C_WITH_BANK_ACCOUNT("C_1",""),
    	C_WITHOUT_BANK_ACCOUNT("C_0",DEFAULT_WITHOUT_ACCOUNT_DESC),
    	D_WITH_BANK_ACCOUNT("D_1", D_INFO_DESC),
    	D_WITHOUT_BANK_ACCOUNT("D_0", D_INFO_DESC + D_WITHOUT_ACCOUNT_DESC),
    	DEFAULT_WITH_BANK_ACCOUNT("DEFAULT_1",DEFAULT_INFO_DESC),
    	DEFAULT_WITHOUT_BANK_ACCOUNT("DEFAULT_0", DEFAULT_INFO_DESC +DEFAULT_WITHOUT_ACCOUNT_DESC);
    	
    	private final String code;
    	private final String desc;
    	
    	private Info(String code,String desc){
    		this.code = code;
    		this.desc = desc;
    	}
    	public String getCode() {
			return code;
		}
    	public String getDesc() {
			return desc;
		}
    	
    }
	/**
	 * This stays null until load runs. instance() returns it unchanged, so callers before load
	 * receive null.
	 */
	public static Simplex130Parameters instance = null;

	public static synchronized Simplex130Parameters instance() {
		return instance;
	}

	/**
	 * getResourceAsStream resolves a name without a leading "/" relative to this class's package.
	 */
	public static void load(String parametersFileName) {
		InputStream paramInput = Simplex130Parameters.class.getResourceAsStream(parametersFileName);
		instance = new Simplex130Parameters(paramInput);
	}

	public Simplex130Parameters(InputStream paramInput) {
		read(paramInput);
	}

	/**
	 * Reads another resource into this same instance.
	 */
	public void add(String parametersFileName) {
		read(Simplex130Parameters.class.getResourceAsStream(parametersFileName));
	}

	public String getDefaultLocaleName() {
		return getString("default.locale", SystemParameters.DEFAULT_LOCALE_NAME);
	}

	public String getAppVersion() {
		return getString("app.version");
	}

	public String getAppVersionDate() {
		return getString("app.date");
	}

	public String getUrlSubmitProd() {
		return getString("url.submit.prod");
	}

	public String getUrlSubmitTest() {
		return getString("url.submit.test");
	}

	public String getUrlSubmitAppletOfflineProd() {
		return getString("url.submit.prod.appletoffline");
	}

	public String getUrlSubmitAppletOfflineTest() {
		return getString("url.submit.test.appletoffline");
	}

	public String getUrlSubmitDevelopment() {
		return getString("url.submit.development", "www.google.com");
	}

	public String getFileVersion() {
		return "1";
	}

	public String getInfoPanelName() {
		return "Info";
	}

	public Color getAnalyzingStateColor() {
		return getColor("analyzing.state.color", new Color(250, 255, 150));
	}

	/**
	 * Missing keys give back the default. Otherwise each channel is read by position, for example
	 * "200,100,50" gives Color(200, 100, 50).
	 */
	private Color getColor(String value, Color color) {
		if (getValue(value) == null)
			return color;
		return new Color(getIndexedInt(value, 0, color.getRed()), getIndexedInt(value, 1, color.getGreen()), getIndexedInt(value, 2, color.getBlue()));
	}

	/**
	 * The loop counts idx down once per token and parses the token when idx reaches zero. With
	 * "200,100,50" and idx 2, it passes 200 and 100, then returns 50. With only "200,100" the loop
	 * runs out and throws, reporting idx as 0. Tokens split only on commas, so a space in " 100"
	 * makes parseInt throw.
	 */
	private int getIndexedInt(String value, int idx, int defaultValue) {
		if (getValue(value) == null) {
			return defaultValue;
		}
		final StringTokenizer stringTokenizer = new StringTokenizer(getString(value), ",");
		while (stringTokenizer.hasMoreTokens()) {
			String token = stringTokenizer.nextToken();
			if (idx == 0) {
				return Integer.parseInt(token);
			}
			idx--;
		}
		throw new RuntimeException("Invalid index (" + idx + ") for string: " + value);
	}

	public String getAppName() {
		return APP_NAME;
	}

	public String getAppInternalVersion() {
		return getString("app.internal.version", "v2012");
	}

	public String getUrlSubmit() {
    	// The production flag is read on every call, so the result follows the flag's current
    	// value.
    	return TaxclientParameters.isProduction() ? getUrlSubmitProd() : getUrlSubmitTest();
    }

    public String getUrlSubmitAppletOffline() {
    	return TaxclientParameters.isProduction() ? getUrlSubmitAppletOfflineProd() : getUrlSubmitAppletOfflineTest();
    }
    
    /**
     * A linear scan over Info. Unknown codes and null return null, while "C_1" returns an empty
     * string. "D_0" yields D_INFO_DESC followed by D_WITHOUT_ACCOUNT_DESC.
     */
    public String getInfoText(String code){
    	String result = null;
    	for(Info info:Info.values()){
    		if(info.getCode().equals(code)){
    			result = info.getDesc();
    			break;
    		}
    	}
    	return result;
    }
	
    

}
