/*
 * Binds the fields of a Quadro01 model to the widgets of its panel through one shared static
 * BeanAdapter, and remembers which panel was bound last. doBindings drops the old adapter's bean
 * when given a null model, or when the same panel gets a different model. It then builds a new
 * adapter, wires each widget to its property and finishes by applying the session's editable
 * state. doBindingsForEnabled can also be called alone to refresh that state.
 */
package pt.at.simplex130.binding.rosto;

import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.BeanAdapter;

import pt.at.simplex130.model.rosto.Quadro01;
import pt.at.simplex130.ui.rosto.Quadro01PanelExtension;
import pt.opensoft.swing.binding.BindingsProxy;
import pt.opensoft.taxclient.gui.CatalogManager;
import pt.opensoft.taxclient.util.Session;

public class Quadro01BindingsBase {

    /**
     * Shared by every call; stays null until the first non-null model is bound, which is why the
     * null-model branch checks it first.
     */
    protected static BeanAdapter<Quadro01> beanModel = null;
    protected static Quadro01PanelExtension panelExtension = null;

    public static void doBindings(Quadro01 model, Quadro01PanelExtension panel) {
        if (model == null) {
            if (beanModel == null) {
                return;
            }
            beanModel.release();
            beanModel.setBean(null);
            return;
        }

        // Rebinding the same panel to another model releases the previous adapter first, so the
        // old bean stops receiving edits from this panel.
        if (panel == panelExtension && beanModel.getBean() != model) {
            beanModel.release();
            beanModel.setBean(null);
        }

        // A fresh adapter per call; the true flag makes it observe the bean's property changes, so
        // the widgets follow updates made in the model.
        beanModel = new BeanAdapter<Quadro01>(model, true);
        panelExtension = panel;

        //nifEntidade
        BindingsProxy.bind(panel.getNifEntidade(), beanModel, Quadro01.NIFENTIDADE, false);

        //tipoEntidade
        panel.getTipoEntidade().setModel(CatalogManager.getInstance().getCatalogListModel("Cat_Tipo_Entidade"));
        // The combo gets its catalog list model before the binding, so the bound value can be
        // matched against the catalog entries.
        BindingsProxy.bind(panel.getTipoEntidade(), beanModel, Quadro01.TIPOENTIDADE, false);

        //nifFuncionario
        BindingsProxy.bind(panel.getNifFuncionario(), beanModel, Quadro01.NIFFUNCIONARIO, false);

        //beneficioConsignacao
        Bindings.bind(panel.getBeneficioConsignacaoOP1(), beanModel.getValueModel(Quadro01.BENEFICIOCONSIGNACAO),
                Quadro01.BENEFICIOCONSIGNACAOOP1_VALUE);
        // Both options share the one property's value model; each button shows selected when the
        // property equals its own constant, and choosing it writes that constant.
        Bindings.bind(panel.getBeneficioConsignacaoOP2(), beanModel.getValueModel(Quadro01.BENEFICIOCONSIGNACAO),
                Quadro01.BENEFICIOCONSIGNACAOOP2_VALUE);

        // Runs after every binding, so a newly bound panel always reflects the current session's
        // editable flag.
        doBindingsForEnabled(panel);
    }

    public static void doBindingsForEnabled(Quadro01PanelExtension panel) {
        boolean editable = Session.isEditable().booleanValue();
        panel.getNifEntidade().setEnabled(editable);
        panel.getTipoEntidade().setEnabled(editable);
        panel.getNifFuncionario().setEnabled(editable);
        panel.getBeneficioConsignacaoOP1().setEnabled(editable);
        panel.getBeneficioConsignacaoOP2().setEnabled(editable);
    }
}
