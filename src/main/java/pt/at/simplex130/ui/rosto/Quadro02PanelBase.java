/*
 * Binds the base panel to a Quadro02 model. The constructor builds the UI through super(), then
 * hands the model to the abstract setModel. The overridden hooks add or remove entries in the
 * model's Quadro02T1 list only while the session is editable.
 */
package pt.at.simplex130.ui.rosto;

import java.awt.event.ActionEvent;

import pt.at.simplex130.model.rosto.Quadro02;
import pt.at.simplex130.model.rosto.Quadro02T1_Linha;
import pt.opensoft.taxclient.ui.IBindablePanel;
import pt.opensoft.taxclient.util.Session;

/**
 * Classe que representa o painel Quadro02
 * 
 */
public abstract class Quadro02PanelBase extends Quadro02Panel implements IBindablePanel<Quadro02>
{
    private static final long serialVersionUID = 1L;

    protected Quadro02 model;

    public Quadro02PanelBase(Quadro02 model, boolean skipBinding)
    {
        super();
        // Runs after super(), so the table and fields already exist when the subclass binds the
        // model.
        this.setModel(model, skipBinding);
    }

    public abstract void setModel(Quadro02 model, boolean skipBinding);

    public Quadro02 getModel()
    {
        return model;
    }

    @Override
    protected void addLineQuadro02T1_LinhaActionPerformed(ActionEvent e)
    {
        if ((Boolean) Session.isEditable().getValue())
        {
            model.getQuadro02T1().add(new Quadro02T1_Linha());
        }
    }

    @Override
    protected void removeLineQuadro02T1_LinhaActionPerformed(ActionEvent e)
    {
        if ((Boolean) Session.isEditable().getValue())
        {
            // Uses the selected row, or the last row if nothing is selected. Example: no selection
            // and 3 rows removes index 2; an empty table gives -1 and removes nothing.
            int selectedRow = quadro02T1.getSelectedRow() != -1 ? quadro02T1.getSelectedRow() : quadro02T1.getRowCount() - 1;
            if (selectedRow != -1)
            {
                model.getQuadro02T1().remove(selectedRow);
            }
        }
    }
}
