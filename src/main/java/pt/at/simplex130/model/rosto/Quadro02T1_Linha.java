/*
 * Row of the quadro 02 invoice table. Its constructors pass straight to the base class, and its
 * static helpers build the dotted link for a whole row or for a single cell.
 */
package pt.at.simplex130.model.rosto;

import pt.opensoft.swing.handlers.FieldHandlerModel;
import pt.opensoft.util.Date;

public class Quadro02T1_Linha extends Quadro02T1_LinhaBase
{
    public static String generateLink(int index) {
        return generateLink(index, null);
    }

    public static String generateLink(int index, Quadro02T1_LinhaBase.Property column) {
        StringBuilder builder = new StringBuilder();
        builder.append(Quadro02Base.QUADRO02T1_LINK);
        builder.append(".l");
        // Links number rows from 1, so index 0 gives "aRosto.qQuadro02.tquadro02T1.l1", and with a
        // column whose getIndex returns 3 the link ends "l1.c3".
        builder.append(index + 1);
        if(column != null) {
            builder.append(".c");
            builder.append(column.getIndex());
        }
        return builder.toString();
    }

    public Quadro02T1_Linha()
    {
        super();
    }

    public Quadro02T1_Linha(String numeroFatura, Date dataFatura, Long nifFatura, Long codigoBem, Boolean importado, Long valorIVA, Long valorTotalFatura, FieldHandlerModel ficheiro)
    {
        super(numeroFatura, dataFatura, nifFatura, codigoBem, importado, valorIVA, valorTotalFatura, ficheiro);
    }
}
