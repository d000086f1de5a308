/*
 * Writes a workbook into memory with ExcelRenderer and reads it back. Sheet "dados" holds single
 * cells: a merged title, text, a number, a euro value, formulas, a date and a failing formula.
 * "registos" gets a header plus two records, and "bordas" gets the same records with borders plus
 * a third record with empty fields. The bytes are first opened with POI's HSSFWorkbook to check
 * the merged region and the paper size, then walked cell by cell with ExcelReader.
 */
package pt.opensoft.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.junit.Test;

import pt.opensoft.dbaccess.Record;
import pt.opensoft.util.DateTime;

public class ExcelReaderTest {

    /**
     * The record's total is a formula over its own fields, and its date is fixed so that the
     * expected strings stay constant.
     */
    private static Record produto(String nome, double preco, int qtd) {
        Record record = new Record("produto");
        record.setFieldValue("nome", nome);
        record.setFieldValue("preco", new Double(preco));
        record.setFieldValue("qtd", new Integer(qtd));
        // Read back, this gives 2.5 × 4 = 10 for "Pão" and 0.75 × 2 = 1.5 for "Leite".
        record.setFieldValue("total", "=${preco}*${qtd}");
        record.setFieldValue("data", new DateTime(2009, 5, 6, 10, 30, 0));
        return record;
    }

    /** ExcelRenderer writes values, a merged region and a record list; ExcelReader reads them back. */
    @Test
    public void readsWhatExcelRendererWrites() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExcelRenderer excel = new ExcelRenderer(out);
        excel.createSheet("dados");
        // Row 0, columns 0 to 2, form one region, and the workbook must report exactly one.
        excel.mergeCells(new Region(0, (short) 0, 0, (short) 2));
        excel.setCellValue(0, 0, "Resumo");
        excel.setCellValue(2, 1, "Lisboa");
        excel.setCellValue(2, 2, 12);
        excel.setEuroCellValue(2, 3, 2.5);
        // Row 2 is spreadsheet row 3, so C3 is 12 and D3 is 2.5. 12 × 2.5 + 1 = 31, the value
        // expected below.
        excel.setCellValue(2, 4, 0, "C3*D3+1", null);
        excel.setCellValue(2, 5, new DateTime(2009, 5, 6, 0, 0, 0));
        // Division by zero makes this cell one that readableCell rejects.
        excel.setCellValue(2, 6, 0, "1/0", null);
        // F3 holds 2009-05-06, so F3+1 reads back as the next day, 2009-05-07.
        excel.setCellValue(2, 7, (DateTime) null, "F3+1", null);
        excel.createSheet("registos");
        List records = new ArrayList();
        records.add(produto("Pão", 2.5, 4));
        records.add(produto("Leite", 0.75, 2));
        excel.makeHeaderFromRecord(records);
        // The 3 checked here is the start row 1 plus the two records. The empty-field record on
        // "bordas" is later written at row 3.
        assertEquals(3, excel.fillFromRecords(records, Collections.singletonMap("total", new Integer(ExcelRenderer.DOUBLE)), 1, false));
        // The paper size is asserted through POI below to be A4.
        excel.setPrintConfigForSheet(true, null, null, null, null, null, null, null, null);
        // with borders: dates keep their format and a euro formula stays a formula
        excel.createSheet("bordas");
        excel.makeHeaderFromRecord(records);
        excel.fillFromRecords(records, Collections.singletonMap("total", new Integer(ExcelRenderer.EURO)), 1, true);
        // a record with empty fields, one of them typed
        Record vazio = produto("Sal", 1, 1);
        // With price and total empty, the record's remaining fields must still be written.
        vazio.setFieldValue("preco", null);
        vazio.setFieldValue("total", null);
        excel.fillFromRecords(Collections.singletonList(vazio), Collections.singletonMap("total", new Integer(ExcelRenderer.EURO)), 3, true);
        excel.close();

        HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(1, wb.getSheet("dados").getNumMergedRegions());
        assertEquals(HSSFPrintSetup.A4_PAPERSIZE, wb.getSheet("registos").getPrintSetup().getPaperSize());

        ExcelReader reader = new ExcelReader(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(3, reader.countSheets());
        reader.changeSheet("dados");
        assertTrue(reader.moveTo(2, 1));
        assertEquals("Lisboa", reader.getCellValueAsString());
        reader.moveTo(2, 2);
        assertEquals("12", reader.getCellValueAsString());
        reader.moveTo(2, 3);
        assertEquals(ExcelReader.CURRENCY_TYPE, reader.getCellValueType());
        assertEquals("2.5", reader.getCellValueAsString());
        reader.moveTo(2, 4);
        assertTrue(reader.isFormula());
        assertEquals("31", reader.getCellValueAsString());
        reader.moveTo(2, 5);
        assertEquals(ExcelReader.DATE_TYPE, reader.getCellValueType());
        assertEquals("2009-05-06", reader.getCellValueAsString());
        reader.moveTo(2, 6);
        assertFalse(reader.readableCell());
        reader.moveTo(2, 7);
        assertTrue(reader.isFormula());
        assertEquals("2009-05-07", reader.getCellValueAsString());
        // Nothing was written in row 5, so moveTo reports false.
        assertFalse(reader.moveTo(5, 0));

        reader.changeSheet("registos");
        String[] esperado = { "nome", "preco", "qtd", "total", "data", "Pão", "2.5", "4", "10", "2009-05-06",
                "Leite", "0.75", "2", "1.5", "2009-05-06" };
        for (int i = 0; i < esperado.length; i++) {
            // There are five columns per row, so i/5 gives the row and i%5 the column. For
            // example, i = 7 is row 1, column 2, which is "4".
            assertTrue(reader.moveTo(i / 5, i % 5));
            assertEquals(esperado[i], reader.getCellValueAsString());
        }
        reader.moveTo(1, 0);
        // changeRow keeps the current column, 0, so row 2 gives "Leite".
        assertTrue(reader.changeRow(2));
        assertEquals("Leite", reader.getCellValueAsString());

        reader.changeSheet("bordas");
        reader.moveTo(1, 4);
        assertEquals("2009-05-06", reader.getCellValueAsString());
        // With borders and the EURO type, the total is still a formula, and for "Leite" it
        // evaluates to 1.5.
        reader.moveTo(2, 3);
        assertTrue(reader.isFormula());
        assertEquals("1.5", reader.getCellValueAsString());
        reader.moveTo(3, 0);
        assertEquals("Sal", reader.getCellValueAsString());
        reader.moveTo(3, 2);
        assertEquals("1", reader.getCellValueAsString());
    }
}
