/*
 * Shows the rows of an EventList read-only through SelectResultsTableFormat and restyles cells as
 * they are painted. For each cell, prepareRenderer checks whether the row object reports an error
 * and puts error or normal selection colours into two shared fields. It then paints unselected
 * cells with the row colour and, for the selected cell, styles the column's editor component with
 * those colours and a black border. Column widths are set once in the constructor, and columns are
 * not rebuilt from the model afterwards.
 */
package pt.opensoft.swing.table;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.swing.EventTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.table.TableCellRenderer;

import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.components.JDate;
import pt.opensoft.swing.components.JLimitedTextField;

public class SelectResultsTable extends AlternateRowTable {

    /**
     * Stored only; nothing in this class calls it.
     */
    protected SelectRowAction selectRowAction;
   
    /**
     * Colours applied to the selected cell's editor component; prepareRenderer rewrites both for
     * every cell from that row's error state.
     */
    protected Color selectedErrorBackgroundColor;
    /**
     * Null until the first prepareRenderer call.
     */
    protected Color selectedErrorForegroundColor;

    protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
	/**
	 * Border put on the selected cell's editor component.
	 */
	protected static Border focusBorder = new BasicBorders.ButtonBorder(Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK); 

	/**
	 * Only stored and read through setWriting and isWriting.
	 */
	protected boolean writing;

    /** Creates the AlternateRowTable using GlazedList model.
     *  @param qu_rows      The model.
     *  @param qu_tableFormat The TableFormat. */
    public SelectResultsTable(EventList qu_rows, TableFormat qu_tableFormat, SelectRowAction selectRowAction_) {
        super(qu_tableFormat);
        this.selectRowAction = selectRowAction_;
        this.selectedErrorBackgroundColor = UIManager.getColor("Table.selectionBackground");  //$NON-NLS-1$

        // Rows are shown through a wrapper that makes no column editable.
        EventTableModel tableModel = new EventTableModel(qu_rows, new SelectResultsTableFormat(qu_tableFormat));
        setModel(tableModel);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setSurrendersFocusOnKeystroke(true);

        qu_rows.addListEventListener(new ListEventListener() {
            public void listChanged(ListEvent listchanges) {
                repaint();
            }
        });

        setRowHeight(28);
        setIntercellSpacing(new Dimension(1,1));
        setDragEnabled(false);

        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        getTableHeader().setResizingAllowed(false);
        getTableHeader().setReorderingAllowed(false);

        // Minimum widths from the format are applied to the columns that setModel created.
        TableUtil.adjustColumnWidths(this, qu_tableFormat.getColumnsMinWidth());
        // Turned off after sizing so a later model structure change does not rebuild the columns
        // and drop their widths and any editors set on them.
        setAutoCreateColumnsFromModel(false);       
        
    }
    
   
    
	/**
	 * Runs for every painted cell. Each row object must be a MarkableErrorTableRow or the cast
	 * fails; for a row with an error the colours come from GUIParameters' "error.background" and
	 * "error.foreground", with Color.black passed as the default.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component comp =super.prepareRenderer(renderer, row, column);
        Object rowObject = ((EventTableModel)getModel()).getElementAt(row);
        if(((MarkableErrorTableRow)rowObject).hasError()){                      
        	//Background Color
        	this.setSelectedBackgroundColor(GUIParameters.instance().getColor("error.background", Color.black));             
        	//Foreground Color
        	this.setSelectedForegroundColor(GUIParameters.instance().getColor("error.foreground", Color.black));
        }else{
        	this.setSelectedBackgroundColor(UIManager.getColor("Table.selectionBackground"));
        	this.setSelectedForegroundColor(UIManager.getColor("Table.selectionForeground"));
        }
        
        // cell isnt selected, return regular cell
        if (!this.isCellSelected(row, column)) {
               // Unselected cells get the row's colour from colorForRow and the look-and-feel
               // foreground, overriding what the renderer set.
               comp.setBackground(colorForRow(row));
               comp.setForeground(UIManager.getColor("Table.foreground"));
        } 
        // cell is selected, style the column's editor component
        else {
        	//Field
        	JComponent componentToRender =  (JComponent) columnModel.getColumn(column).getCellEditor().getTableCellEditorComponent(this,
                    this.getCellEditor(row, column).getCellEditorValue(), this.isCellSelected(row, column), row, column);
        
            
        	//add Border  
    	    componentToRender.setBorder(focusBorder);
    	    // Dispatch goes by simple class name, so only those exact classes match; a subclass
    	    // gets the border but no colours. Every column needs a cell editor for this branch,
    	    // since the column's getCellEditor() result is used without a check.
    	    String simpleClassName = (componentToRender.getClass().getSimpleName());    	    
            // A JLimitedTextField also gets its text centred.
            if (simpleClassName.equals(JLimitedTextField.class.getSimpleName())) {
                ((JLimitedTextField)componentToRender).setHorizontalAlignment(SwingConstants.CENTER);
                //Error Background
                ((JLimitedTextField)componentToRender).setBackground(this.selectedErrorBackgroundColor);
                //Error Foreground
                ((JLimitedTextField)componentToRender).setForeground(this.selectedErrorForegroundColor);
            } else if (simpleClassName.equals(JComboBox.class.getSimpleName())) {
            	//Error Background            	
                ((JComboBox)componentToRender).getEditor().getEditorComponent().setBackground(this.selectedErrorBackgroundColor);
        	    //Error Foreground        	   
                ((JComboBox)componentToRender).getEditor().getEditorComponent().setForeground(this.selectedErrorForegroundColor);                
            } else if (simpleClassName.equals(JDate.class.getSimpleName())) {
            	//Background Color
            	((JDate)componentToRender).getDateEditor().getUiComponent().setBackground(this.selectedErrorBackgroundColor);
            	//Foreground Color
            	((JDate)componentToRender).getDateEditor().getUiComponent().setForeground(this.selectedErrorForegroundColor);
            } 
        }

        // The selected-cell styling went to the editor component, not to comp; comp carries the
        // renderer's own styling plus, for unselected cells, the colours set above.
        return comp;
        
    }
   
    /**
	 * the color when selected with error
	 * @return
	 */
	public Color getSelectedBackgroundColor() {
		return selectedErrorBackgroundColor;
	}

	/**
	 * set the color when selected with error
	 * @param selectedColor
	 */
	public void setSelectedBackgroundColor(Color selectedColor) {
		// prepareRenderer overwrites this for every cell, so a value set here holds only until the
		// next cell is painted.
		this.selectedErrorBackgroundColor = selectedColor;
	}

	/**
	 * the color when selected with error
	 * @return
	 */
	public Color getSelectedForegroundColor() {
		return selectedErrorForegroundColor;
	}

	/**
	 * set the color when selected with error
	 * @param selectedColor
	 */
	public void setSelectedForegroundColor(Color selectedColor) {
		// Also overwritten by prepareRenderer for every cell.
		this.selectedErrorForegroundColor = selectedColor;
	}

	/**
     * Read-only wrapper around the original TableFormat.
     */
    class SelectResultsTableFormat implements WritableTableFormat {

        private TableFormat _originalTableFormat;

        public SelectResultsTableFormat(TableFormat tableFormat) {
            _originalTableFormat = tableFormat;
        }

        /** Indicates if locked can be edited. */
        public boolean isEditable(Object obj, int columnIndex) {
			// No cell is editable through the model, whatever editors the columns carry.
			return false;
        }

        /** Always returns null since all columns are locked. */
        public Object setColumnValue(Object baseObject, Object editedValue, int columnIndex) {
            return null;
        }

        public int getColumnCount() {
            // Same columns as the wrapped format, with no extra column.
            return _originalTableFormat.getColumnCount();
        }

        public String getColumnName(int column) {
            return _originalTableFormat.getColumnName(column);
        }

        public Object getColumnValue(Object baseObject, int column) {
            return _originalTableFormat.getColumnValue(baseObject, column);
        }
    }

	public void setWriting(boolean writing) {		
		this.writing = writing;
	}
	
	public boolean isWriting(){
		return this.writing;
	}	
}
