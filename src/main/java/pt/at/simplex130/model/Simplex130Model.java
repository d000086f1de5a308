package pt.at.simplex130.model;

import pt.at.simplex130.model.rosto.RostoModel;
import pt.opensoft.taxclient.persistence.SchemaNamespace;

@SchemaNamespace("http://www.dgci.gov.pt/2013/Simplex130")
public class Simplex130Model extends Simplex130ModelBase
{

    /**
     * Obter anexo Rosto model
     * @return Anexo do tipo RostoModel
     */
    public RostoModel getRosto()
    {
        // The cast holds only while the anexo found for RostoModel.class is a RostoModel.
        return (RostoModel) getAnexo(RostoModel.class);
    }
}
