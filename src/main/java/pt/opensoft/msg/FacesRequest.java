package pt.opensoft.msg;

import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

import pt.opensoft.http.SessionUser;

/**
 * Representa um request do Java Server Faces.
 */
public class FacesRequest extends Request {

	/**
	 * Serial version.
	 */
	private static final long serialVersionUID = -4542685716608907875L;

    /**
     * Given at construction and possibly null. Only logout and getSessionUser check for null.
     * addMessage and getLocalizedBundle dereference it directly.
     */
    private FacesContext facesContext;

    /**
	 * Constante para identificação do tipo de mensagem.
	 */
	public static String ADD_MESSAGE_ERROR = "error";

	/**
	 * Constante para identificação do tipo de mensagem.
	 */
	public static String ADD_MESSAGE_WARNING = "warning";

	/**
	 * Constante para identificação do tipo de mensagem.
	 */
	public static String ADD_MESSAGE_INFO = "info";

	/**
	 * Constante para identificação do tipo de mensagem.
	 */
	public static String SHOW_MESSAGE_ERROR = "error";
	/**
	 * Constante para identificação do tipo de mensagem.
	 */
	public static String SHOW_MESSAGE_WARNING = "warning";
	/**
	 * Constante para identificação do tipo de mensagem.
	 */
	public static String SHOWMESSAGE_INFO = "info";
	/**
	 * Constante para identificação do tipo de mensagem.
	 */
	public static String SHOWMESSAGE_FATAL = "fatal";

	/**
	 * Cria um request.
	 * @param context - Contexto faces.
	 */
	public FacesRequest(FacesContext context) {
        facesContext = context;
    }

    /**
     * Não suportado neste request.
     *
     * @return Sempre null.
     * @see pt.opensoft.msg.Request#getMethod()
     */

    public String getMethod() {
        // With no method, Request.isGet and isPost are always false for this request.
        return null;
    }

    /**
     * Não suportado neste request.
     *
     * @return Sempre null.
     * @see pt.opensoft.msg.Request#getSession()
     */

    public Session getSession() {
        // Sessions are not exposed through this type. logout and getSessionUser reach the HTTP
        // session through the faces context instead.
        return null;
    }

    /**
     * Não suportado neste request.
     *
     * @return Sempre null.
     * @see pt.opensoft.msg.Request#getSession(boolean)
     */

    public Session getSession(boolean create) {
        return null;
    }

    /**
     * Não suportado neste request.
     *
     * @return Sempre false.
     * @see pt.opensoft.msg.Request#isSecure()
     */

    public boolean isSecure() {
        return false;
    }

    /**
	 * Adiciona uma mensagem global ao contexto.
	 *
	 * @param message Mensagem.
	 * @param sev Severidade da mensagem.
	 */
	public void addGlobalMessage(String message, FacesMessage.Severity sev) {
        FacesMessage m = new FacesMessage(message);
        m.setSeverity(sev);
        // This uses the thread's current FacesContext, not the stored one. A null client id makes
        // the message global.
        FacesContext.getCurrentInstance().addMessage(null, m);
	}

	/**
	 * Adiciona uma mensagem de erro ao contexto.
	 * @param errorMessage Mensagem.
	 */
	public void addGlobalError(String errorMessage) {
        addGlobalMessage(errorMessage, FacesMessage.SEVERITY_ERROR);
    }

	/**
	 * Adiciona uma mensagem a um componente. Usado para commponentes como campos de texto.
	 * @param c Componente.
	 * @param msg Mensagem.
	 * @param type Tipo da mensagem ("error", "warning", "info" ou "fatal").
	 * @return null.
	 */
	public String addMessage(UIComponent c, String msg, String type) {
	    FacesMessage message = new FacesMessage(msg);
        // type must not be null, since equals is called on it. Any unrecognised value falls back
        // to SEVERITY_INFO, as does "info" itself.
        if(type.equals("error")){
            message.setSeverity(FacesMessage.SEVERITY_ERROR);
        }else if(type.equals("warning")){
            message.setSeverity(FacesMessage.SEVERITY_WARN);
        }else if(type.equals("info")){
            message.setSeverity(FacesMessage.SEVERITY_INFO);
        }else if(type.equals("fatal")){
            message.setSeverity(FacesMessage.SEVERITY_FATAL);
        }else{
            message.setSeverity(FacesMessage.SEVERITY_INFO);
        }
        // The message is attached to the component's client id, and the method always returns
        // null.
        facesContext.addMessage(c.getClientId(facesContext), message);
        return null;
    }

    /**
     * Retorna a bundle de mensagens da viewRoot com a linguagem definida.
     *
     * @return O bundle já localizado conforme a lingua definida pelo faces java.
     */
    public ResourceBundle getLocalizedBundle(){
        // The bundle is looked up on every call, using the view root locale.
        return ResourceBundle.getBundle("pt.opensoft.messageResource.MessageResources",facesContext.getViewRoot().getLocale());
    }

    /**
     * Interage com a bundle da linguagem já localizada.
     *
     * @param msg1 - String a extrair do ficheiro de mensagens base.
     * @return String da chave parametrizada.
     */
    public String getMessageFromLocalizedBundle(String msg1) {
		// ResourceBundle.getString throws MissingResourceException when the key is absent.
		return getLocalizedBundle().getString(msg1);
    }

    /**
     * Encerra uma sessão, invalidando-a, caso esteja activa.
     */
    public void logout() {
        if (facesContext != null) {
            ExternalContext externalContext = facesContext.getExternalContext();
            if (externalContext != null) {
                // getSession(false), so logout never creates a session just to invalidate it.
                HttpSession session = (HttpSession) externalContext.getSession(false);
                if (session != null) {
                    session.invalidate();
                }
            }
        }
    }

    /**
     * obtem o facesContext actual.
     * @return facescontext.
     */
    public FacesContext getFacesContext() {
        return facesContext;
    }

	/**
	 * Para obtenção do sessionUserBean.
	 *
	 * @return O sessionUserBean.
	 */
	public SessionUser getSessionUser(){
        if (facesContext == null) {
            return null;
        }

        try {
            ExternalContext exc = facesContext.getExternalContext();
            if (exc == null) {
                return null;
            }

            // No session means no user. This returns null before resolving the bean, so the lookup
            // never needs a session to exist.
            if (exc.getSession(false) == null) {
                return null;
            }

            // Resolves the variable named "sessionUserBean". The cast throws ClassCastException if
            // something of another type is bound under that name.
            SessionUser sessionUserBean = (SessionUser) facesContext.getApplication().
                    getVariableResolver().resolveVariable(facesContext, "sessionUserBean");
            return sessionUserBean;

        } catch (IllegalStateException e) {
            // An IllegalStateException from the context is treated as "no user" rather than
            // propagated.
            return null;
        }
    }

}
