/*
 * Glazed Lists table format that maps quadro 02 invoice rows to table columns for display and
 * editing. getColumnCount reports nine columns. Column 0 falls to the null return in every switch,
 * while columns 1 to 8 map in order to number, date, issuer NIF, goods type, imported flag, VAT,
 * total and file. The goods type is converted between the Long code held on the row and a
 * BemServicoEnum constant.
 */
package pt.at.simplex130.model.rosto;

import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.WritableTableFormat;

import java.util.Comparator;

import pt.at.simplex130.util.BemServicoEnum;
import pt.opensoft.swing.handlers.FieldHandlerModel;
import pt.opensoft.util.Date;

public class Quadro02T1_LinhaAdapterFormatBase implements AdvancedTableFormat<Quadro02T1_Linha>, WritableTableFormat<Quadro02T1_Linha>
{
    public boolean isEditable(Quadro02T1_Linha baseObject, int columnIndex)
    {
        // initial is fixed at 1, so the else branch runs and every column of every row is
        // editable.
        int initial = 1;
        if(initial == 0)
        {
            return columnIndex == 0;
        }
        else
        {
            return true;
        }
    }

    public Object getColumnValue(Quadro02T1_Linha line, int columnIndex)
    {
        switch (columnIndex)
        {
            case 1:
                return line.getNumeroFatura();
            case 2:
                return line.getDataFatura();
            case 3:
                return line.getNifFatura();
            case 4:
                // The constant is looked up by the name "BS" plus the code, so code 12 gives BS12;
                // valueOf throws IllegalArgumentException when no constant has that name.
                return line != null && line.getCodigoBem() != null ? BemServicoEnum.valueOf("BS"+line.getCodigoBem()) : null;
            case 5:
                return line.getImportado();
            case 6:
                return line.getValorIVA();
            case 7:
                return line.getValorTotalFatura();
            case 8:
                return line.getFicheiro();
        }
        return null;
    }

    public Quadro02T1_Linha setColumnValue(Quadro02T1_Linha line, Object value, int columnIndex)
    {
        switch (columnIndex)
        {
            case 1:
                // Each cast throws ClassCastException if the value given for the column is of
                // another type.
                line.setNumeroFatura((String)value);
                return line;
            case 2:
                line.setDataFatura((Date)value);
                return line;
            case 3:
                line.setNifFatura((Long)value);
                return line;
            case 4:
                // Stores the constant's code, the reverse of the name lookup in getColumnValue; a
                // null value clears the code.
                line.setCodigoBem(value != null ? ((BemServicoEnum)value).getCodigo() : null);
                return line;
            case 5:
                line.setImportado((Boolean)value);
                return line;
            case 6:
                line.setValorIVA((Long)value);
                return line;
            case 7:
                line.setValorTotalFatura((Long)value);
                return line;
            case 8:
                line.setFicheiro((FieldHandlerModel)value);
                return line;
        }
        // For a column outside 1 to 8, the row is left unchanged and null is returned instead of
        // the row.
        return null;
    }

    public Class<?> getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
            case 1:
                return String.class;
            case 2:
                return Date.class;
            case 3:
                return Long.class;
            case 4:
                return Long.class;
            case 5:
                return Boolean.class;
            case 6:
                return Long.class;
            case 7:
                return Long.class;
            case 8:
                return FieldHandlerModel.class;
        }
        return null;
    }

    public Comparator getColumnComparator(int column)
    {
        // Returning null tells Glazed Lists that no column is sortable.
        return null;
    }

    public int getColumnCount()
    {
        // The count includes column 0, for which every method here returns null.
        return 9;
    }

    public String getColumnName(int column)
    {
        switch (column)
        {
            case 1:
                // Header texts are in Portuguese and appear as the table headers exactly as
                // written.
                return "Número";
            case 2:
                return "Data";
            case 3:
                return "Emitente (NIF)";
            case 4:
                return "Tipo";
            case 5:
                return "Importados";
            case 6:
                return "Valor do IVA";
            case 7:
                return "Valor Total";
            case 8:
                return "Ficheiro";
        }
        return null;
    }

}
