/*
 * Gives typed access to the rosto's two quadros. Each getter looks up the quadro stored under its
 * class's simple name and casts it to that class.
 */
package pt.at.simplex130.model.rosto;

import pt.opensoft.taxclient.model.FormKey;
import pt.opensoft.taxclient.model.annotations.Max;
import pt.opensoft.taxclient.model.annotations.Min;

@Min(1)
@Max(1)
public class RostoModel extends RostoModelBase {

    public RostoModel(FormKey key, boolean addQuadrosToModel) {
        super(key, addQuadrosToModel);
    }

    public Quadro01 getQuadro01() {
        return (Quadro01) getQuadro(Quadro01.class.getSimpleName());
    }

    public Quadro02 getQuadro02() {
        return (Quadro02) getQuadro(Quadro02.class.getSimpleName());
    }
}
