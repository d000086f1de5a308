package pt.opensoft.mail;

import org.jdom.Element;

/**
 * Texto com tags da forma ${TAG}$, lido do conteúdo de um elemento XML (sem os espaços à volta).
 * replace() substitui uma tag pelo valor; reset() devolve o texto obtido e repõe o texto original, para o
 * template poder ser usado outra vez.
 */
public class MessageTemplate {

	protected String _text;
	protected String _current;

	public MessageTemplate(Element element) {
		// JDOM getTextTrim also collapses inner runs of whitespace to one space, so line breaks in
		// the XML text are not kept.
		_text = element.getTextTrim();
		_current = _text;
	}

	/**
	 * Substitui todas as ocorrências da tag (por exemplo "${DATE}$") pelo valor.
	 */
	public MessageTemplate replace(String tag, Object value) {
		// Plain text replacement, not a regex. A null value writes "null". Replacements add up
		// until reset.
		_current = _current.replace(tag, String.valueOf(value));
		return this;
	}

	/**
	 * @return o texto com as tags substituídas até aqui; o template volta ao texto original
	 */
	public String reset() {
		String text = _current;
		// _text is never changed, so the same template can be filled again.
		_current = _text;
		return text;
	}
}
