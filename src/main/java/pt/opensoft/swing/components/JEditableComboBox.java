package pt.opensoft.swing.components;

import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

import pt.opensoft.swing.model.catalogs.ICatalogItem;

/**
 * Lista de escolha dos itens de um catálogo (ICatalogItem). A propriedade "value" é o valor do item escolhido.
 * <p>
 * Os PropertyChangeListener registados sem nome de propriedade, fora da instalação do look and feel, só recebem as
 * alterações de "value": quem a observa recebe sempre o valor do item.
 */
public class JEditableComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	public static final String VALUE = "value";

	/**
	 * True only while updateUI runs, so the look and feel's own listeners still receive every
	 * property change.
	 */
	private boolean installingUI;

	private Object lastValue;

	/**
	 * @return o valor do item escolhido, ou null
	 */
	public Object getValue() {
		Object item = getSelectedItem();
		return item instanceof ICatalogItem ? ((ICatalogItem) item).getValue() : null;
	}

	/**
	 * Escolhe o item com este valor, ou nenhum se não houver.
	 */
	public void setValue(Object value) {
		for (int i = 0; i < getItemCount(); i++) {
			Object item = getItemAt(i);
			// A null value and items that are not ICatalogItem never match. In that case the
			// selection is cleared with index -1.
			if (value != null && item instanceof ICatalogItem && value.equals(((ICatalogItem) item).getValue())) {
				setSelectedIndex(i);
				return;
			}
		}
		setSelectedIndex(-1);
	}

	@Override
	protected void selectedItemChanged() {
		super.selectedItemChanged();
		Object value = getValue();
		// No event is fired when the old and new values are equal and not null, so choosing
		// another item with the same value notifies nobody.
		firePropertyChange(VALUE, lastValue, value);
		lastValue = value;
	}

	@Override
	public void updateUI() {
		installingUI = true;
		try {
			super.updateUI();
		} finally {
			installingUI = false;
		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (installingUI) {
			super.addPropertyChangeListener(listener);
		} else {
			super.addPropertyChangeListener(VALUE, listener);
		}
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// Removed from both lists, because the listener was registered either without a name or
		// under "value".
		super.removePropertyChangeListener(listener);
		super.removePropertyChangeListener(VALUE, listener);
	}
}
