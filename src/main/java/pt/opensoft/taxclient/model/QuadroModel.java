package pt.opensoft.taxclient.model;

import com.jgoodies.binding.beans.Model;

/**
 * Um quadro de um anexo: um bean cujas propriedades avisam as alterações.
 */
public class QuadroModel extends Model {

    private static final long serialVersionUID = 1L;

    public QuadroModel() {
        super();
    }
}
