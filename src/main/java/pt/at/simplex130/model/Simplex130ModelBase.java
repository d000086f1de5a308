/*
 * Declaration model whose hash code depends only on its Rosto annex, combining a seed of 23 with
 * that annex's hash through HashCodeUtil.
 */
package pt.at.simplex130.model;

import pt.at.simplex130.model.rosto.RostoModel;
import pt.opensoft.taxclient.model.DeclaracaoModel;
import pt.opensoft.taxclient.util.HashCodeUtil;

public class Simplex130ModelBase extends DeclaracaoModel
{

    public Simplex130ModelBase()
    {
        super();
    }

    @Override
    public int hashCode()
    {
        int result = 23;
        result = HashCodeUtil.hash(result, getAnexo(RostoModel.class));
        return result;
    }
}
