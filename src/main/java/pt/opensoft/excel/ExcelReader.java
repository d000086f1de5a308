package pt.opensoft.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Excel reader
 */
public class ExcelReader {

    public static final int BOOLEAN_TYPE = HSSFCell.CELL_TYPE_BOOLEAN;
    public static final int NUMERIC_TYPE = HSSFCell.CELL_TYPE_NUMERIC;
    public static final int BLANK_TYPE = HSSFCell.CELL_TYPE_BLANK;
    public static final int ERROR_TYPE = HSSFCell.CELL_TYPE_ERROR;
    public static final int STRING_TYPE = HSSFCell.CELL_TYPE_STRING;
    /**
     * DATE_TYPE and CURRENCY_TYPE are not POI cell types. They are extra codes returned for
     * numeric cells with a date or euro format, and they must stay clear of POI's own type values
     * 0 to 5.
     */
    public static final int DATE_TYPE = 6;
    public static final int CURRENCY_TYPE = 7;
    private static final int FORMULA_TYPE = HSSFCell.CELL_TYPE_FORMULA;

    private static final String STR_DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    private HSSFWorkbook wb;

    private HSSFSheet sheet;

    private HSSFRow currentRow;

    private HSSFCell currentCell;

    private int currentRowNumber;

    private int currentColNumber;

    /**
     * Opens the workbook, selects sheet 0 and positions on the first readable cell. With no
     * sheets, the sheet stays null and the row and column stay 0.
     */
    public ExcelReader(InputStream fstream) throws IOException {
        POIFSFileSystem fs = new POIFSFileSystem(fstream);
        this.wb = new HSSFWorkbook(fs);

        if (this.countSheets() > 0) {
            this.changeSheet(0);
            this.currentRowNumber = -1;
            this.currentColNumber = -1;

            // The search stops at the first row that has any cell, even if none of its cells is
            // readable. In that case the column stays -1 and currentCell stays null, and the later
            // getters fail.
            for (int r = 0; currentRowNumber == -1 && r <= sheet.getLastRowNum(); r++) {
                HSSFRow row = this.getRow(r);
                if (row != null && row.getLastCellNum() != -1) { // not an empty row

                    this.currentRowNumber = r;
                    this.currentRow = row;

                    // POI's getLastCellNum is one past the last cell index, so it works as an
                    // exclusive bound here.
                    for (int c = 0; this.currentColNumber == -1 && c < row.getLastCellNum(); c++) {
                        HSSFCell cell = row.getCell(c);

                        if (readableCell(cell)) { // a valid cell
                            this.currentColNumber = c;
                            this.currentCell = cell;
                        }
                    }
                }
            }

        }
    }

    public ExcelReader(FileInputStream fstream) throws IOException {
        // The cast selects the InputStream constructor. Without it, the call would resolve to this
        // constructor itself.
        this((InputStream) fstream);
    }

    public ExcelReader(File file) throws IOException {
        this(new FileInputStream(file));
    }

    /**
     * Changes sheet by index (sheets are zero based).
     */
    public void changeSheet(int sheetNr) {

        HSSFSheet newSheet = wb.getSheetAt(sheetNr);

        // On failure the current sheet is kept. A successful switch does not reset the current row
        // or cell, which still belong to the previous sheet until moveTo is called.
        if (newSheet == null) throw new NullPointerException("inexistent sheet: " + sheetNr);

        sheet = newSheet;
    }

    /**
     * Changes sheet by name.
     */
    public void changeSheet(String name) {

        HSSFSheet newSheet = wb.getSheet(name);

        if (newSheet == null) throw new NullPointerException("inexistent sheet " + name);

        sheet = newSheet;
    }

    /**
     * Gets the number of sheets in the workbook.
     */
    public int countSheets() {

        return wb.getNumberOfSheets();
    }

    /**
     * Returns the number of rows in the current sheet
     */
    public int countSheetRows() {

        return sheet.getPhysicalNumberOfRows();
    }

    /**
     * Moves to the specified row and column, if the cell is null returns false, else true.
     */
    public boolean moveTo(int row, int column) {

        // On false, the current position is left unchanged.
        HSSFRow r = getRow(row);
        if (r == null) return false;
        HSSFCell cell = r.getCell(column);

        if (cell != null) {
            currentRow = r;
            currentCell = cell;
            currentRowNumber = row;
            currentColNumber = column;
            return true;
        }

        return false;
    }

    /**
     * Moves to the specified column, if the cell is null returns false, else true.
     */
    public boolean moveTo(int column) {

        // Needs a current row. It throws NullPointerException if the constructor found none.
        HSSFCell cell = currentRow.getCell(column);

        if (cell != null) {
            currentColNumber = column;
            currentCell = cell;
            return true;
        }

        return false;
    }

    /**
     * Changes the row to read but it is now known wherever the column is at the same position as the one in the row before.
     */
    public boolean changeRow(int row) {

        HSSFRow r = getRow(row);
        if (r == null) return false;
        // Keeps the current column number, so it fails when the new row has no cell in that
        // column.
        HSSFCell cell = r.getCell(currentColNumber);

        if (cell != null) {
            currentRow = r;
            currentCell = cell;
            currentRowNumber = row;
            return true;
        }

        return false;
    }

    /**
     * Returns the number of columns in the current row.
     */
    public int countRowColumns() {

        return currentRow.getPhysicalNumberOfCells();
    }

    /**
     * Returns the number of columns in given row.
     */
    public int countRowColumns(int rowNr) {

        HSSFRow r = this.getRow(rowNr);
        if (r == null) throw new NullPointerException("inexistent row:" + rowNr);

        return r.getPhysicalNumberOfCells();
    }

    /**
     * Gets the first column index in the row.
     */
    public int getFirstCellNumber() {

        return currentRow.getFirstCellNum();
    }

    /**
     * Gets the last column index in the row.
     */
    public int getLastCellNumber() {

        return currentRow.getLastCellNum();
    }

    /**
     * Returns the cell value as its constant boolean representation.
     */
    public boolean getBooleanCellValue() {

        return currentCell.getBooleanCellValue();
    }

    /**
     * Returns the cell value as its String representation.
     */
    public String getStringCellValue() {

        return currentCell.getRichStringCellValue().toString();
    }

    /**
     * Returns the cell value as a Double.
     */
    public double getNumericCellValue() {

        return currentCell.getNumericCellValue();
    }

    /**
     * Returns the cell value as a Date.
     */
    public Date getDateCellValue() {

        // Excel stores dates as numbers, and this converts the serial value to a Java Date.
        double numVal = currentCell.getNumericCellValue();
        return HSSFDateUtil.getJavaDate(numVal);
    }

    /**
     * Returns the cell value as a String, independent of the type Useful to feed a entity attribute from a text file or a database
     * table
     */
    public String getCellValueAsString() {

        int type = getCellValueType();
        String strVal = null;

        switch (type) {
        case BOOLEAN_TYPE:
            strVal = String.valueOf(getBooleanCellValue());
            break;
        case NUMERIC_TYPE:
        case CURRENCY_TYPE:
            double numVal = getNumericCellValue();
            // Whole values are printed without ".0", so 3.0 gives "3" while 3.5 stays "3.5".
            if (Math.round(numVal) == numVal) // is integer
                strVal = String.valueOf((long) numVal);
            else
                // is float
                strVal = String.valueOf(numVal);
            break;
        case DATE_TYPE:
            String formatStr = this.getCellDataFormat();
            strVal = this.getExcelDateAsString(formatStr, getDateCellValue());
            break;
        case STRING_TYPE:
            strVal = getStringCellValue();
            break;
        default:
            // error, blank, formula treated as null.
            strVal = null;
        }

        return strVal;

    }

    /**
     * Returns the cell value format as String excel representation.
     */
    public String getCellDataFormat() {

        return this.currentCell.getCellStyle().getDataFormatString();
    }

    /**
     * Returns the computed cell value type. If the cell value is a date formatted string it will be returned has a date or currency so
     * it can be treated has so. If the cell value is a formula it will be evaluated and its real type will be returned.
     */
    public int getCellValueType() {

        return getCellValueType(currentCell);
    }

    /**
     * Returns if the cell is a formula or not.
     */
    public boolean isFormula() {

        return currentCell.getCellType() == FORMULA_TYPE;
    }

    /**
     * Returns the formula of the cell.
     */
    public String getFormula() {

        return currentCell.getCellFormula();
    }

    /**
     * Returns the currentRowNumber
     */
    public int getCurrentRowNumber() {

        return this.currentRowNumber;
    }

    /**
     * Returns the currentColumnNumber
     */
    public int getCurrentColNumber() {

        return this.currentColNumber;
    }

    /**
     * Returns if the cell is readable or not. Returns false if the cell type is Blank or Invalid
     */
    public boolean readableCell() {

        // Reads currentCell, so it needs a current cell.
        int type = getCellValueType();

        return !(type == ERROR_TYPE || type == BLANK_TYPE);
    }

    /**
     * Formats the current cell date with a Java pattern matching the given Excel format.
     */
    private String getExcelDateAsString(String excelFormat, Date date) {

        String formatStr = STR_DEFAULT_DATE_FORMAT;

        // The Excel format must be non-null. Unknown formats fall back to yyyy-MM-dd. "MMM" month
        // names follow the default locale.
        if (excelFormat.equals("m/d/yy h:mm")) { // excel "5/6/99 10:10"
            formatStr = "dd-MMM-yyyy HH:mm"; // java "06-May-1999 10:10"
        } else if (excelFormat.equals("h:mm:ss;@")) { // excel "10:10:10"
            formatStr = "HH:mm:ss"; // java "10:10:10"
        } else if (excelFormat.equals("yyyy/mm/dd;@")) { // excel "1999/05/06"
            formatStr = "yyyy-MM-dd HH:mm"; // java "1999-05-06 10:10"
        } else
            formatStr = STR_DEFAULT_DATE_FORMAT;

        SimpleDateFormat formatter = new SimpleDateFormat(formatStr);

        return formatter.format(getDateCellValue());
    }

    private HSSFRow getRow(int row) {

        return sheet.getRow(row);
    }

    private HSSFFormulaEvaluator.CellValue evaluateFormulaCell(HSSFCell cell) {

        // A new evaluator is built on every call.
        HSSFFormulaEvaluator evaluator = new HSSFFormulaEvaluator(wb);
        evaluator.evaluateFormulaCell(cell); // keeps the result in the cell, read by the get*CellValue methods
        HSSFFormulaEvaluator.CellValue cellValue = evaluator.evaluate(cell);

        return cellValue;
    }

    private int getCellValueType(HSSFCell cell) {

        int cellType = cell.getCellType();
        String formatStr = "";

        // A cell without a style keeps the format "", so the euro test below just fails.
        if (cell.getCellStyle() != null) formatStr = cell.getCellStyle().getDataFormatString();

        // Formula cells take the type of their evaluated result. Any evaluation failure counts as
        // ERROR_TYPE, so the cell is unreadable.
        if (cellType == FORMULA_TYPE) {

            try {

                HSSFFormulaEvaluator.CellValue formulaVal = evaluateFormulaCell(cell);
                cellType = formulaVal.getCellType();
            }

            catch (Exception e) {
                return ERROR_TYPE; // evaluation error
            }
        }

        if (cellType == NUMERIC_TYPE) {

            double numVal = cell.getNumericCellValue();
            // A number is a date only if it is a valid Excel date and its format is a date format.
            // This test runs before the currency test, so a date format containing a euro sign
            // still gives DATE_TYPE.
            if (HSSFDateUtil.isValidExcelDate(numVal) && HSSFDateUtil.isCellDateFormatted(cell)) {

                return DATE_TYPE;
            }

            // Any format containing the euro sign marks the number as currency.
            if (formatStr.indexOf("€") != -1) {

                return CURRENCY_TYPE;
            }

        }

        return cellType;
    }

    private boolean readableCell(HSSFCell cell) {

        // A missing cell is unreadable.
        if (cell != null) {

            int type = getCellValueType(cell);

            return !(type == ERROR_TYPE || type == BLANK_TYPE);
        }
        return false;
    }
}
