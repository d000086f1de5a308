package pt.opensoft.mail;

import org.jdom.Element;

/**
 * Template de e-mail, lido de um ficheiro XML (mailTemplate_&lt;id&gt;.xml):
 * <pre>
 * &lt;template id="alarme" enabled="true"&gt;
 *   &lt;fromEmail&gt;...&lt;/fromEmail&gt; &lt;fromUser&gt;...&lt;/fromUser&gt;
 *   &lt;replyToEmail&gt;...&lt;/replyToEmail&gt; &lt;replyToUser&gt;...&lt;/replyToUser&gt; (opcionais)
 *   &lt;subject&gt;...&lt;/subject&gt;
 *   &lt;body&gt;...&lt;/body&gt;
 *   &lt;footer&gt;...&lt;/footer&gt; (opcional; acrescentado ao body)
 * &lt;/template&gt;
 * </pre>
 * Todos os textos podem ter tags ${TAG}$. enabled="false" desliga o template.
 */
public class Template {

	protected Element _root;
	protected MessageTemplate _subject;
	protected MessageTemplate _body;
	protected MessageTemplate _fromEmail;
	protected MessageTemplate _fromUser;
	protected MessageTemplate _replyToEmail;
	protected MessageTemplate _replyToUser;

	/**
	 * The subject element is required, because MessageTemplate reads its text at once. Optional
	 * elements that are absent give null templates.
	 */
	public Template(Element root) {
		_root = root;
		_subject = new MessageTemplate(root.getChild("subject"));
		_fromEmail = getTemplate("fromEmail");
		_fromUser = getTemplate("fromUser");
		_replyToEmail = getTemplate("replyToEmail");
		_replyToUser = getTemplate("replyToUser");
		setBody();
	}

	public String getId() {
		return _root.getAttributeValue("id");
	}

	public boolean isEnabled() {
		// Only the exact text "false" disables the template. A missing attribute, or "FALSE",
		// leaves it enabled.
		return !"false".equals(_root.getAttributeValue("enabled"));
	}

	public boolean hasFooter() {
		return _root.getChild("footer") != null;
	}

	/**
	 * Define o rodapé acrescentado ao body.
	 */
	public void setFooter(String footer) {
		// This changes the XML root as well. The body template is rebuilt, so replacements already
		// made on the old body are lost.
		_root.addContent(new Element("footer").setText(footer));
		setBody();
	}

	public MessageTemplate getSubjectTemplate() {
		return _subject;
	}

	public MessageTemplate getBodyTemplate() {
		return _body;
	}

	public MessageTemplate getFromEmailTemplate() {
		return _fromEmail;
	}

	public MessageTemplate getFromUserTemplate() {
		return _fromUser;
	}

	public MessageTemplate getReplyToEmailTemplate() {
		return _replyToEmail;
	}

	public MessageTemplate getReplyToUserTemplate() {
		return _replyToUser;
	}

	public boolean hasFromEmailTemplate() {
		return _fromEmail != null;
	}

	public boolean hasFromUserTemplate() {
		return _fromUser != null;
	}

	public boolean hasReplyToEmailTemplate() {
		return _replyToEmail != null;
	}

	public boolean hasReplyToUserTemplate() {
		return _replyToUser != null;
	}

	/**
	 * Os getters de texto fecham o respectivo template (com as tags substituídas até aqui), ou devolvem null.
	 */
	public String getFromEmail() {
		// Each call returns the text filled so far and returns that template to its original text.
		// Absent parts give null.
		return reset(_fromEmail);
	}

	public String getFromUser() {
		return reset(_fromUser);
	}

	public String getReplyToEmail() {
		return reset(_replyToEmail);
	}

	public String getReplyToUser() {
		return reset(_replyToUser);
	}

	private MessageTemplate getTemplate(String name) {
		Element element = _root.getChild(name);
		return element == null ? null : new MessageTemplate(element);
	}

	private void setBody() {
		String body = _root.getChildTextTrim("body");
		// The footer text is appended after the trimmed body.
		if (hasFooter()) {
			body += "\n\n" + _root.getChildTextTrim("footer");
		}
		// Wrapped in a new element so the body is read like the other parts.
		_body = new MessageTemplate(new Element("body").setText(body));
	}

	private static String reset(MessageTemplate template) {
		// null-safe, so the getters work for absent optional parts.
		return template == null ? null : template.reset();
	}
}
