/*
 * Shows search results in a single-selection table whose model is a GlazedLists EventTableModel
 * over the given EventList, seen through SearchResultsTableFormat, which appends one column after
 * the caller's columns. That column's value is the row object itself: ButtonCellRenderer paints it
 * as a button, and once editing starts ButtonCellEditor builds a live button whose action hands
 * the row object to SelectRowAction.selectedRow and stops editing. The model must be set before
 * initTableLayoutSettings, which looks up the extra column among the columns the model created.
 * Any change to the list triggers a repaint.
 */
package pt.opensoft.swing.table;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.impl.sort.ComparableComparator;
import ca.odell.glazedlists.swing.EventTableModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Comparator;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import pt.opensoft.swing.EnhancedAction;
import pt.opensoft.swing.components.SimpleButton;
import pt.opensoft.util.StringUtil;

/**
 * SearchResultsTable is a table to display results on search
 * It will have a button on the last column to perform a "select/click" each row.
 */
public class SearchResultsTable extends AlternateRowTable {

    protected static final String DEFAULT_BUTTON_TEXT = "Consultar";

    /**
     * Shared by every instance; gives cells without focus a one-pixel empty inset.
     */
    protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    /**
     * Label for both the painted and the live button; never null after construction, falling back
     * to DEFAULT_BUTTON_TEXT.
     */
    protected String  _buttonText;

    /**
     * Creates the AlternateRowTable using GlazedList model.
     * @param rowList     the model
     * @param tableFormat the TableFormat
     * @param action      the action run when a row's button is pressed
     */
    public SearchResultsTable(EventList rowList, TableFormat tableFormat, SelectRowAction action) {
        this(rowList, tableFormat, action, DEFAULT_BUTTON_TEXT);
    }

    public SearchResultsTable(EventList rowList, TableFormat tableFormat, SelectRowAction action, String buttonText) {
        super(tableFormat);

        _buttonText = buttonText;
        if (_buttonText == null) {
            _buttonText = DEFAULT_BUTTON_TEXT;
        }

        // Wrapping the format adds the button column: with a three-column format the model has
        // columns 0 to 3, and index 3 carries the row object.
        EventTableModel tableModel = new EventTableModel(rowList, new SearchResultsTableFormat(tableFormat));
        setModel(tableModel);

        initTableListeners(rowList);
        // Must run after setModel, since getColumn(lastColumnIdx) fails if the column for the
        // extra index does not exist yet.
        initTableLayoutSettings(action);
    }

    protected void initTableListeners(EventList qu_rows) {
        qu_rows.addListEventListener(new ListEventListener() {
            public void listChanged(ListEvent listchanges) {
                // Repaints on every list change, whatever its kind.
                repaint();
            }
        });
    }

    protected void initTableLayoutSettings(SelectRowAction action) {
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Lets a keystroke move focus into the editor component, here the live button.
        setSurrendersFocusOnKeystroke(true);

        setRowHeight(28);
        setIntercellSpacing(new Dimension(1,1));

        // Set the Button render and its editor
        int lastColumnIdx = tableFormat.getColumnCount();
        // tableFormat is the caller's unwrapped format, so its column count is exactly the index
        // of the appended button column.
        getColumnModel().getColumn(lastColumnIdx).setCellRenderer(new ButtonCellRenderer());
        // Only this column gets an editor, which is what SearchResultsTableFormat.isEditable
        // checks, so it is the only editable column.
        getColumnModel().getColumn(lastColumnIdx).setCellEditor(new ButtonCellEditor(action));

        setDragEnabled(false);

        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        getTableHeader().setResizingAllowed(false);
        // With reordering off, view and model column indices stay equal; isEditable and the fixed
        // button index rely on that.
        getTableHeader().setReorderingAllowed(false);

        // Adjust the columns widths according to the TableFormat
        TableUtil.adjustColumnWidths(this, tableFormat.getColumnsMinWidth());
    }

    /**
     * Linear search for the first column whose name equals the given one; returns -1 for an empty
     * name, a null format or no match. "Name" in [Id, Name] gives 1.
     */
    protected int findColumn(String name, TableFormat tableFormat) {
        if (StringUtil.isEmpty(name) || (tableFormat == null)) {
            return -1;
        }
        for (int count = 0; count < tableFormat.getColumnCount(); count++) {
            if (name.equals(tableFormat.getColumnName(count))) {
                return count;
            }
        }
        return -1;
    }

    /**
     * One panel and one button paint every button cell; each call only restyles them and returns
     * the same panel.
     */
    protected class ButtonCellRenderer extends JPanel implements TableCellRenderer {

        protected JButton _button;

        public ButtonCellRenderer() {

            // Centred with a 2-pixel vertical gap inside the 28-pixel rows.
            setLayout(new FlowLayout(FlowLayout.CENTER, 0, 2));

            _button = new JButton(_buttonText);

            add(_button);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {

            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
                _button.setSelected(true);
            } else {
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }

            // Border for not editable fields
            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                // Focus colours apply only when the cell is editable, which here means the button
                // column.
                if (table.isCellEditable(row, column)) {
                    super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    super.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else {
                setBorder(noFocusBorder);
            }

            // Keeps the button 18 pixels high while its width follows its text.
            _button.setPreferredSize(new Dimension(_button.getPreferredSize().width, 18));

            return this;
        }
    }


    /**
     * Editing is what makes the button clickable: each edit builds a fresh button bound to the
     * edited row's object.
     */
    protected class ButtonCellEditor extends DefaultCellEditor implements TableCellEditor {

        private SelectRowAction _action;

        public ButtonCellEditor(SelectRowAction action) {
            // DefaultCellEditor requires a component; the check box is not what the cell shows,
            // since getTableCellEditorComponent returns its own button.
            super(new JCheckBox());
            _action = action;
        }

        @Override
        public Object getCellEditorValue() {
            // No value is written back; SearchResultsTableFormat.setColumnValue ignores edits
            // anyway.
            return null;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, final Object value, boolean isSelected, int row, int column) {
            // value is the button column's value, the row object from
            // SearchResultsTableFormat.getColumnValue, captured for the click.
            EnhancedAction enhancedAction = new EnhancedAction(_buttonText, (Icon) null, (Icon) null, (KeyStroke) null) {
                public void actionPerformed(ActionEvent e) {
                    _action.selectedRow(value);
                    // Ends editing after the callback so the cell goes back to the painted
                    // renderer button.
                    fireEditingStopped();
                }
            };

            SimpleButton button = new SimpleButton(enhancedAction);
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 2));
            button.setPreferredSize(new Dimension(button.getPreferredSize().width, 18));
            panel.add(button);

            return button;
        }

        @Override
        public boolean isCellEditable(EventObject e) {
            // Any event, a single click included, starts editing at once.
            return true;
        }
    }

    /**
     *
     * This is really usefull  to achive column names different/"speciaal" from business object fields.
     * So the TableFormat could have a speciaal column "Actions".
     * In the getColumnValue the method return the business object -> baseObject
     *
     *
     */
    protected class SearchResultsTableFormat implements WritableTableFormat, AdvancedTableFormat {

        private TableFormat _originalTableFormat;

        // Remeber that we are starting by the column 0, that its "0"
        private int _buttonColumnIdx;

        /**
         * Takes the original column count once as the button column index; later changes to the
         * wrapped format's count are not followed.
         */
        public SearchResultsTableFormat(TableFormat tableFormat) {
            _originalTableFormat = tableFormat;
            _buttonColumnIdx = tableFormat.getColumnCount();
        }

        /** Indicates if the column has a cell editor. */
        public boolean isEditable(Object baseObject, int column) {
            // Asks the table's column model by model index, valid because column reordering is
            // off; only the button column has an editor set.
            return (SearchResultsTable.this.getColumnModel().getColumn(column).getCellEditor() != null);
        }

        /** Always returns null; edited values are not stored. */
        public Object setColumnValue(Object baseObject, Object editedValue, int column) {
            // Edits are discarded, so the row object is never changed through the table.
            return null;
        }

        public int getColumnCount() {
            // Add one because of the Select Column
            return _originalTableFormat.getColumnCount() + 1;
        }

        public String getColumnName(int column) {
            if (column != _buttonColumnIdx) {
                return _originalTableFormat.getColumnName(column);
            } else {
                // No header text for the button column.
                return null;
            }
        }

        public Object getColumnValue(Object baseObject, int column) {
            if (column != _buttonColumnIdx) {
                return _originalTableFormat.getColumnValue(baseObject, column);
            } else {
                // The button column carries the whole row object, which the editor passes to
                // SelectRowAction.selectedRow.
                return baseObject;
            }
        }

        // All columns are Strings for now
        public Class getColumnClass(int columnIndex) {
            // This includes the button column, whose value is the row object.
            return String.class;
        }

        public Comparator getColumnComparator(int columnIndex) {
            if (columnIndex != _buttonColumnIdx) {
                // Data columns compare their values with ComparableComparator.
                return new ComparableComparator();
            } else {
                // The button column is not sortable
                return null;
            }
        }
    }
}
