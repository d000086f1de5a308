package pt.opensoft.excel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.util.IOUtils;

import pt.opensoft.dbaccess.Record;
import pt.opensoft.dmo.DMObject;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.MapUtil;
import pt.opensoft.util.StringUtil;

public class ExcelRenderer {
	
    private OutputStream out;
	private boolean needsToClose;
	
	private HSSFWorkbook workbook = new HSSFWorkbook(); 
	private HSSFSheet sheet;
    private Map styles = new HashMap();
    private Map dataFormats = new HashMap();
    private Map patriarchs = new HashMap();

    public final static int INTEGER = 1;
    public final static int EURO = 2;
    public final static int DOUBLE = 3;
    public final static int DATE = 4;
    public final static int PERCENTAGE = 5;
    public final static short BOLDWEIGHT_BOLD = 700;
    public final static short BOLDWEIGHT_NORMAL =400;
    
    public static String COURIER_NEW_FONT = "Courier New";
    public static String ARIAL_FONT = "Arial";
    
    public static short fillForegroundColor = (short)1;
    public static short nofillForegroundColor = (short)0;
    public static short horizontalCenterAlign = (short)2;
    public static short verticalCenterAlign = (short)1;
    
    public static String EURO_SPACED_FORMAT = " ### ### ### ##0.00 €; ### ### ### ##000 €";
    public static String EURO_FORMAT = "€ ##0.00;€# ##0.00";
    public static String HYPERLINK = "HYPERLINK";

    private int valueToAdjustColumn = 220;
    private boolean wrappedText = true;
    private short colorNivel_1 = (short)30;

    public final static int LEFT_BORDER = 1;
    public final static int RIGHT_BORDER = 2;
    public final static int TOP_BORDER = 3;
    public final static int BOTTON_BORDER = 4;
    public final static int LEFT_RIGHT_BORDER = 5;
    public final static int TOP_BOTTOM_BORDER = 6;

	public ExcelRenderer(String filename) throws IOException {
		this(new File(filename));
	}

	public ExcelRenderer(File file) throws IOException {
		this(new FileOutputStream(file));
		needsToClose = true;
	}

	public ExcelRenderer(OutputStream out) {
		this.out = out;
		needsToClose = false;
	}

	public void createSheet(String title) {
        sheet = workbook.createSheet(title);
	}

	public void changeSheetOrder(String sheetTitle,int newPosition) {
        workbook.setSheetOrder(sheetTitle, newPosition);
	}

	public void setDisplayGridlines(boolean isDisplay){
		sheet.setDisplayGridlines(isDisplay);
	}

	public void changeSheet(String title) {
		HSSFSheet newSheet = workbook.getSheet(title);
        if (newSheet == null) {
			throw new NullPointerException("inexistent sheet "+title);
        }
		sheet = newSheet;
	}
	
	public void addStyles(Map newStyles) {
		styles.putAll(newStyles);
	}
	public void addStyle(Object id, HSSFCellStyle style) {
		styles.put(id, style);
	}	
	
	public HSSFCellStyle createNewStyle() {
		return workbook.createCellStyle(); 
	}
	
	private HSSFCellStyle getStyle(Object id) {
		HSSFCellStyle style = (HSSFCellStyle) styles.get(id);
		if (style != null) {
			return style;
		}
        style = workbook.createCellStyle();
        styles.put(id, style);
		return style;
	}

	private HSSFCellStyle getStyle(short fillForegroundColor,short fillPattern,boolean hasBorder) {
		String styleName = "border"+hasBorder+"-"+fillForegroundColor+"-"+fillPattern;
		HSSFCellStyle style = (HSSFCellStyle) styles.get(styleName);
		if (style == null) {
	        style = workbook.createCellStyle(); 
	        style.setFillForegroundColor(fillForegroundColor);
	        style.setFillPattern(fillPattern);
			if(hasBorder){
			    style.setBorderBottom((short) 1);
			    style.setBottomBorderColor((short)8);
			    style.setBorderLeft((short) 1);
			    style.setLeftBorderColor((short)8);
			    style.setBorderRight((short) 1);
			    style.setRightBorderColor((short)8);
			    style.setBorderTop((short) 1);
			    style.setTopBorderColor((short)8);
			}
	        styles.put(styleName, style);
		}
		return style;
	}

	private HSSFDataFormat getDataFormat(String format) {
		HSSFDataFormat dataFormat = (HSSFDataFormat) dataFormats.get(format);
		if (dataFormat != null) {
			return dataFormat;
		}
		dataFormat = workbook.createDataFormat();
		dataFormats.put(format, dataFormat);
		return dataFormat;
	}

	public HSSFDataFormat getNewDataFormat() {
		return workbook.createDataFormat();
	}	
	
	public void setColumnWidth(int column, int width) {
        sheet.setColumnWidth((short) column, (short) (width * 256));
	}

	public void setColumnWidths(int[] widths) {
		for (int i = 0; i < widths.length; i++) {
			setColumnWidth(i, widths[i]);
		}
	}
	
	public void setHorizontalFreeze(int row){
		sheet.createFreezePane(0, row);
	}

	public void setVerticalFreeze(int column){
		sheet.createFreezePane(column, 0);
	}
	
	public void setFreezePane(int row,int column){
		sheet.createFreezePane(column, row);
	}

	private HSSFRow getRow(int row) {
		HSSFRow r = sheet.getRow(row);
		if (r != null) {
			return r;
		}
        return sheet.createRow(row);
	}
	
	private HSSFCell getCell(int row, int column) {
		HSSFRow r = getRow(row);
		HSSFCell cell = r.getCell((short) column);
		if (cell != null) {
			return cell;
		}
		cell = r.createCell((short) column);
		return cell;
	}
	
	public void setCellValue(int row, int column, boolean value) {
		getCell(row, column).setCellValue(value);
	}

	public void setCellValue(int row, int column, double value) {
		setCellValue(row, column, value, null,null);
	}
	
	public void setCellValue(int row, int column, long value, HSSFCellStyle style) {
		HSSFCell cell = getCell(row, column);
		if (style != null) {
			cell.setCellStyle(style);
		}
		setCellValue(row, column, value, null,null);
	}
	
	public void setCellValue(int row, int column, double value, String formula, HSSFCellStyle style) {
		HSSFCell cell = getCell(row, column);
		if (style != null) {
			cell.setCellStyle(style);
		}
		if (formula != null) {
			cell.setCellFormula(formula);
		} else {
			cell.setCellValue(value);
		}
	}

	public void setCellValue(int row, int column, Object value) {
		setCellValue(row, column, value.toString());
	}
	
	public void setCellValue(int row, int column, String value) {
		setCellValue(row,column,value,null);
	}
	
	public void setCellValue(int row, int column, String value, HSSFCellStyle newStyle) {
		HSSFRichTextString richText = new HSSFRichTextString(value);
		HSSFCell cell = getCell(row, column);
		if (newStyle != null) {
			cell.setCellStyle(newStyle);
		}
	    cell.setCellValue(richText);
	}

	public void setCellValue(int row, int column, HSSFRichTextString richText){
        getCell(row,column).setCellValue(richText);
	}
	
	public void setCellValue(int row, int column, DateTime value) {
		setCellValue(row, column, value, null, null);
	}
	
	public void setCellValue(int row, int column, DateTime value, String formula, HSSFCellStyle newStyle) {
		HSSFCell cell = getCell(row, column);
		HSSFCellStyle style;
		if(newStyle != null){
			style = newStyle;
		} else {
			String format = value == null ? DateTime.DATETIME_FORMAT : value.getFormat();
			HSSFDataFormat dataFormat = getDataFormat(format);
			style = getStyle(dataFormat);
			style.setDataFormat(dataFormat.getFormat(format));
		}
		cell.setCellStyle(style);
		 if (formula != null) {
			cell.setCellFormula(formula);
		 } else {
			cell.setCellValue(value);
		 }
	}	
	
	public void setCellValue(int row, int column, String value,short fillForegroundColor, short fillPattern, boolean hasBorder){
		HSSFCell cell = getCell(row,column);
		cell.setCellValue(value);
	    HSSFCellStyle style = getStyle(fillForegroundColor,fillPattern,hasBorder);
        cell.setCellStyle(style);
	}
	
	public void setCellValue(int row, int column, HSSFRichTextString richText,short fillForegroundColor, short fillPattern, boolean hasBorder){
		HSSFCell cell = getCell(row,column);
		cell.setCellValue(richText);
	    HSSFCellStyle style = getStyle(fillForegroundColor,fillPattern,hasBorder);
        cell.setCellStyle(style);
	}
	
	public void setCellValue(int row, int column, String value,short fillForegroundColor, short fillPattern, boolean hasBorder,short fontHeightInPoints,
            String fontName, boolean isItalic){
		short noEspecificAlign = -1;
		boolean hasWrappedText = false;
		setCellValue(row,column,value,fillForegroundColor,fillPattern, hasBorder,fontHeightInPoints,fontName,isItalic,noEspecificAlign,noEspecificAlign,hasWrappedText,false);
	}
	
	public void setCellValue(int row, int column, String value,short fillForegroundColor, short fillPattern, boolean hasBorder,short fontHeightInPoints,
            String fontName, boolean isItalic,short horizontalAlign, short verticalAlign, boolean wrapped,
            boolean isBold){
		setCellValue(row,column,value,fillForegroundColor,fillPattern, hasBorder,fontHeightInPoints,fontName,isItalic,horizontalAlign,verticalAlign,wrapped,isBold,HSSFColor.BLACK.index);
	}

	public void setCellValue(int row, int column, String value,short fillForegroundColor, short fillPattern, boolean hasBorder,short fontHeightInPoints,
            String fontName, boolean isItalic,short horizontalAlign, short verticalAlign, boolean wrapped,
            boolean isBold,short fontColor){
		HSSFCell cell = getCell(row,column);
		cell.setCellValue(value);
	    HSSFCellStyle style = workbook.createCellStyle();
	    style.cloneStyleFrom(getStyle(fillForegroundColor,fillPattern,hasBorder));
        if(horizontalAlign!=-1){
		    style.setAlignment(horizontalAlign);
        }
        if(verticalAlign!=-1){
		    style.setVerticalAlignment(verticalAlign);
        }
		style.setWrapText(wrapped);
        HSSFFont font = workbook.createFont(); 
        font.setFontHeightInPoints(fontHeightInPoints);
        font.setFontName(fontName); 
        font.setItalic(isItalic);
        font.setColor(fontColor);
		style.setFont(font);
        if(isBold){
            font.setBoldweight(BOLDWEIGHT_BOLD);
        }
        cell.setCellStyle(style);
	}
	
	public void setCellValue(int row, int column, HSSFRichTextString richText,short fillForegroundColor, short fillPattern, boolean hasBorder,short fontHeightInPoints,
            String fontName, boolean isItalic){
		HSSFCell cell = getCell(row,column);
		cell.setCellValue(richText);
	    HSSFCellStyle style = workbook.createCellStyle();
	    style.cloneStyleFrom(getStyle(fillForegroundColor,fillPattern,hasBorder));
        HSSFFont font = workbook.createFont(); 
        font.setFontHeightInPoints(fontHeightInPoints);
        font.setFontName(fontName); 
        font.setItalic(isItalic);
        style.setFont(font);
        cell.setCellStyle(style);
	}
	
	public void setHyperlinkCellValue(int row, int column, String url, String cellName,HSSFCellStyle newStyle) {
		HSSFCell cell = getCell(row, column);
		HSSFCellStyle style;
		if(newStyle!=null){
			style = newStyle;
		}else{
			style=getStyle(null);
		}
		cell.setCellStyle(style);  
		HSSFCellStyle hlink_style = workbook.createCellStyle();
		hlink_style.cloneStyleFrom(style);
        HSSFFont hlink_font = workbook.createFont();
        hlink_font.setUnderline(HSSFFont.U_SINGLE);
        hlink_font.setColor(HSSFColor.BLUE.index);
        hlink_style.setFont(hlink_font);
		cell.setCellStyle(hlink_style);
		HSSFHyperlink link = new HSSFHyperlink(HSSFHyperlink.LINK_URL);
		link.setAddress(url);
        cell.setCellValue(cellName);
        cell.setHyperlink(link);
	}
	
	public void setEuroCellValue(int row, int column, double value) {
		setEuroCellValue(row, column, value, false);
	}
	
	public void setEuroCellValue(int row, int column, double value, boolean hasBorder) {
		setEuroCellValue(row, column, value, hasBorder, false);
	}	

	public void setEuroCellValue(int row, int column, double value, boolean hasBorder,boolean spacedEuroFormatation) {
		setEuroCellValue(row, column, value, hasBorder, spacedEuroFormatation, null,null);
	}	
	
	public void setEuroCellValue(int row, int column, double value, boolean hasBorder,boolean spacedEuroFormatation,String formula, HSSFCellStyle newStyle) {
		HSSFCell cell = getCell(row, column);
		HSSFCellStyle style;
		if(newStyle == null){
			style = getStyle("euroCellValueStyle-"+hasBorder+"-"+spacedEuroFormatation);
			style.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
			HSSFDataFormat format = workbook.createDataFormat();
			if(hasBorder){
				setCellBorder(cell, style);
			}
			if(spacedEuroFormatation){
			 	style.setDataFormat(format.getFormat(EURO_SPACED_FORMAT));
			}else{
			 	style.setDataFormat(format.getFormat(EURO_FORMAT));
			}
		}else{
			style = newStyle;
		}
		cell.setCellStyle(style);
		if (formula != null) {
			cell.setCellFormula(formula);
		} else {
			cell.setCellValue(value);
		}	
	}	
	
	public void setEuroCellValueWithBorder(int row, int column, double value) {
		HSSFCell cell = getCell(row, column);
		HSSFCellStyle style = workbook.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		HSSFDataFormat format = workbook.createDataFormat();
		style.setDataFormat(format.getFormat("€ ##0.00;€# ##0.00"));
		setCellBorder(cell, style);
		cell.setCellStyle(style);
		cell.setCellValue(value);
		 
	}	
	
	public void setPercentageCellValue(int row, int column, double value, boolean hasBorder) {
		setPercentageCellValue(row, column, value, hasBorder, null,null);
	}
	public void setPercentageCellValue(int row, int column, double value, boolean hasBorder, String formula, HSSFCellStyle newStyle) {
		HSSFCell cell = getCell(row, column);
		HSSFCellStyle style;
		if(newStyle == null){
			style = getStyle("percentageCellValueStyle");
			style.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
			style.setDataFormat(HSSFDataFormat.getBuiltinFormat("0.00%"));
			if(hasBorder){
				setCellBorder(cell, style);
			}
		}else{
			style = newStyle;
		}
		cell.setCellStyle(style);
		if (formula != null) {
			cell.setCellFormula(formula);
		} else {
			cell.setCellValue(value);
		}	
	}
	
    public HSSFFont getNewFont() {
        return workbook.createFont();
    }
    
    public void setFont(int row,int column,String fontName,short fontHeightInPoints,boolean isItalic,boolean isStrikeOut){
    	setFont(row,column,fontName,fontHeightInPoints, isItalic, isStrikeOut,false);
    }

    /**
     * Pode ser usado para colocar uma fonte num estilo de uma celula existente.
     * Pode ter efeitos secundarios convem criar um estilo novo para cada chamada
     * ao metodo por isso.
     */
    public void setFont(int row,int column,String fontName,short fontHeightInPoints,boolean isItalic,boolean isStrikeOut,boolean isBold){
		HSSFCell cell = getCell(row,column);
		HSSFCellStyle style = cell.getCellStyle();
        HSSFFont font = workbook.createFont();
        font.setFontHeightInPoints(fontHeightInPoints);
        if(StringUtil.isEmpty(fontName) || fontName == null){
        	font.setFontName(COURIER_NEW_FONT);
        }else{
        	font.setFontName(fontName);
        }
        font.setItalic(isItalic);
        font.setStrikeout(isStrikeOut);
        if(isBold){
            font.setBoldweight(BOLDWEIGHT_BOLD);
        }
        style.setFont(font);
    }

	/**
	 * Pode ser usado para colocar uma cor num estilo de uma celula existente.
	 * Pode ter efeitos secundarios convem criar um estilo novo para cada chamada
	 * ao metodo por isso.
	 */
	public void setCellColor(int row, int column,short fillForegroundColor, short fillPattern) {
		HSSFCell cell = getCell(row,column);
        HSSFCellStyle style = cell.getCellStyle();
        style.setFillForegroundColor(fillForegroundColor);
        style.setFillPattern(fillPattern);
        cell.setCellStyle(style);
	}

	/**
	 * Pode ser usado para colocar uma borda numa celula existente.
	 * Pode ter efeitos secundarios convem criar um estilo novo para cada chamada
	 * ao metodo por isso.
	 */
	public void setCellBorder(int row, int column) {
		HSSFCell cell = getCell(row,column);
		HSSFCellStyle originalStyle = cell.getCellStyle();
		String styleName = "cellBorder-" + originalStyle.getIndex();
		HSSFCellStyle style = (HSSFCellStyle) styles.get(styleName);
		if (style == null) {
			style = getStyle(styleName);
			style.cloneStyleFrom(originalStyle);
		}
		setCellBorder(cell, style);
	}

	/**
	 * Pode ser chamado em cell.getCellStyle() ou newStyle. Pode ter efeitos secundarios
	 * convem criar um estilo novo para cada chamada ao metodo.
	 */
	public void setCellBorder(HSSFCell cell,HSSFCellStyle style) {
		setCellBorder(cell,style,-1,-1);
	}	

	/**
	 * Pode ser chamado em cell.getCellStyle() ou newStyle. Pode ter efeitos secundarios
	 * convem criar um estilo novo para cada chamada ao metodo.
	 */
	public void setCellBorder(HSSFCell cell,HSSFCellStyle style,int row,int column) {
		style.setBorderBottom((short) 1);
		style.setBottomBorderColor((short)8);
		style.setBorderLeft((short) 1);
		style.setLeftBorderColor((short)8);
		style.setBorderRight((short) 1);
		style.setRightBorderColor((short)8);
		style.setBorderTop((short) 1);
		style.setTopBorderColor((short)8);
		if(cell!=null){
			cell.setCellStyle(style);
		}
	}

	/**
	 * Pode ser usado para colocar uma borda numa celula existente.
	 * Pode ter efeitos secundarios convem criar um estilo novo para cada chamada
	 * ao metodo por isso.
	 */
	public void setLeftBorder(int row, int column) {
		HSSFCell cell = getCell(row,column);
		HSSFCellStyle originalStyle = cell.getCellStyle();
		HSSFCellStyle style = getStyle(originalStyle.getFillForegroundColor(),originalStyle.getFillPattern(),true);
		setLeftBorder(cell, style,HSSFColor.BLACK.index,HSSFCellStyle.BORDER_THIN);
	}

	/**
	 * Pode ser chamado em cell.getCellStyle() ou newStyle. Pode ter efeitos secundarios
	 * convem criar um estilo novo para cada chamada ao metodo.
	 */
	public void setLeftBorder(HSSFCell cell,HSSFCellStyle style) {
		setLeftBorder(cell, style,HSSFColor.BLACK.index,HSSFCellStyle.BORDER_THIN);
	}

	/**
	 * Pode ser chamado em cell.getCellStyle() ou newStyle. Pode ter efeitos secundarios
	 * convem criar um estilo novo para cada chamada ao metodo.
	 */
	public void setLeftBorder(HSSFCell cell,HSSFCellStyle style,short color,short typeBorder) {
        style.setBorderLeft(typeBorder);
	    style.setLeftBorderColor(color);
	    if(cell!=null){
			cell.setCellStyle(style);
	    }
	}

	/**
	 * Pode ser usado para colocar uma borda numa celula existente.
	 * Pode ter efeitos secundarios convem criar um estilo novo para cada chamada
	 * ao metodo por isso.
	 */
	public void setRightBorder(int row, int column) {
		HSSFCell cell = getCell(row,column);
		HSSFCellStyle originalStyle = cell.getCellStyle();
		HSSFCellStyle style = getStyle(originalStyle.getFillForegroundColor(),originalStyle.getFillPattern(),true);
		setRightBorder(cell, style,HSSFColor.BLACK.index,HSSFCellStyle.BORDER_THIN);
	}

	/**
	 * Pode ser chamado em cell.getCellStyle() ou newStyle. Pode ter efeitos secundarios
	 * convem criar um estilo novo para cada chamada ao metodo.
	 */
	public void setRightBorder(HSSFCell cell,HSSFCellStyle style) {
		setRightBorder(cell, style,HSSFColor.BLACK.index,HSSFCellStyle.BORDER_THIN);
	}

	/**
	 * Pode ser chamado em cell.getCellStyle() ou newStyle. Pode ter efeitos secundarios
	 * convem criar um estilo novo para cada chamada ao metodo.
	 */
	public void setRightBorder(HSSFCell cell,HSSFCellStyle style,short color,short typeBorder) {
        style.setBorderRight(typeBorder);
	    style.setRightBorderColor(color);
	    if(cell!=null){
			cell.setCellStyle(style);
	    }
	}

	/**
	 * Pode ser usado para colocar uma borda numa celula existente.
	 * Pode ter efeitos secundarios convem criar um estilo novo para cada chamada
	 * ao metodo por isso.
	 */
	public void setTopBorder(int row, int column) {
		HSSFCell cell = getCell(row,column);
		HSSFCellStyle originalStyle = cell.getCellStyle();
		HSSFCellStyle style = getStyle(originalStyle.getFillForegroundColor(),originalStyle.getFillPattern(),true);
		setTopBorder(cell, style,HSSFColor.BLACK.index,HSSFCellStyle.BORDER_THIN);
	}

	/**
	 * Pode ser chamado em cell.getCellStyle() ou newStyle. Pode ter efeitos secundarios
	 * convem criar um estilo novo para cada chamada ao metodo.
	 */
	public void setTopBorder(HSSFCell cell,HSSFCellStyle style) {
		setTopBorder(cell, style,HSSFColor.BLACK.index,HSSFCellStyle.BORDER_THIN);
	}

	/**
	 * Pode ser chamado em cell.getCellStyle() ou newStyle. Pode ter efeitos secundarios
	 * convem criar um estilo novo para cada chamada ao metodo.
	 */
	public void setTopBorder(HSSFCell cell,HSSFCellStyle style,short color,short typeBorder) {
        style.setBorderTop(typeBorder);
	    style.setTopBorderColor(color);
	    if(cell!=null){
			cell.setCellStyle(style);
	    }
	}

	/**
	 * Pode ser usado para colocar uma borda numa celula existente.
	 * Pode ter efeitos secundarios convem criar um estilo novo para cada chamada
	 * ao metodo por isso.
	 */
	public void setLeftRightBorder(int row, int column) {
		HSSFCell cell = getCell(row,column);
		HSSFCellStyle originalStyle = cell.getCellStyle();
		HSSFCellStyle style = getStyle(originalStyle.getFillForegroundColor(),originalStyle.getFillPattern(),true);
		setLeftRightBorder(cell, style,HSSFColor.BLACK.index,HSSFCellStyle.BORDER_THIN);
	}

	/**
	 * Pode ser chamado em cell.getCellStyle() ou newStyle. Pode ter efeitos secundarios
	 * convem criar um estilo novo para cada chamada ao metodo.
	 */
	public void setLeftRightBorder(HSSFCell cell,HSSFCellStyle style) {
		setLeftRightBorder(cell, style,HSSFColor.BLACK.index,HSSFCellStyle.BORDER_THIN);
	}

	/**
	 * Pode ser chamado em cell.getCellStyle() ou newStyle. Pode ter efeitos secundarios
	 * convem criar um estilo novo para cada chamada ao metodo.
	 */
	public void setLeftRightBorder(HSSFCell cell,HSSFCellStyle style,short color,short typeBorder) {
        style.setBorderLeft(typeBorder);
        style.setBorderRight(typeBorder);
	    style.setLeftBorderColor(color);
	    if(cell!=null){
			cell.setCellStyle(style);
	    }
	}

	/**
	 * Pode ser usado para colocar uma borda numa celula existente.
	 * Pode ter efeitos secundarios convem criar um estilo novo para cada chamada
	 * ao metodo por isso.
	 */
	public void setTopBottomBorder(int row, int column) {
		HSSFCell cell = getCell(row,column);
		HSSFCellStyle originalStyle = cell.getCellStyle();
		HSSFCellStyle style = getStyle(originalStyle.getFillForegroundColor(),originalStyle.getFillPattern(),true);
		setTopBottomBorder(cell, style,HSSFColor.BLACK.index,HSSFCellStyle.BORDER_THIN);
	}

	/**
	 * Pode ser chamado em cell.getCellStyle() ou newStyle. Pode ter efeitos secundarios
	 * convem criar um estilo novo para cada chamada ao metodo.
	 */
	public void setTopBottomBorder(HSSFCell cell,HSSFCellStyle style) {
		setTopBottomBorder(cell, style,HSSFColor.BLACK.index,HSSFCellStyle.BORDER_THIN);
	}

	/**
	 * Pode ser chamado em cell.getCellStyle() ou newStyle. Pode ter efeitos secundarios
	 * convem criar um estilo novo para cada chamada ao metodo.
	 */
	public void setTopBottomBorder(HSSFCell cell,HSSFCellStyle style,short color,short typeBorder) {
        style.setBorderTop(typeBorder);
        style.setBorderBottom(typeBorder);
	    style.setTopBorderColor(color);
	    if(cell!=null){
			cell.setCellStyle(style);
	    }
	}

	/**
	 * Pode ser usado para colocar uma borda numa celula existente.
	 * Pode ter efeitos secundarios convem criar um estilo novo para cada chamada
	 * ao metodo por isso.
	 */
	public void setBottomBorder(int row, int column) {
		HSSFCell cell = getCell(row,column);
		HSSFCellStyle originalStyle = cell.getCellStyle();
		HSSFCellStyle style = getStyle(originalStyle.getFillForegroundColor(),originalStyle.getFillPattern(),true);
		setBottomBorder(cell, style,HSSFColor.BLACK.index,HSSFCellStyle.BORDER_THIN);
	}

	/**
	 * Pode ser chamado em cell.getCellStyle() ou newStyle. Pode ter efeitos secundarios
	 * convem criar um estilo novo para cada chamada ao metodo.
	 */
	public void setBottomBorder(HSSFCell cell,HSSFCellStyle style) {
		setBottomBorder(cell, style,HSSFColor.BLACK.index,HSSFCellStyle.BORDER_THIN);
	}

	/**
	 * Pode ser chamado em cell.getCellStyle() ou newStyle. Pode ter efeitos secundarios
	 * convem criar um estilo novo para cada chamada ao metodo.
	 */
	public void setBottomBorder(HSSFCell cell,HSSFCellStyle style,short color,short typeBorder) {
        style.setBorderBottom(typeBorder);
	    style.setBottomBorderColor(color);
	    if(cell!=null){
			cell.setCellStyle(style);
	    }
	}

	/**
	 * Cria o header para uma folha excel de uma lista de com registos.
	 */
	public void makeHeaderFromRecord(List records) {
		int pos = 0;
		if (!records.isEmpty()) {
			Record record = (Record) records.get(0);
			List fieldNames = record.getFieldNames();			
			for (int i = 0; i < fieldNames.size(); i++) {
				String nameField = (String) fieldNames.get(i);
				setCellValue(pos, i, nameField,colorNivel_1,fillForegroundColor,true,(short)10,COURIER_NEW_FONT,false,horizontalCenterAlign, verticalCenterAlign,wrappedText, true);
			}

			setFreezePane(pos + 1, 0); 
		}
	}
	
	/**
	 * Cria o header para uma folha excel de uma lista de objetos do tipo DMO.
	 */
	public void makeHeaderFromDMO(List dmos) {
		int pos = 0;
		if (!dmos.isEmpty()) {
			DMObject dmo = (DMObject) dmos.get(0);
			List fieldNames =  dmo.getOrderedNames();
			for (int i = 0; i < fieldNames.size(); i++) {
				String nameField = (String) fieldNames.get(i);
				setCellValue(pos, i, nameField,colorNivel_1,fillForegroundColor,true,(short)10,COURIER_NEW_FONT,false,horizontalCenterAlign, verticalCenterAlign,wrappedText, true);
			}

			setFreezePane(pos + 1, 0); 
		}
	}
			
	/**
	 * Cria as linhas na folha excel de uma lista de com registos.
	 * Nota: O parametro types pode ser null ou ter vazio, sera obtido o tipo dos objetos
	 * da List de registos.
	 */
	public int fillFromRecords(List records,Map types, int pos, boolean hasBorder) {
		Map nameSizeColumn = new LinkedHashMap();
		Map nameColumnCellID = new HashMap();
		if (records == null || records.isEmpty()) {
			return pos;
		}		
		for (Iterator iterator = records.iterator(); iterator.hasNext();) {
				Record record = (Record) iterator.next();
				List fieldNames = record.getOrderedFieldNames();			
				// Cria Dicionario  colunaNome/colunaExcel para substituir a formula
				if (MapUtil.isEmpty(nameColumnCellID)) {
					fillNameColumnCell(fieldNames, nameColumnCellID);
				}
				fillColumns(fieldNames,record ,types, nameColumnCellID, pos, hasBorder, nameSizeColumn);
				pos++;
		}			
		return pos;
	}
	
	/**
	 * Cria as linhas na folha excel de uma lista de objetos do tipo DMO.
	 * Nota: O parametro types pode ter null ou vazio, sera obtido o tipo dos objetos
	 * da List de registos.
	 */
	public int fillFromDMOs(List dmos,Map types, int pos, boolean hasBorder) {
		Map nameSizeColumn = new LinkedHashMap();
		Map nameColumnCellID = new LinkedHashMap();
		if (dmos == null || dmos.isEmpty()) {
			return pos;
		}		
		for (Iterator iterator = dmos.iterator(); iterator.hasNext();) {
			DMObject dmo = (DMObject) iterator.next();
			List fieldNames = dmo.getOrderedNames();
			// Cria Dicionario de colunaNome/colunaExcel para substituir a formula
			if (MapUtil.isEmpty(nameColumnCellID)) {
				fillNameColumnCell(fieldNames, nameColumnCellID);
			}
			fillColumns(fieldNames,dmo.getRecord() ,types, nameColumnCellID, pos, hasBorder, nameSizeColumn);
			pos++;
		}			
		return pos;
	}
		
	private void fillColumns(List fieldNames,Record record ,Map types, Map nameColumnCellID, int posLinha, boolean hasBorder, Map nameSizeColumn) {
		for (int i = 0; i < fieldNames.size(); i++) {
			String nameField = (String) fieldNames.get(i);
			fillColumn(record, types, posLinha, i, hasBorder, nameField,nameSizeColumn,nameColumnCellID);
		}
		setColumnSize(nameSizeColumn);
	}
		
		/**
		 * Formula pode ser null, usar para colunas numerico.
		 */
	public void fillColumn(Record record, Map types,int poslinha, int posColuna, boolean hasBorder, String nameField,Map nameSizeColumn,Map nameColumnCellID) {
		int fieldType = record.getObject(nameField) == null ? -1 : getColumnType(record, nameField, types);	
		String formula, formulaTranslate;
		HSSFCellStyle newCellStyle;
		int intValue;
		double doubleValue;
		 
		switch (fieldType) {
		case INTEGER:
			formula = record.getString(nameField);
			intValue = -1;
			formulaTranslate = null;
			if(formula.charAt(0) == '='){
				formulaTranslate = translateFormula(formula, nameColumnCellID, poslinha);
			}else{
				intValue = Integer.parseInt(formula);	
			}	
			
			newCellStyle = (HSSFCellStyle) styles.get(nameField);
			setCellValue(poslinha, posColuna, intValue, formulaTranslate,newCellStyle);
			saveMaxColumnSize(nameSizeColumn,nameField, formulaTranslate==null?String.valueOf(intValue):formulaTranslate);
			if(hasBorder && newCellStyle==null){
				setCellBorder(poslinha,posColuna);
			}
			break;
		case EURO:
			formula = record.getString(nameField);
			formulaTranslate = null;
			double euroValue = -1;
			if(formula.charAt(0) == '='){
				formulaTranslate = translateFormula(formula, nameColumnCellID, poslinha);
			}else{
				euroValue = Double.parseDouble(formula) * 0.01;
						
			}	
			setEuroCellValue(poslinha, posColuna, euroValue, hasBorder, true, formulaTranslate,(HSSFCellStyle)styles.get(nameField));
			saveMaxColumnSize(nameSizeColumn,nameField, formulaTranslate==null?String.valueOf(euroValue):formulaTranslate);
			break;
		case DOUBLE:
			formula = record.getString(nameField);
			formulaTranslate = null;
			doubleValue = -1.0;
			if(formula.charAt(0) == '='){
				formulaTranslate = translateFormula(formula, nameColumnCellID, poslinha);
			}else{
				doubleValue = Double.parseDouble(formula);
			}	
			newCellStyle = (HSSFCellStyle) styles.get(nameField);
			setCellValue(poslinha, posColuna, doubleValue, formulaTranslate,newCellStyle);
			saveMaxColumnSize(nameSizeColumn,nameField, formulaTranslate==null?String.valueOf(doubleValue):formulaTranslate);
			if(hasBorder && newCellStyle==null){
				setCellBorder(poslinha,posColuna);
			}
			break;
		case DATE:
			formula = record.getString(nameField);
			DateTime data = null;
			formulaTranslate = null;
			if(formula.charAt(0) == '='){
				formulaTranslate = translateFormula(formula, nameColumnCellID, poslinha);
			}else{
				data = new DateTime(record.getDate(nameField));	
			}	
			newCellStyle = (HSSFCellStyle) styles.get(nameField);
			setCellValue(poslinha, posColuna, data, formulaTranslate,newCellStyle);
			saveMaxColumnSize(nameSizeColumn,nameField, formulaTranslate==null?data.toString():formulaTranslate);
			if(hasBorder && newCellStyle==null){
				setCellBorder(poslinha,posColuna);
			}	
			break;
		case PERCENTAGE:
			formula = record.getString(nameField);
			formulaTranslate = null;
			double percent = -1;
			if(formula.charAt(0) == '='){
				formulaTranslate = translateFormula(formula, nameColumnCellID, poslinha);
			}else{
				percent = Double.parseDouble(formula);	
			}	
			setPercentageCellValue(poslinha, posColuna, percent, hasBorder, formulaTranslate,(HSSFCellStyle)styles.get(nameField));
			saveMaxColumnSize(nameSizeColumn,nameField, formulaTranslate==null?String.valueOf(percent):formulaTranslate);
			break;
		default:
			String defaultStr = record.getString(nameField);
			newCellStyle = (HSSFCellStyle) styles.get(nameField);
			setCellValue(poslinha, posColuna, defaultStr,newCellStyle);
			if(hasBorder && newCellStyle==null){
				setCellBorder(poslinha,posColuna);
			}	
			saveMaxColumnSize(nameSizeColumn,nameField, defaultStr);
			break;
		}

	}
	
	public int getColumnType(Record record, String nameField, Map nameType) {
		if(nameType!=null && !nameType.isEmpty()){
			try {
				Integer integer = (Integer) nameType.get(nameField);
				if (integer != null) {
					return integer.intValue();
				} else {
					return getDefaultType(record.getObject(nameField));
				}	
			} catch (Exception e) {	
				return getDefaultType(record.getObject(nameField));
			}	
		}else{
			return getDefaultType(record.getObject(nameField));
		}	
	}

	private int getDefaultType(Object type) {
		if(type instanceof Integer){
			return INTEGER;
		}else if(type instanceof Double){
			return DOUBLE;
		}else if(type instanceof Date || type instanceof DateTime){
			return DATE;
		}else{
			return -1;
		}			
	}
	
	/**
	 * Tradutor de Formulas. Substitui cada referencia {nomeCampo} pela coluna
	 * excel correspondente concatenada com o numero da linha.
	 */
	private String translateFormula(String formula, Map nameColumnCellID,int posLinha) {
		StringBuffer translateFormula  =  new StringBuffer();
		int posParentheses;
		int _posLinha = posLinha +1;
		while (formula.indexOf("{")!=-1){
			posParentheses = formula.indexOf("{");
			translateFormula.append(formula.substring(0,posParentheses-1));
			String key = formula.substring(posParentheses + 1, formula.indexOf("}"));
			translateFormula.append((String)nameColumnCellID.get(key)).append(_posLinha);
			formula = formula.substring(formula.indexOf("}")+1);
		}
		translateFormula.append(formula);
		// Removes the first character
		return translateFormula.toString().substring(1);
	}
	
	private void fillNameColumnCell(List fieldNames, Map nameColumnCellID) {
		char alfabetoIterator = 'A';
		for (int i = 0; i < fieldNames.size(); i++) {
			String nameField = (String) fieldNames.get(i);
			nameColumnCellID.put(nameField , String.valueOf(alfabetoIterator));
			alfabetoIterator ++; 
		}
	}
	
	private void setColumnSize(Map nameSizeColumn) {
		 int column = 0;
		 short width;
		 for (Iterator iterator = nameSizeColumn.keySet().iterator(); iterator.hasNext();) {
			 Object key = iterator.next();
			 width = (short) (((Integer)nameSizeColumn.get(key)).intValue() * getValueToAdjustColumn() );
			 adjustColumnSize((short)column,width);
			 column++;
		 }
	}
	
	private void saveMaxColumnSize(Map nameSizeColumn,String nameColumn, String value) {
		int currentSize = nameSizeColumn.containsKey(nameColumn) ? ((Integer)nameSizeColumn.get(nameColumn)).intValue():0;
		int maxSize = Math.max(currentSize, Math.max(nameColumn.length(), value == null ? 0 : value.length()));
		nameSizeColumn.put(nameColumn, new Integer(maxSize));
	}
	
	public void adjustColumnSize(short column,short width) {
		sheet.setColumnWidth(column, width);
	}

	/**
	 * Cria estilo com formatação de Euro e com permissão de ajustar fontHeightInPoints,isItalic,isBold,hasBorde
	 */
	public HSSFCellStyle createPersonalizedEuroStyle(short fontHeightInPoints,String fontName, boolean isItalic,String euroFormat,boolean isBold, boolean hasBorder) {
		return createPersonalizedEuroStyle(fontHeightInPoints,fontName, isItalic,euroFormat,isBold, hasBorder, -1);
	}

	/**
	 * Cria estilo com formatação de Euro e com permissão de ajustar fontHeightInPoints,isItalic,isBold,hasBorder e typeBorder
	 */
	public HSSFCellStyle createPersonalizedEuroStyle(short fontHeightInPoints,String fontName, boolean isItalic,String euroFormat,boolean isBold, boolean hasBorder,int typeBorder) {
		HSSFCellStyle style = workbook.createCellStyle();
		HSSFFont font = workbook.createFont();
		style = createCommonStyle(style, font, fontHeightInPoints, fontName, isItalic, isBold, hasBorder, typeBorder);
		style.setDataFormat(workbook.createDataFormat().getFormat(euroFormat));
		return style;
	}

	/**
	 * Cria estilo com formatação de Percentagem e com permissão de ajustar fontHeightInPoints,isItalic,isBold,hasBordere typeBorder
	 */
	public HSSFCellStyle createPersonalizedPercentageStyle(short fontHeightInPoints, String fontName,boolean isItalic,boolean isBold,boolean hasBorder) {
		return createPersonalizedPercentageStyle(fontHeightInPoints, fontName, isItalic, isBold, hasBorder,-1);
	}

	/**
	 * Cria estilo com formatação de Percentagem e com permissão de ajustar fontHeightInPoints,isItalic,isBold,hasBordere typeBorder
	 */
	public HSSFCellStyle createPersonalizedPercentageStyle(short fontHeightInPoints, String fontName,boolean isItalic,boolean isBold,boolean hasBorder,int typeBorder) {
		HSSFCellStyle style = workbook.createCellStyle();	
		HSSFFont font = workbook.createFont();
		style = createCommonStyle(style, font, fontHeightInPoints, fontName, isItalic, isBold, hasBorder, typeBorder);
		style.setDataFormat(HSSFDataFormat.getBuiltinFormat("0.00%"));
		return style;
	}

	/**
	 * Cria estilo com formatação Normal e com permissão de ajustar fontHeightInPoints,isItalic,isBold,hasBordere typeBorder
	 */
	public HSSFCellStyle createPersonalizedNormalStyle(short fontHeightInPoints, String fontName,boolean isItalic,boolean isBold,boolean hasBorder,int typeBorder) {
		HSSFCellStyle style = workbook.createCellStyle();	
		HSSFFont font = workbook.createFont();
		return createCommonStyle(style, font, fontHeightInPoints, fontName, isItalic, isBold, hasBorder, typeBorder);
	}

	/**
	 * Cria estilo comum a todos os métodos createPersonalizedxxxStyle
	 */
	private HSSFCellStyle createCommonStyle(HSSFCellStyle style,HSSFFont font, short fontHeightInPoints, String fontName,boolean isItalic,boolean isBold,boolean hasBorder,int typeBorder) {
		font.setFontHeightInPoints(fontHeightInPoints);
		font.setFontName(fontName);
		font.setItalic(isItalic);
		if(isBold){
			font.setBoldweight(BOLDWEIGHT_BOLD);
		}
		style.setFont(font);
		if (hasBorder){
			switch (typeBorder) {
			case LEFT_BORDER:
				setLeftBorder(null, style);
				break;
			case RIGHT_BORDER:
				setRightBorder(null, style);
				break;
			case TOP_BORDER:
				setTopBorder(null, style);
				break;
			case BOTTON_BORDER:
				setBottomBorder(null, style);
				break;
			case LEFT_RIGHT_BORDER:
				setLeftRightBorder(null, style);
				break;
			case TOP_BOTTOM_BORDER:
				setTopBottomBorder(null, style);
				break;
		    default:
		    	setCellBorder(null, style);
			    break;
			}
		}
		return style;
	}

	/**
	 * Dada uma Region propria do HSSF, este metodo merge células para um recuadro
	 */
	public void mergeCells(Region region){
		sheet.addMergedRegion(region);
	}

	/**
	 * Dada uma Region ja mergida, este metodo desfaz esse merge
	 */
	public void unmergeCells(Region region){
		int numRegions = sheet.getNumMergedRegions();
		for (int i = 0; i < numRegions; i++) {
			Region r = sheet.getMergedRegionAt(i);
			if (r!=null && r.equals(region)) {
				sheet.removeMergedRegion(i);
				return;
			}
		}	
	}

	public void close() throws IOException {
		try {
			workbook.write(out);
		} finally {
			if (needsToClose) {
				out.close();
			}
		}
	}
	
	public int getValueToAdjustColumn() {
		return valueToAdjustColumn;
	}
	
	public void setValueToAdjustColumn(int valueToAdjustColumn) {
		this.valueToAdjustColumn = valueToAdjustColumn;
	}
	
	/**
	 * Redimensiona a coluna automaticamente
	 */
	public void autoSizeColumn(short column) {
		sheet.autoSizeColumn(column);
	}
	
	public String getHyperLinkFormula(String targetSheetName,String targetCell ,String targetSheetLabel){
        return HYPERLINK+"(\"#'"+targetSheetName+"'!"+targetCell+"\", \""+targetSheetLabel+"\")";
	}
	
	/**
	 * Configura o zoom, as margens e a impressão (papel A4) da sheet.
	 */
	public void setPrintConfigForSheet(boolean landscape,Short columnBreak,Short rowBreak,Double leftMarginSize,Double rightMarginSize,Double topMarginSize,Double bottomMarginSize,Short numeratorZoom,Short denominatorZoom) {
		if (numeratorZoom != null && denominatorZoom != null) {
			sheet.setZoom(numeratorZoom.intValue(), denominatorZoom.intValue());
		} else {
			sheet.setZoom(3, 4);
		}
		HSSFPrintSetup ps = sheet.getPrintSetup();
		ps.setLandscape(landscape);
		ps.setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);
		sheet.setAutobreaks(true);
		if (columnBreak!=null) {
			sheet.setColumnBreak(columnBreak.shortValue());
		}
		if (rowBreak != null) {
			sheet.setRowBreak(rowBreak.shortValue());
		}
		sheet.setHorizontallyCenter(true);
		if (leftMarginSize != null) {
			sheet.setMargin(HSSFSheet.LeftMargin, leftMarginSize.doubleValue());
		}
		if (rightMarginSize != null) {
			sheet.setMargin(HSSFSheet.RightMargin, rightMarginSize.doubleValue());
		}
		if (topMarginSize != null) {
			sheet.setMargin(HSSFSheet.TopMargin, topMarginSize.doubleValue());
		}
		if (bottomMarginSize != null) {
			sheet.setMargin(HSSFSheet.BottomMargin, bottomMarginSize.doubleValue());
		}

		ps.setFitHeight((short) 1);
		ps.setFitWidth((short) 1);
		sheet.setFitToPage(true);
	}
	
	/**
	 * Configura Altura de uma Linha
	 */
	public void setRowHeightInPoints(int row, float height) {
		getRow(row).setHeightInPoints(height);
	}
	
	/**
	 * Este metodo permite adicionar uma imagem a uma sheet. 
	 */
	public void addImage(InputStream image, HSSFClientAnchor anchor) throws IOException {
		try {
			byte[] bytes = IOUtils.toByteArray(image);
			int pic =  workbook.addPicture(bytes, 6);
			if (!patriarchs.containsKey(sheet)) {
				patriarchs.put(sheet, sheet.createDrawingPatriarch());
			}
			HSSFPatriarch drawing = (HSSFPatriarch) patriarchs.get(sheet);
			drawing.createPicture(anchor, pic);
		} finally {
			image.close();
	    }
	}
	
	/**
	 * Percorre as colunas de uma linha e aplica o estilo recebido.
	 */
	public void fillCellsWithStyle(HSSFCellStyle style, int currentLine, int start, int end) {
		for (int i = start; i <= end; i++) {
			setCellValue(currentLine,i,null,style);
		}

	}
}
