package pt.opensoft.html;

import java.util.Iterator;
import java.util.List;

import pt.opensoft.msg.Request;
import pt.opensoft.util.StringUtil;

/**
 * Recoveres the form data into an html form, so the information can be resubmited.
 *
 */
public class RepostDataRenderer extends HtmlRenderer {
    /**
     * Renders the form data into an html form.
     *
     * @param repostRequest The request to resubmit.
     * @param formName The name of the rendered form.
     *
     * @return The html form data, or an empty string if there is no request.
     */
    public String render(final Request repostRequest, final String formName) {
        return render(repostRequest, formName, null);
    }

    /**
     * Renders the form data into an html form.
     *
     * @param repostRequest The request to resubmit.
     * @param formName The name of the rendered form.
     * @param botao Html placed at the end of the form, if not null.
     *
     * @return The html form data, or an empty string if there is no request.
     */
    public String render(final Request repostRequest, final String formName, final String botao) {
        // A null request yields an empty string and writes nothing to the renderer.
        if (repostRequest == null) {
            return "";
        }

        // The action is the request's REQUEST_URI with special HTML characters replaced.
        text("<form name=\"" + formName + "\" action=\"" + StringUtil.toHtml(repostRequest.getString("REQUEST_URI"), true)
                + "\" method=\"POST\">");

        List valueNames = repostRequest.getNames();

        Iterator iterator = valueNames.iterator();
        while (iterator.hasNext()) {
            String valueName = (String) iterator.next();
            // A REQUEST_URI ja vai na action do formulario
            if ("REQUEST_URI".equals(valueName)) {
                continue;
            }
            // Every other request value is resubmitted as a hidden input under its own name.
            inputHidden(valueName, repostRequest.getString(valueName));
        }

        if (botao != null) {
            text(botao);
        }
        text("</form>");

        // reset() supplies the accumulated form markup as the result.
        return reset();
    }
}
