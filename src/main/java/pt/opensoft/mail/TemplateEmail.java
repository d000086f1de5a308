package pt.opensoft.mail;

import java.util.Iterator;
import java.util.Map;

import javax.mail.MessagingException;

import pt.opensoft.util.StringUtil;

/**
 * Representa um e-mail construído a partir de um template.
 */
public class TemplateEmail extends SimpleEmail {

	/**
	 * Once set, setMsg, addReplyTo, setSubject and setFrom on this object throw, and send() reads
	 * sender, subject and body from it, so send() needs setTemplate to have been called first.
	 */
	protected Template _template;

	/**
	 * Maps tag to value. Keys are cast to String when sending. When it is null, no tags are
	 * replaced.
	 */
	protected Map _context;

	/**
	 * Instancia o e-mail.
	 * 
	 */
	public TemplateEmail() {
		super();
	}

	/**
	 * Instancia o e-mail com o servidor indicado.
	 * 
	 * @param hostName Nome do servidor de email.
	 */
	public TemplateEmail(String hostName) {
		super(hostName);
	}

	/**
	 * Define o template do e-mail. No envio, as tags do template são substituídas pelo conjunto de valores
	 * associados a cada uma das tags no mapa de contexto:
	 * (key="tag1", value="value1"), (key="tag2", value="value2")...
	 * 
	 * @param template The template.
	 * @return <code>Email</code>
	 */
	public Email setTemplate(Template template) {
		_template = template;

		return this;
	}

	/**
	 * Define o mapa contendo a informação necessária à substituição das tags associadas ao template do
	 * email, pelos respectivos valores.
	 * 
	 * @param context {@link Map}
	 * @return <code>Email</code>
	 */
	public Email setContext(Map context) {
		_context = context;

		return this;

	}

	/**
	 * Direct calls are allowed only before setTemplate, because the template then supplies the
	 * body. send() calls super.setMsg itself, so it skips this guard.
	 */
	public Email setMsg(String msg) throws MessagingException {
		if (_template == null) {
			return super.setMsg(msg);
		}
		else {
			throw new RuntimeException("invalid call to setMsg() after calling setTemplate()");
		}
	}

	/**
	 * Same rule as setMsg: after setTemplate, reply-to comes from the template only.
	 */
	public Email addReplyTo(String email, String name) throws MessagingException {
		if (_template == null) {
			return super.addReplyTo(email, name);
		}
		else {
			throw new RuntimeException("invalid call to addReplyTo() after calling setTemplate()");
		}
	}

	/**
	 * Same rule as setMsg: after setTemplate, the subject is built from the template.
	 */
	public Email setSubject(String aSubject) throws MessagingException {
		if (_template == null) {
			return super.setSubject(aSubject);
		}
		else {
			throw new RuntimeException("invalid call to setSubject() after calling setTemplate()");
		}
	}

	/**
	 * Same rule as setMsg: after setTemplate, the sender comes from the template.
	 */
	public Email setFrom(String email, String name) throws MessagingException {
		if (_template == null) {
			return super.setFrom(email, name);
		}
		else {
			throw new RuntimeException("invalid call to setFrom() after calling setTemplate()");
		}
	}

	/**
	 * Envia o e-mail.
	 * @throws MessagingException Caso tenha ocorrido problemas com a rede.
	 */

	public void send() throws MessagingException {

		//setFrom
		super.setFrom(_template.getFromEmail(), _template.getFromUser());

		// setReplyTo
		if (!StringUtil.isEmpty(_template.getReplyToEmail())) {
			// A reply-to is added only when the template has an email. A reply-to name with no
			// email is rejected below, and no reply-to at all is accepted.
			super.addReplyTo(_template.getReplyToEmail(), _template.getReplyToUser());
		}
		else if (!StringUtil.isEmpty(_template.getReplyToUser())) {
			throw new RuntimeException("Missing replyTo-email");
		}

		// setMsg -> avança-se para template com contexto "match one-for-one"
		if (_context != null) {
			// Every context key is replaced in both body and subject. The value goes in exactly as
			// stored in the map.
			Iterator iterator = _context.keySet().iterator();
			String tag;
			while (iterator.hasNext()) {
				tag = (String) iterator.next();

				// no body
				_template.getBodyTemplate().replace(tag, _context.get(tag));

				//no subject
				_template.getSubjectTemplate().replace(tag, _context.get(tag));

			}
		}

		//fecho o subject
		String subject = _template.getSubjectTemplate().reset();
		// substituo-o ao subject default
		super.setSubject(subject);

		//fecho o body
		String body = _template.getBodyTemplate().reset();
		// substituo-o ao body default
		super.setMsg(body);

		// Sending comes last, so subject and body already hold the substituted template text.
		super.send();
	}

	/**
	 * Unlike send(), this also applies the context to the from and reply-to templates when they
	 * exist. It sets subject, body, sender and reply-to only after the substitution loop.
	 */
	public void sendWithFullContext() throws MessagingException {

		// setMsg -> avança-se para template com contexto "match one-for-one"
		if (_context != null) {

			Iterator iterator = _context.keySet().iterator();
			String tag;

			while (iterator.hasNext()) {
				tag = (String) iterator.next();

				// no body
				_template.getBodyTemplate().replace(tag, _context.get(tag));

				//no subject
				_template.getSubjectTemplate().replace(tag, _context.get(tag));

				// Each optional template is touched only if the template reports having it, so
				// absent ones are skipped.
				if (_template.hasFromEmailTemplate()) {
					_template.getFromEmailTemplate().replace(tag, _context.get(tag));
				}
				if (_template.hasFromUserTemplate()) {
					_template.getFromUserTemplate().replace(tag, _context.get(tag));
				}
				if (_template.hasReplyToEmailTemplate()) {
					_template.getReplyToEmailTemplate().replace(tag, _context.get(tag));
				}
				if (_template.hasReplyToUserTemplate()) {
					_template.getReplyToUserTemplate().replace(tag, _context.get(tag));
				}
			}
		}

		//fecho o subject
		String subject = _template.getSubjectTemplate().reset();
		// substituo-o ao subject default
		super.setSubject(subject);

		//fecho o body
		String body = _template.getBodyTemplate().reset();
		// substituo-o ao body default
		super.setMsg(body);

		//fecho o fromEmail
		String fromEmail = _template.getFromEmail();

		//fecho o fromUser
		String fromUser = _template.getFromUser();

		//fecho o from
		super.setFrom(fromEmail, fromUser);

		//fecho o replyToEmail
		String replyToEmail = _template.getReplyToEmail();

		//fecho o replyToUser
		String replyToUser = null;
		// With no reply-to name template, the name stays null and addReplyTo gets a null name.
		if (_template.getReplyToUserTemplate() != null) {
			replyToUser = _template.getReplyToUserTemplate().reset();
		}

		// setReplyTo
		if (!StringUtil.isEmpty(replyToEmail)) {
			// Same rule as send(): a reply-to email is needed, and a name alone is an error.
			super.addReplyTo(replyToEmail, replyToUser);
		}
		else if (!StringUtil.isEmpty(replyToUser)) {
			throw new RuntimeException("Missing replyTo-email");
		}

		super.send();
	}

}
