/*
 * Builds the shared Apache POI HSSF cell styles that report sheets apply to their cells, creating
 * every style and font through the given ExcelRenderer. The constructor fills all 24 public style
 * fields with blank styles; execute then creates a second, fresh set and configures it, so callers
 * must call execute first and read the fields only afterwards. Most styles come in families whose
 * top, middle, bottom and single-element variants differ only in which borders they draw, so a run
 * of stacked cells forms one outlined block. Several styles share one font object, so changing
 * that font changes all of them.
 */
package pt.opensoft.report.util;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.util.HSSFColor;

import pt.opensoft.excel.ExcelRenderer;

/**
 * The style fields are public and mutable, so any code holding this instance can read, replace or
 * restyle them, and every sheet using the same field shows the change.
 */
public class ReportHSSFCellStyleUtil {

	/**
	 * Bold white Tahoma text, centred both ways, on a solid fill of colour index 54, with no
	 * borders set.
	 */
	public HSSFCellStyle estiloNomeTeste;

	/**
	 * Bold black Tahoma on white, left-aligned and boxed on all four sides with thin borders;
	 * estiloValorCampo below is the same without bold.
	 */
	public HSSFCellStyle estiloNomeCampo;

	public HSSFCellStyle estiloValorCampo;

	/**
	 * The three InfGlobal value styles stack vertically: Top draws top and side borders, Middle
	 * only the sides, Botton bottom and sides, so three rows styled Top, Middle, Botton form one
	 * closed box.
	 */
	public HSSFCellStyle estiloValorTopInfGlobal;

	public HSSFCellStyle estiloValorBottonInfGlobal;

	public HSSFCellStyle estiloValorMiddleInfGlobal;

	/**
	 * The NOK styles use red, non-bold Tahoma, centred and wrapped, with the same top, middle,
	 * bottom and single-element border split as the other families.
	 */
	public HSSFCellStyle estiloResultadoSingleElementNOK;

	public HSSFCellStyle estiloResultadoTopNOK;

	public HSSFCellStyle estiloResultadoMiddleNOK;

	public HSSFCellStyle estiloResultadoBottonNOK;

	/**
	 * Bold black Tahoma with left alignment; the three Relatorio styles mix thin borders with
	 * border code 4, see configHSSFCellStyles.
	 */
	public HSSFCellStyle estiloRelatorioCampo;

	public HSSFCellStyle estiloRelatorioTopCampo;

	public HSSFCellStyle estiloRelatorioBottonCampo;

	/**
	 * Centred value style with the 0.00% number format and the borders of estiloValorTopInfGlobal,
	 * so it can head a column of InfGlobal cells.
	 */
	public HSSFCellStyle estiloPercentageTopInfGlobal;

	/**
	 * Results-table styles: the header is bold and centred with a full thin box, and the Top,
	 * Middle, Botton and SingleElement body styles wrap text, centre vertically and split borders
	 * by row position.
	 */
	public HSSFCellStyle estiloResultadosTestesHeaderTable;

	public HSSFCellStyle estiloResultadosTestesTopTable;

	public HSSFCellStyle estiloResultadosTestesMiddleTable;

	public HSSFCellStyle estiloResultadosTestesBottonTable;

	public HSSFCellStyle estiloResultadosTestesSingleElementTable;

	/**
	 * Link styles use an underlined blue font and the same row-position border split; NoBorders
	 * draws no border at all.
	 */
	public HSSFCellStyle estiloLinkTopTable;

	public HSSFCellStyle estiloLinkMiddleTable;

	public HSSFCellStyle estiloLinkBottonTable;

	public HSSFCellStyle estiloLinkSingleElementTable;

	public HSSFCellStyle estiloLinkNoBordersTable;

	/**
	 * Source of every style and font created here; each call to initExcelStyles or
	 * configHSSFCellStyles asks it for new objects.
	 */
	private ExcelRenderer excel;

	/**
	 * Creates blank styles at once so every field is non-null after construction, even before
	 * execute runs.
	 */
	public ReportHSSFCellStyleUtil(ExcelRenderer excel){
		this.excel = excel;
		initExcelStyles();
	}

	/**
	 * Order matters: init must run before config, because config dereferences every field and
	 * configures whatever objects the fields hold at that moment. Calling execute again builds yet
	 * another configured set and leaves earlier references pointing at the previous objects.
	 */
	public void execute(){
		initExcelStyles();
		configHSSFCellStyles();
	}

	/**
	 * Replaces every style field with a new object from the renderer, dropping any configuration
	 * the old objects had. A reference obtained from a field before this runs keeps pointing at
	 * the old style.
	 */
	private void initExcelStyles(){
		estiloNomeTeste = excel.createNewStyle();
		estiloNomeCampo = excel.createNewStyle();
		estiloValorCampo = excel.createNewStyle();
		estiloPercentageTopInfGlobal = excel.createNewStyle();
		estiloValorTopInfGlobal = excel.createNewStyle();
		estiloValorMiddleInfGlobal = excel.createNewStyle();
		estiloValorBottonInfGlobal = excel.createNewStyle();
		estiloResultadosTestesHeaderTable = excel.createNewStyle();
		estiloResultadosTestesTopTable = excel.createNewStyle();
		estiloResultadosTestesMiddleTable = excel.createNewStyle();
		estiloResultadosTestesBottonTable = excel.createNewStyle();
		estiloResultadosTestesSingleElementTable = excel.createNewStyle();
		estiloLinkTopTable = excel.createNewStyle();
		estiloLinkMiddleTable = excel.createNewStyle();
		estiloLinkBottonTable = excel.createNewStyle();
		estiloLinkSingleElementTable = excel.createNewStyle();
		estiloLinkNoBordersTable = excel.createNewStyle();
		estiloResultadoSingleElementNOK = excel.createNewStyle();
		estiloResultadoTopNOK = excel.createNewStyle();
		estiloResultadoMiddleNOK = excel.createNewStyle();
		estiloResultadoBottonNOK = excel.createNewStyle();
		estiloRelatorioCampo = excel.createNewStyle();
		estiloRelatorioTopCampo = excel.createNewStyle();
		estiloRelatorioBottonCampo = excel.createNewStyle();
	}

	/**
	 * Configures each style in turn and creates four fonts on the way: one for the test name, one
	 * for field names, one shared by value and results-body styles, one shared by the Relatorio
	 * and header styles, plus a red one for NOK cells and an underlined one for links. Later
	 * sections reuse locals declared in earlier ones, so moving a section above the one that
	 * declares its font or colour will not compile.
	 */
	private void configHSSFCellStyles(){
		estiloNomeTeste.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		short corNomeTeste = HSSFColor.WHITE.index;
		// Palette index given as a raw short rather than an HSSFColor constant.
		short corBackgroundNomeTeste = (short) 54;
		HSSFFont fontNomeTeste = excel.getNewFont();
		fontNomeTeste.setFontName("Tahoma");
		fontNomeTeste.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		fontNomeTeste.setColor(corNomeTeste);		
		estiloNomeTeste.setFont(fontNomeTeste);
		// Both fill colours get the same value and the pattern is solid, so the foreground colour
		// fills the whole cell; the same trio recurs in every style below.
		estiloNomeTeste.setFillBackgroundColor(corBackgroundNomeTeste);
		estiloNomeTeste.setFillForegroundColor(corBackgroundNomeTeste);
		estiloNomeTeste.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		// Vertical alignment comes from a constant on ExcelRenderer rather than from
		// HSSFCellStyle.
		estiloNomeTeste.setVerticalAlignment(ExcelRenderer.verticalCenterAlign);

		estiloNomeCampo.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		short corNomeCampo = HSSFColor.BLACK.index;
		short corBackgroundNomeCampo = HSSFColor.WHITE.index;
		HSSFFont fontNomeCampo = excel.getNewFont();
		fontNomeCampo.setFontName("Tahoma");
		fontNomeCampo.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		fontNomeCampo.setColor(corNomeCampo);
		estiloNomeCampo.setFont(fontNomeCampo);
		estiloNomeCampo.setFillBackgroundColor(corBackgroundNomeCampo);
		estiloNomeCampo.setFillForegroundColor(corBackgroundNomeCampo);
		estiloNomeCampo.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloNomeCampo.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		estiloNomeCampo.setBorderTop(HSSFCellStyle.BORDER_THIN);
		estiloNomeCampo.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloNomeCampo.setBorderRight(HSSFCellStyle.BORDER_THIN);
		
		estiloValorCampo.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		short corValorCampo = HSSFColor.BLACK.index;
		short corBackgroundValorCampo = HSSFColor.WHITE.index;
		// This font is shared by estiloValorCampo, the InfGlobal styles, the percentage style and
		// the four results-table body styles, so restyling it affects all of them.
		HSSFFont fontValorCampo = excel.getNewFont();
		fontValorCampo.setFontName("Tahoma");
		fontValorCampo.setColor(corValorCampo);
		estiloValorCampo.setFont(fontValorCampo);
		estiloValorCampo.setFillBackgroundColor(corBackgroundValorCampo);
		estiloValorCampo.setFillForegroundColor(corBackgroundValorCampo);
		estiloValorCampo.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloValorCampo.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		estiloValorCampo.setBorderTop(HSSFCellStyle.BORDER_THIN);
		estiloValorCampo.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloValorCampo.setBorderRight(HSSFCellStyle.BORDER_THIN);
		
		estiloPercentageTopInfGlobal.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		// Reuses the value font and white background from the section above, so this block depends
		// on those locals existing.
		estiloPercentageTopInfGlobal.setFont(fontValorCampo);
		estiloPercentageTopInfGlobal.setFillBackgroundColor(corBackgroundValorCampo);
		estiloPercentageTopInfGlobal.setFillForegroundColor(corBackgroundValorCampo);
		estiloPercentageTopInfGlobal.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloPercentageTopInfGlobal.setBorderTop(HSSFCellStyle.BORDER_THIN);
		estiloPercentageTopInfGlobal.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloPercentageTopInfGlobal.setBorderRight(HSSFCellStyle.BORDER_THIN);
		// Looks up the built-in 0.00% format index; a cell value of 0.1234 then shows as 12.34%.
		estiloPercentageTopInfGlobal.setDataFormat(HSSFDataFormat.getBuiltinFormat("0.00%"));
		
		estiloValorTopInfGlobal.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		estiloValorTopInfGlobal.setFont(fontValorCampo);
		estiloValorTopInfGlobal.setFillBackgroundColor(corBackgroundValorCampo);
		estiloValorTopInfGlobal.setFillForegroundColor(corBackgroundValorCampo);
		estiloValorTopInfGlobal.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloValorTopInfGlobal.setBorderTop(HSSFCellStyle.BORDER_THIN);
		estiloValorTopInfGlobal.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloValorTopInfGlobal.setBorderRight(HSSFCellStyle.BORDER_THIN);
		
		estiloValorBottonInfGlobal.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		estiloValorBottonInfGlobal.setFont(fontValorCampo);
		estiloValorBottonInfGlobal.setFillBackgroundColor(corBackgroundValorCampo);
		estiloValorBottonInfGlobal.setFillForegroundColor(corBackgroundValorCampo);
		estiloValorBottonInfGlobal.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		// Botton leaves the top edge unset, so it joins the Middle cell above without a line
		// between them.
		estiloValorBottonInfGlobal.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		estiloValorBottonInfGlobal.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloValorBottonInfGlobal.setBorderRight(HSSFCellStyle.BORDER_THIN);
		
		estiloValorMiddleInfGlobal.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		estiloValorMiddleInfGlobal.setFont(fontValorCampo);
		estiloValorMiddleInfGlobal.setFillBackgroundColor(corBackgroundValorCampo);
		estiloValorMiddleInfGlobal.setFillForegroundColor(corBackgroundValorCampo);
		estiloValorMiddleInfGlobal.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		// Middle sets only the side borders, so a run of Middle rows shows one continuous column
		// with no lines between rows.
		estiloValorMiddleInfGlobal.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloValorMiddleInfGlobal.setBorderRight(HSSFCellStyle.BORDER_THIN);
		
		estiloRelatorioCampo.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		short corRelatorioCampo = HSSFColor.BLACK.index;
		short corBackgroundRelatorioCampo = HSSFColor.WHITE.index;
		// Bold black font shared by the three Relatorio styles and the results-table header.
		HSSFFont fontRelatorioCampo = excel.getNewFont();
		fontRelatorioCampo.setFontName("Tahoma");
		fontRelatorioCampo.setColor(corRelatorioCampo);
		fontRelatorioCampo.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		estiloRelatorioCampo.setFont(fontRelatorioCampo);
		estiloRelatorioCampo.setFillBackgroundColor(corBackgroundRelatorioCampo);
		estiloRelatorioCampo.setFillForegroundColor(corBackgroundRelatorioCampo);
		estiloRelatorioCampo.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		// Top and bottom edges use raw border code 4 rather than BORDER_THIN, while the sides stay
		// thin.
		estiloRelatorioCampo.setBorderBottom((short) 4);
		estiloRelatorioCampo.setBorderTop((short) 4);
		estiloRelatorioCampo.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloRelatorioCampo.setBorderRight(HSSFCellStyle.BORDER_THIN);
		estiloRelatorioTopCampo.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		estiloRelatorioTopCampo.setFont(fontRelatorioCampo);
		estiloRelatorioTopCampo.setFillBackgroundColor(corBackgroundRelatorioCampo);
		estiloRelatorioTopCampo.setFillForegroundColor(corBackgroundRelatorioCampo);
		estiloRelatorioTopCampo.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		// Top variant keeps a thin outer top edge and code 4 below; Botton mirrors it with code 4
		// above and a thin bottom, so a column Top, Campo, Campo, Botton has thin outer edges and
		// code-4 lines between rows.
		estiloRelatorioTopCampo.setBorderBottom((short) 4);
		estiloRelatorioTopCampo.setBorderTop(HSSFCellStyle.BORDER_THIN);
		estiloRelatorioTopCampo.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloRelatorioTopCampo.setBorderRight(HSSFCellStyle.BORDER_THIN);
		estiloRelatorioBottonCampo.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		estiloRelatorioBottonCampo.setFont(fontRelatorioCampo);
		estiloRelatorioBottonCampo.setFillBackgroundColor(corBackgroundRelatorioCampo);
		estiloRelatorioBottonCampo.setFillForegroundColor(corBackgroundRelatorioCampo);
		estiloRelatorioBottonCampo.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloRelatorioBottonCampo.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		estiloRelatorioBottonCampo.setBorderTop((short) 4);
		estiloRelatorioBottonCampo.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloRelatorioBottonCampo.setBorderRight(HSSFCellStyle.BORDER_THIN);

		// Header is centred while the body styles below are left-aligned, and only the header uses
		// the bold font.
		estiloResultadosTestesHeaderTable.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		estiloResultadosTestesHeaderTable.setFont(fontRelatorioCampo);
		estiloResultadosTestesHeaderTable.setFillBackgroundColor(corBackgroundRelatorioCampo);
		estiloResultadosTestesHeaderTable.setFillForegroundColor(corBackgroundRelatorioCampo);
		estiloResultadosTestesHeaderTable.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloResultadosTestesHeaderTable.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		estiloResultadosTestesHeaderTable.setBorderTop(HSSFCellStyle.BORDER_THIN);
		estiloResultadosTestesHeaderTable.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloResultadosTestesHeaderTable.setBorderRight(HSSFCellStyle.BORDER_THIN);

		estiloResultadosTestesTopTable.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		estiloResultadosTestesTopTable.setFont(fontValorCampo);
		estiloResultadosTestesTopTable.setFillBackgroundColor(corBackgroundRelatorioCampo);
		estiloResultadosTestesTopTable.setFillForegroundColor(corBackgroundRelatorioCampo);
		estiloResultadosTestesTopTable.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		// Bottom edge is set to none explicitly, so the row below decides whether a line appears;
		// the Botton style likewise clears its top edge.
		estiloResultadosTestesTopTable.setBorderBottom(HSSFCellStyle.BORDER_NONE);
		estiloResultadosTestesTopTable.setBorderTop(HSSFCellStyle.BORDER_THIN);
		estiloResultadosTestesTopTable.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloResultadosTestesTopTable.setBorderRight(HSSFCellStyle.BORDER_THIN);
		// Wrapping lets long result text grow the row height instead of spilling into the next
		// cell; vertical centring keeps short text level with wrapped neighbours.
		estiloResultadosTestesTopTable.setWrapText(true);
		estiloResultadosTestesTopTable.setVerticalAlignment(ExcelRenderer.verticalCenterAlign);

		estiloResultadosTestesMiddleTable.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		estiloResultadosTestesMiddleTable.setFont(fontValorCampo);
		estiloResultadosTestesMiddleTable.setFillBackgroundColor(corBackgroundRelatorioCampo);
		estiloResultadosTestesMiddleTable.setFillForegroundColor(corBackgroundRelatorioCampo);
		estiloResultadosTestesMiddleTable.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloResultadosTestesMiddleTable.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloResultadosTestesMiddleTable.setBorderRight(HSSFCellStyle.BORDER_THIN);
		estiloResultadosTestesMiddleTable.setWrapText(true);
		estiloResultadosTestesMiddleTable.setVerticalAlignment(ExcelRenderer.verticalCenterAlign);

		estiloResultadosTestesBottonTable.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		estiloResultadosTestesBottonTable.setFont(fontValorCampo);
		estiloResultadosTestesBottonTable.setFillBackgroundColor(corBackgroundRelatorioCampo);
		estiloResultadosTestesBottonTable.setFillForegroundColor(corBackgroundRelatorioCampo);
		estiloResultadosTestesBottonTable.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloResultadosTestesBottonTable.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		estiloResultadosTestesBottonTable.setBorderTop(HSSFCellStyle.BORDER_NONE);
		estiloResultadosTestesBottonTable.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloResultadosTestesBottonTable.setBorderRight(HSSFCellStyle.BORDER_THIN);
		estiloResultadosTestesBottonTable.setWrapText(true);
		estiloResultadosTestesBottonTable.setVerticalAlignment(ExcelRenderer.verticalCenterAlign);

		// Single-element styles draw all four edges, for a block of one row where Top and Botton
		// would each leave one side open.
		estiloResultadosTestesSingleElementTable.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		estiloResultadosTestesSingleElementTable.setFont(fontValorCampo);
		estiloResultadosTestesSingleElementTable.setFillBackgroundColor(corBackgroundRelatorioCampo);
		estiloResultadosTestesSingleElementTable.setFillForegroundColor(corBackgroundRelatorioCampo);
		estiloResultadosTestesSingleElementTable.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloResultadosTestesSingleElementTable.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		estiloResultadosTestesSingleElementTable.setBorderTop(HSSFCellStyle.BORDER_THIN);
		estiloResultadosTestesSingleElementTable.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloResultadosTestesSingleElementTable.setBorderRight(HSSFCellStyle.BORDER_THIN);
		estiloResultadosTestesSingleElementTable.setWrapText(true);
		estiloResultadosTestesSingleElementTable.setVerticalAlignment(ExcelRenderer.verticalCenterAlign);

		estiloResultadoSingleElementNOK.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		// Red font used by all four NOK styles; NOK cells keep the white background declared for
		// estiloNomeCampo.
		short corResultadoNOK = HSSFColor.RED.index;
		HSSFFont fontResultadoNOK = excel.getNewFont();
		fontResultadoNOK.setFontName("Tahoma");
		fontResultadoNOK.setColor(corResultadoNOK);
		estiloResultadoSingleElementNOK.setWrapText(true);
		estiloResultadoSingleElementNOK.setFont(fontResultadoNOK);
		// Fill colour comes from corBackgroundNomeCampo, declared in the NomeCampo section, so
		// that section must stay above this one.
		estiloResultadoSingleElementNOK.setFillBackgroundColor(corBackgroundNomeCampo);
		estiloResultadoSingleElementNOK.setFillForegroundColor(corBackgroundNomeCampo);
		estiloResultadoSingleElementNOK.setWrapText(true);
		estiloResultadoSingleElementNOK.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloResultadoSingleElementNOK.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		estiloResultadoSingleElementNOK.setBorderTop(HSSFCellStyle.BORDER_THIN);
		estiloResultadoSingleElementNOK.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloResultadoSingleElementNOK.setBorderRight(HSSFCellStyle.BORDER_THIN);
		estiloResultadoSingleElementNOK.setVerticalAlignment(ExcelRenderer.verticalCenterAlign);

		// Top NOK draws top and sides only and sets no bottom edge, matching the results-table Top
		// style so NOK cells can sit in the same rows.
		estiloResultadoTopNOK.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		estiloResultadoTopNOK.setFont(fontResultadoNOK);
		estiloResultadoTopNOK.setFillBackgroundColor(corBackgroundNomeCampo);
		estiloResultadoTopNOK.setFillForegroundColor(corBackgroundNomeCampo);
		estiloResultadoTopNOK.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloResultadoTopNOK.setWrapText(true);
		estiloResultadoTopNOK.setBorderTop(HSSFCellStyle.BORDER_THIN);
		estiloResultadoTopNOK.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloResultadoTopNOK.setBorderRight(HSSFCellStyle.BORDER_THIN);
		estiloResultadoTopNOK.setVerticalAlignment(ExcelRenderer.verticalCenterAlign);

		estiloResultadoMiddleNOK.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		estiloResultadoMiddleNOK.setFont(fontResultadoNOK);
		estiloResultadoMiddleNOK.setFillBackgroundColor(corBackgroundNomeCampo);
		estiloResultadoMiddleNOK.setFillForegroundColor(corBackgroundNomeCampo);
		estiloResultadoMiddleNOK.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloResultadoMiddleNOK.setWrapText(true);
		estiloResultadoMiddleNOK.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloResultadoMiddleNOK.setBorderRight(HSSFCellStyle.BORDER_THIN);
		estiloResultadoMiddleNOK.setVerticalAlignment(ExcelRenderer.verticalCenterAlign);

		estiloResultadoBottonNOK.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		estiloResultadoBottonNOK.setFont(fontResultadoNOK);
		estiloResultadoBottonNOK.setFillBackgroundColor(corBackgroundNomeCampo);
		estiloResultadoBottonNOK.setFillForegroundColor(corBackgroundNomeCampo);
		estiloResultadoBottonNOK.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloResultadoBottonNOK.setWrapText(true);
		estiloResultadoBottonNOK.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		estiloResultadoBottonNOK.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloResultadoBottonNOK.setBorderRight(HSSFCellStyle.BORDER_THIN);
		estiloResultadoBottonNOK.setVerticalAlignment(ExcelRenderer.verticalCenterAlign);

		// Link font sets only underline and blue colour and no font name, so it keeps whatever
		// name getNewFont supplies, unlike the Tahoma fonts above.
		HSSFFont hlinkFont = excel.getNewFont();
	    hlinkFont.setUnderline(HSSFFont.U_SINGLE);
	    hlinkFont.setColor(HSSFColor.BLUE.index);

		// The link styles copy the border layout of the matching results-table styles, so a link
		// cell can take the place of a plain cell in the same row position.
		estiloLinkTopTable.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		estiloLinkTopTable.setFont(hlinkFont);
		estiloLinkTopTable.setFillBackgroundColor(corBackgroundRelatorioCampo);
		estiloLinkTopTable.setFillForegroundColor(corBackgroundRelatorioCampo);
		estiloLinkTopTable.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloLinkTopTable.setBorderBottom(HSSFCellStyle.BORDER_NONE);
		estiloLinkTopTable.setBorderTop(HSSFCellStyle.BORDER_THIN);
		estiloLinkTopTable.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloLinkTopTable.setBorderRight(HSSFCellStyle.BORDER_THIN);
		estiloLinkTopTable.setWrapText(true);
		estiloLinkTopTable.setVerticalAlignment(ExcelRenderer.verticalCenterAlign);

		estiloLinkMiddleTable.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		estiloLinkMiddleTable.setFont(hlinkFont);
		estiloLinkMiddleTable.setFillBackgroundColor(corBackgroundRelatorioCampo);
		estiloLinkMiddleTable.setFillForegroundColor(corBackgroundRelatorioCampo);
		estiloLinkMiddleTable.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloLinkMiddleTable.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloLinkMiddleTable.setBorderRight(HSSFCellStyle.BORDER_THIN);
		estiloLinkMiddleTable.setWrapText(true);
		estiloLinkMiddleTable.setVerticalAlignment(ExcelRenderer.verticalCenterAlign);

		estiloLinkBottonTable.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		estiloLinkBottonTable.setFont(hlinkFont);
		estiloLinkBottonTable.setFillBackgroundColor(corBackgroundRelatorioCampo);
		estiloLinkBottonTable.setFillForegroundColor(corBackgroundRelatorioCampo);
		estiloLinkBottonTable.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloLinkBottonTable.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		estiloLinkBottonTable.setBorderTop(HSSFCellStyle.BORDER_NONE);
		estiloLinkBottonTable.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloLinkBottonTable.setBorderRight(HSSFCellStyle.BORDER_THIN);
		estiloLinkBottonTable.setWrapText(true);
		estiloLinkBottonTable.setVerticalAlignment(ExcelRenderer.verticalCenterAlign);

		estiloLinkSingleElementTable.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		estiloLinkSingleElementTable.setFont(hlinkFont);
		estiloLinkSingleElementTable.setFillBackgroundColor(corBackgroundRelatorioCampo);
		estiloLinkSingleElementTable.setFillForegroundColor(corBackgroundRelatorioCampo);
		estiloLinkSingleElementTable.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloLinkSingleElementTable.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		estiloLinkSingleElementTable.setBorderTop(HSSFCellStyle.BORDER_THIN);
		estiloLinkSingleElementTable.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		estiloLinkSingleElementTable.setBorderRight(HSSFCellStyle.BORDER_THIN);
		estiloLinkSingleElementTable.setWrapText(true);
		estiloLinkSingleElementTable.setVerticalAlignment(ExcelRenderer.verticalCenterAlign);

		// Sets fill, wrap and alignment but no border, so the cell shows only its grid lines and
		// the borders of neighbouring cells.
		estiloLinkNoBordersTable.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		estiloLinkNoBordersTable.setFont(hlinkFont);
		estiloLinkNoBordersTable.setFillBackgroundColor(corBackgroundRelatorioCampo);
		estiloLinkNoBordersTable.setFillForegroundColor(corBackgroundRelatorioCampo);
		estiloLinkNoBordersTable.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estiloLinkNoBordersTable.setWrapText(true);
		estiloLinkNoBordersTable.setVerticalAlignment(ExcelRenderer.verticalCenterAlign);
	}
}
