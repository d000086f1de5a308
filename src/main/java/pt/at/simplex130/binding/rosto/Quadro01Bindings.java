/*
 * Keeps the entity-type combo box of the Quadro01 panel and the Quadro01 model in step, adding two
 * listeners on top of the inherited base bindings. doBindings runs the base bindings first and
 * then doExtraBindings, which registers one item listener and one property-change listener on the
 * combo. Both listeners copy the selected item's code into the model and then decide visibility.
 * Type D shows the funcionario fields, type A shows the consignacao fields, and any hidden group
 * has its model value set to null. The listeners are held in static fields, so one pair exists per
 * class at a time.
 */
package pt.at.simplex130.binding.rosto;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import pt.at.simplex130.catalogs.Cat_Tipo_Entidade;
import pt.at.simplex130.model.rosto.Quadro01;
import pt.at.simplex130.ui.rosto.Quadro01PanelExtension;
import pt.at.simplex130.util.EntidadeEnum;
import pt.at.simplex130.util.ValidatorUtil;

public class Quadro01Bindings extends Quadro01BindingsBase {

    /**
     * Kept static so the next doExtraBindings call can find and remove the previous listener
     * before registering a new one.
     */
    private static TipoEntidadeSelectionListener tipoEntidadeSelectionListener;
    private static TipoEntidadePropertyListener tipoEntidadePropertyListener;

    public static void doBindings(Quadro01 model, Quadro01PanelExtension panel) {
        Quadro01BindingsBase.doBindings(model, panel);
        doExtraBindings(panel, model);
    }

    /**
     * Does nothing for a null model, so no listener is attached when no Quadro01 is bound.
     * Removing the earlier listener from the combo before adding the new one keeps repeated calls
     * on the same panel from stacking listeners that write to an older model.
     */
    public static void doExtraBindings(Quadro01PanelExtension panel, Quadro01 model) {
        if (model == null) {
            return;
        }
        //ComboBox listener, neste caso o tipo de entidade associada.
        if (tipoEntidadeSelectionListener == null) {
            tipoEntidadeSelectionListener = new TipoEntidadeSelectionListener(panel, model);
        } else {
            panel.getTipoEntidade().removeItemListener(tipoEntidadeSelectionListener);
            tipoEntidadeSelectionListener = new TipoEntidadeSelectionListener(panel, model);
        }
        panel.getTipoEntidade().addItemListener(tipoEntidadeSelectionListener);

        //biding property (ao alterar o model)
        if (tipoEntidadePropertyListener == null) {
            tipoEntidadePropertyListener = new TipoEntidadePropertyListener(panel, model);
        } else {
            panel.getTipoEntidade().removePropertyChangeListener(tipoEntidadePropertyListener);
            tipoEntidadePropertyListener = new TipoEntidadePropertyListener(panel, model);
        }
        panel.getTipoEntidade().addPropertyChangeListener(tipoEntidadePropertyListener);
    }

    private static class TipoEntidadePropertyListener implements PropertyChangeListener {

        Quadro01PanelExtension panel;
        Quadro01 model;

        public TipoEntidadePropertyListener(Quadro01PanelExtension panel, Quadro01 model) {
            this.panel = panel;
            this.model = model;
        }

        @Override
        @SuppressWarnings("synthetic-access")
        public void propertyChange(PropertyChangeEvent event) {
            // Reacts to any property change with a non-null new value, but reads the combo's
            // current selection rather than the event value. A null selection leaves the model
            // untouched.
            if (event.getNewValue() != null) {
                final Cat_Tipo_Entidade tipo_entidade = (Cat_Tipo_Entidade) panel.getTipoEntidade().getSelectedItem();
                if (tipo_entidade == null) {
                    return;
                }
                model.setTipoEntidade(tipo_entidade.getCodigo());

                if (ValidatorUtil.isTipo(model.getTipoEntidade(), EntidadeEnum.D)) {
                    panel.setFuncionarioFieldsVisible(true);
                } else {
                    // Clearing the NIF when its fields are hidden keeps a value the user can no
                    // longer see or edit out of the model; the same holds for the consignacao
                    // value below.
                    model.setNifFuncionario(null);
                    panel.setFuncionarioFieldsVisible(false);
                }
                if (ValidatorUtil.isTipo(model.getTipoEntidade(), EntidadeEnum.A)) {
                    panel.setConsignacaoFieldsVisible(true);
                } else {
                    model.setBeneficioConsignacao(null);
                    panel.setConsignacaoFieldsVisible(false);
                }
            }
        }
    }

    private static class TipoEntidadeSelectionListener implements ItemListener {

        Quadro01PanelExtension panel;
        Quadro01 model;

        public TipoEntidadeSelectionListener(Quadro01PanelExtension panel, Quadro01 model) {
            this.panel = panel;
            this.model = model;
        }


        //Combobox: Tipo de Entidade. Garantir visibilidade dos campos de acordo com o seu valor.
        //Bindings para o modelo.
        @Override
        public void itemStateChanged(ItemEvent event) {
            // Only SELECTED events are handled. Swing also sends a DESELECTED event for the
            // previous item on each change, and ignoring it means the model is written once per
            // change.
            if (event.getStateChange() == ItemEvent.SELECTED) {
                final Cat_Tipo_Entidade tipo_entidade = (Cat_Tipo_Entidade) panel.getTipoEntidade().getSelectedItem();

                if (tipo_entidade == null) {
                    return;
                }

                model.setTipoEntidade(tipo_entidade.getCodigo());

                if (ValidatorUtil.isTipo(model.getTipoEntidade(), EntidadeEnum.D)) {
                    panel.setFuncionarioFieldsVisible(true);
                } else {
                    model.setNifFuncionario(null);
                    panel.setFuncionarioFieldsVisible(false);
                }
                if (ValidatorUtil.isTipo(model.getTipoEntidade(), EntidadeEnum.A)) {
                    panel.setConsignacaoFieldsVisible(true);
                } else {
                    model.setBeneficioConsignacao(null);
                    panel.setConsignacaoFieldsVisible(false);
                }
            }
        }
    }
}
