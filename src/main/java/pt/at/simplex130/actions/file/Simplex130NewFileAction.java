/*
 * Supplies the model for a new declaration file by overriding the inherited hook to return what
 * DeclaracaoModelInitializer.init builds.
 */
package pt.at.simplex130.actions.file;

import pt.at.simplex130.util.DeclaracaoModelInitializer;
import pt.opensoft.taxclient.actions.file.TaxClientRevampedNewFileAction;
import pt.opensoft.taxclient.model.DeclaracaoModel;

public class Simplex130NewFileAction extends TaxClientRevampedNewFileAction {

    @Override
    protected DeclaracaoModel inicializaDeclarationModel() {
        return DeclaracaoModelInitializer.init();
    }

}
