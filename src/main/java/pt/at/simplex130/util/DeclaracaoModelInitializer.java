package pt.at.simplex130.util;

import pt.at.simplex130.model.Simplex130Model;
import pt.at.simplex130.model.rosto.RostoModel;
import pt.opensoft.taxclient.model.FormKey;

public class DeclaracaoModelInitializer
{
    /**
     * Cria um novo modelo da declaracao com o anexo Rosto.
     */
    public static Simplex130Model init()
    {
        Simplex130Model model = new Simplex130Model();
        // Every new declaration starts with the Rosto annex already added, keyed by its class.
        RostoModel umAnexoModel = new RostoModel(new FormKey(RostoModel.class), true);
        model.addAnexo(umAnexoModel);

        return model;
    }
}
