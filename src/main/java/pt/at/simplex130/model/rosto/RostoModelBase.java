/*
 * Builds the rosto annex model under the given key and, when addQuadrosToModel is true, registers
 * a new Quadro01 and a new Quadro02. hashCode folds in whatever is stored under those two class
 * names, seeded with 23.
 */
package pt.at.simplex130.model.rosto;

import pt.opensoft.taxclient.model.AnexoModel;
import pt.opensoft.taxclient.model.FormKey;
import pt.opensoft.taxclient.model.annotations.Max;
import pt.opensoft.taxclient.model.annotations.Min;
import pt.opensoft.taxclient.util.HashCodeUtil;

@Min(1)
@Max(1)
public class RostoModelBase extends AnexoModel {
    public static final String ROSTO_LINK = "aRosto";

    public RostoModelBase(FormKey key, boolean addQuadrosToModel) {
        super(key);

        if (addQuadrosToModel) {
            addQuadro(new Quadro01());
            addQuadro(new Quadro02());
        }
    }

    @Override
    public int hashCode() {
        int result = 23;
        result = HashCodeUtil.hash(result, getQuadro(Quadro01.class.getSimpleName()));
        result = HashCodeUtil.hash(result, getQuadro(Quadro02.class.getSimpleName()));

        return result;
    }
}
