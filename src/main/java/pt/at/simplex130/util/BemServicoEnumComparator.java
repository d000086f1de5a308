/*
 * Orders entries by numeric code ascending, so BS101 comes before BS301.
 */
package pt.at.simplex130.util;

import java.util.Comparator;

public class BemServicoEnumComparator implements Comparator<BemServicoEnum>
{

    public int compare(BemServicoEnum arg0, BemServicoEnum arg1)
    {
        return new Long(arg0.getCodigo()).compareTo(new Long(arg1.getCodigo()));
    }

}
