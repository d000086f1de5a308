package pt.opensoft.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.GregorianCalendar;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class ExcelReaderTest {

    @Test
    public void readsTextNumbersDatesAndEvaluatedFormulas() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        wb.createSheet("vazia");
        HSSFSheet sheet = wb.createSheet("dados");
        HSSFRow row = sheet.createRow(2);
        row.createCell((short) 1).setCellValue(new HSSFRichTextString("Lisboa"));
        row.createCell((short) 2).setCellValue(12);
        row.createCell((short) 3).setCellValue(2.5);
        row.createCell((short) 4).setCellFormula("C3*D3+1");
        HSSFCellStyle dateStyle = wb.createCellStyle();
        dateStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy"));
        row.createCell((short) 5).setCellValue(new GregorianCalendar(2009, 4, 6).getTime());
        row.getCell((short) 5).setCellStyle(dateStyle);
        row.createCell((short) 6).setCellFormula("1/0");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);

        ExcelReader reader = new ExcelReader(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(2, reader.countSheets());
        reader.changeSheet("dados");
        assertTrue(reader.moveTo(2, 1));
        assertEquals("Lisboa", reader.getCellValueAsString());
        reader.moveTo(2, 2);
        assertEquals("12", reader.getCellValueAsString());
        reader.moveTo(2, 3);
        assertEquals("2.5", reader.getCellValueAsString());
        reader.moveTo(2, 4);
        assertTrue(reader.isFormula());
        assertEquals("31", reader.getCellValueAsString());
        reader.moveTo(2, 5);
        assertEquals(ExcelReader.DATE_TYPE, reader.getCellValueType());
        assertEquals("2009-05-06", reader.getCellValueAsString());
        reader.moveTo(2, 6);
        assertFalse(reader.readableCell());
        assertFalse(reader.moveTo(5, 0));
    }
}
