package pt.opensoft.msg;

import java.util.Iterator;
import java.util.List;

import pt.opensoft.field.Record;
import pt.opensoft.util.DateTime;

/**
 * Uma mensagem: um conjunto de valores com nome (os campos de um pedido ou de uma resposta).
 */
public abstract class Message extends Record {

	private static final long serialVersionUID = 1L;

	/**
	 * Cria uma mensagem.
	 * @param name Nome da mensagem.
	 */
	public Message(String name) {
		super(name);
	}

	/**
	 * Devolve um valor booleano.
	 * @param name Nome do campo.
	 * @param defaultValue Valor a devolver se o campo não existir.
	 * @param trueValue O texto que significa verdadeiro (por exemplo "on" das check boxes).
	 * @return Se o valor é igual (ignorando maiúsculas) a <code>trueValue</code>.
	 */
	public boolean getBooleanValue(String name, boolean defaultValue, String trueValue) {
		// A missing field gives defaultValue. A present value is trimmed, so " ON " with "on" is
		// true. Any other text, including "", gives false, not the default.
		String value = getString(name);
		if (value == null) {
			return defaultValue;
		}
		return value.trim().equalsIgnoreCase(trueValue);
	}

	/**
	 * Devolve uma data no formato "yyyy-MM-dd".
	 * @param name Nome do campo.
	 * @param defaultValue Valor a devolver se o campo não existir.
	 * @return A data.
	 * @throws pt.opensoft.util.InvalidDate Se o valor não for uma data nesse formato.
	 */
	public DateTime getDate(String name, DateTime defaultValue) {
		return getDate(name, defaultValue, DateTime.DATE_FORMAT);
	}

	/**
	 * Devolve uma data.
	 * @param name Nome do campo.
	 * @param defaultValue Valor a devolver se o campo não existir.
	 * @param format Formato em que a data está escrita.
	 * @return A data.
	 * @throws pt.opensoft.util.InvalidDate Se o valor não for uma data nesse formato.
	 */
	public DateTime getDate(String name, DateTime defaultValue, String format) {
		Object value = getValue(name);
		if (value == null) {
			return defaultValue;
		}
		// A stored Date is used as is; only text values are parsed with the format.
		if (value instanceof java.util.Date) {
			return new DateTime((java.util.Date) value, format, false);
		}
		// Text is trimmed first, so surrounding spaces do not break parsing.
		return new DateTime(value.toString().trim(), format, false);
	}

	/**
	 * @return O nome da mensagem seguido dos pares nome=valor.
	 */
	public String toString() {
		// String.valueOf, so a null name prints "null".
		StringBuffer buffer = new StringBuffer(String.valueOf(getName())).append(" [");
		List names = getNames();
		// A null name list prints just the name and "[]". A null value prints as "null", for
		// example "x [a=1, b=null]".
		if (names != null) {
			for (Iterator i = names.iterator(); i.hasNext();) {
				String name = String.valueOf(i.next());
				buffer.append(name).append('=').append(getValue(name));
				if (i.hasNext()) {
					buffer.append(", ");
				}
			}
		}
		return buffer.append(']').toString();
	}
}
