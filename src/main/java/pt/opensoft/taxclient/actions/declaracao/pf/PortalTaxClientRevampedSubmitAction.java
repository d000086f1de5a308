package pt.opensoft.taxclient.actions.declaracao.pf;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.jdom.Element;
import org.jdom.JDOMException;

import com.jgoodies.validation.ValidationResult;

import pt.opensoft.taxclient.actions.declaracao.TaxClientRevampedValidateAction;
import pt.opensoft.taxclient.actions.util.TaxClientRevampedSubmitDialog;
import pt.opensoft.taxclient.model.DeclaracaoModel;
import pt.opensoft.taxclient.persistence.DeclaracaoModelXml;
import pt.opensoft.taxclient.util.Session;
import pt.opensoft.taxclient.util.TaxclientParameters;
import pt.opensoft.xml.XmlBuilder;

/**
 * Submete a declaração em edição no Portal das Finanças. Primeiro valida-a: se tiver erros mostra-os e não envia
 * nada. Depois envia-a num POST (parâmetros "declaracao", o XML gravado, e "versaoAplicacao", mais os parâmetros
 * dados) para o endereço de submissão. O portal responde em XML com &lt;numeroDeclaracao&gt; e &lt;contaBancaria&gt;
 * (1 se o sujeito passivo tem conta bancária registada), que o diálogo da aplicação mostra, ou com &lt;erro&gt;.
 */
public class PortalTaxClientRevampedSubmitAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final String submitUrl;
    private final String urlAppletOffline;
    private final Map<String, String> parameters;
    private final String appVersion;
    private TaxClientRevampedSubmitDialog submitDialog;

    /**
     * @param urlAppletOffline a página onde se pode entregar o ficheiro gravado, se a submissão falhar
     * @param parameters parâmetros a juntar ao pedido, ou null
     */
    public PortalTaxClientRevampedSubmitAction(String submitUrl, String urlAppletOffline, Map<String, String> parameters,
            String appVersion) {
        super("Submeter");
        this.submitUrl = submitUrl;
        this.urlAppletOffline = urlAppletOffline;
        this.parameters = parameters;
        this.appVersion = appVersion;
    }

    protected void setSubmitDialogs(TaxClientRevampedSubmitDialog submitDialog) {
        this.submitDialog = submitDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ValidationResult errors = TaxClientRevampedValidateAction.validate();
        // Only errors stop the submission; warnings in the result don't. Nothing is sent while
        // errors remain.
        if (errors.hasErrors()) {
            Session.getMainFrame().getMultiPurposeDisplayer().showValidationResult(errors);
            return;
        }
        DeclaracaoModel declaracao = Session.getCurrentDeclaracao().getDeclaracaoModel();
        Element resposta;
        try {
            resposta = submit(declaracao);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(Session.getMainFrame(), "Não foi possível submeter a declaração:\n"
                    + ex.getMessage() + "\n\nPode gravá-la e entregar o ficheiro em " + urlAppletOffline, "Submeter",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // setSubmitDialogs must have been called before this point. A missing contaBancaria, or
        // any value other than "1", counts as no bank account.
        submitDialog.showSubmitted(declaracao, resposta.getChildTextTrim("numeroDeclaracao"),
                "1".equals(resposta.getChildTextTrim("contaBancaria")));
    }

    /**
     * Envia a declaração ao portal.
     *
     * @return a resposta do portal
     * @throws IOException se o portal não responder ou recusar a declaração (com a mensagem do erro)
     */
    protected Element submit(DeclaracaoModel declaracao) throws IOException {
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        // The declaration is written to memory in the current file version, then sent as text.
        DeclaracaoModelXml.write(declaracao, TaxclientParameters.getFileVersion(), xml);
        StringBuilder body = new StringBuilder();
        body.append("versaoAplicacao=").append(URLEncoder.encode(appVersion, "UTF-8"));
        // Every name and value is URL-encoded as UTF-8. Extra parameters come after these, so one
        // with the same name is sent twice.
        body.append("&declaracao=").append(URLEncoder.encode(xml.toString("UTF-8"), "UTF-8"));
        if (parameters != null) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                body.append('&').append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(submitUrl).openConnection();
        // This is needed before getOutputStream for the request to carry a body.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // Codes from 400 up read the error stream, so an XML erro body from the portal still
        // reaches the user. That stream is null when there is no body.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            throw new IOException("Resposta inválida do portal (HTTP " + connection.getResponseCode() + ")");
        }
        Element resposta;
        try {
            XmlBuilder builder = new XmlBuilder();
            builder.parse(in);
            resposta = builder.getDocument().getRootElement();
        } catch (JDOMException ex) {
            throw new IOException("Resposta inválida do portal (HTTP " + connection.getResponseCode() + ")");
        } finally {
            in.close();
        }
        // An erro element turns even a successful HTTP reply into a failure, carrying the portal's
        // text.
        if (resposta.getChild("erro") != null) {
            throw new IOException(resposta.getChildTextTrim("erro"));
        }
        return resposta;
    }
}
