/*
 * Orders entities alphabetically by description, placing a null description first.
 */
package pt.at.simplex130.util;

import java.util.Comparator;

public class EntidadeEnumComparator implements Comparator<EntidadeEnum>
{

    public int compare(EntidadeEnum arg0, EntidadeEnum arg1)
    {
        // Two null descriptions compare equal; a single null sorts before any non-null text.
        if (arg0.getDescricao() == null && arg1.getDescricao() == null)
        {
            return 0;
        }
        else if (arg0.getDescricao() == null)
        {
            return -1;
        }
        else if (arg1.getDescricao() == null)
        {
            return 1;
        }
        return arg0.getDescricao().compareTo(arg1.getDescricao());
    }

}
