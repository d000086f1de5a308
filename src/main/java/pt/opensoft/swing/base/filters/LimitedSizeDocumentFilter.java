/*
 * Caps a document at maxSize characters by cutting incoming text; inserts go through replace, so
 * one check covers both paths.
 */
package pt.opensoft.swing.base.filters;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Não deixa o texto de um documento passar de um tamanho máximo: o que excede é cortado.
 */
public class LimitedSizeDocumentFilter extends DocumentFilter {

	private final int maxSize;

	public LimitedSizeDocumentFilter(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException {
		replace(fb, offset, 0, text, attrs);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException {
		// Room leaves out the span being replaced: with maxSize 9, a document of 7 and 2
		// characters replaced, room is 4, so "123456" becomes "1234"; Math.max keeps a negative
		// room away from substring.
		int room = maxSize - (fb.getDocument().getLength() - length);
		if (text != null && text.length() > room) {
			text = text.substring(0, Math.max(0, room));
		}
		super.replace(fb, offset, length, text, attrs);
	}
}
