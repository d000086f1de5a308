package pt.opensoft.swing.binding;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.beans.PropertyAdapter;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;

/**
 * Liga a propriedade "value" de um componente (JMoneyTextField, JNIFTextField, JEditableComboBox) a uma
 * propriedade de um bean.
 */
public class BindingsProxy {

	/**
	 * @param readOnly se o valor só passa do bean para o componente (campos calculados); senão passa nos dois
	 *        sentidos
	 */
	public static void bind(JComponent component, BeanAdapter<?> beanAdapter, String propertyName, boolean readOnly) {
		ValueModel valueModel = beanAdapter.getValueModel(propertyName);
		if (!readOnly) {
			// updateProperty2 copies the bean value into the component once, at binding time. From
			// then on the connector keeps both sides in step.
			PropertyConnector.connect(valueModel, "value", component, "value").updateProperty2();
			return;
		}
		// Read-only: the component gets the current value and then every bean change. Edits made
		// in the component never reach the bean.
		final PropertyAdapter<JComponent> componentValue = new PropertyAdapter<JComponent>(component, "value");
		componentValue.setValue(valueModel.getValue());
		valueModel.addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				componentValue.setValue(event.getNewValue());
			}
		});
	}
}
