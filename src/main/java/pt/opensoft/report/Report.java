/*
 * Builds an Excel workbook that summarises a run of Selenium tests. Creating a Report starts the
 * global timer and names the file after the current date. For each test, readTestFile records the
 * values its script types or selects, and the two add methods attach the test's error and
 * duration. process is called once at the end: it fills the input-listing sheet, which also counts
 * passes and failures, then fills the results sheet from those counts, and closes the file; the
 * two sheets link to each other through hyperlink formulas.
 */
package pt.opensoft.report;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.util.Region;

import pt.opensoft.excel.ExcelRenderer;
import pt.opensoft.report.util.ReportHSSFCellStyleUtil;
import pt.opensoft.report.util.ReportListagemDadosTestesUtil;
import pt.opensoft.report.util.ReportListagemDadosTestesUtil.ReportDadosTestesUtil;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.Time;
import pt.opensoft.util.Timer;

public class Report {
	
	/**
	 * Marks a script line as a Selenium command; only the TYPE, SELECT and TYPE_KEYS commands have
	 * their arguments recorded.
	 */
	private static final String SELENIUM = "selenium";
	private static final String TYPE = "type";
	private static final String SELECT = "select";
	private static final String TYPE_KEYS = "typeKeys";
	private static final String RELATORIO_TAB = "Resultado da Execução";
	private static final String LISTA_TESTES_TAB = "Lista de Testes (inputs)";
	private static final String NOME_FICHEIRO = "Relatorio Testes Automaticos-";
	
	private ReportListagemDadosTestesUtil reportListagemUtil;
	private ReportHSSFCellStyleUtil styleExcel;
	/**
	 * Started in the constructor and stopped in process, so the reported total covers everything
	 * between creating the Report and processing it.
	 */
	private Timer globalTimer = new Timer();
	private ExcelRenderer excel;
	/**
	 * Zero until processListTesteInputs counts the recorded tests; processResultadoExecucao reads
	 * them, so it has to run after that method.
	 */
	private int numTestesOK;
	private int numTestesFail;
	
	/* construtor */
	public Report() throws IOException {
		this.reportListagemUtil = new ReportListagemDadosTestesUtil();
		this.numTestesOK = 0;
		this.numTestesFail = 0;
		this.globalTimer.start();
		this.initExcelStyles();
	}
	
	/**
	 * Only the results sheet is created here; the listing sheet is added at processing time.
	 */
	private void initExcelStyles() throws IOException {
		String nomeFicheiro = NOME_FICHEIRO + new DateTime().formatDate() + ".xls";
		this.excel = new ExcelRenderer(new File(nomeFicheiro));
		this.styleExcel = new ReportHSSFCellStyleUtil(this.excel);
		this.excel.createSheet(RELATORIO_TAB);
	}
	
	/**
	 * Records the field/value pairs set by a recorded script under the file name without its
	 * extension, so the name needs a dot. Only trimmed lines that start with "selenium" are
	 * parsed, and a field set twice keeps its last value.
	 */
	public void readTestFile(final File file, final GenericSeleniumTest seleniumTest) throws FileNotFoundException {
		Scanner scanner = new Scanner(file);
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			String name = file.getName();
			String fileName = name.substring(0, name.lastIndexOf("."));
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				line = line.trim();				
				if (line.startsWith(SELENIUM)) {
					// The method name lies between the first dot and the last opening parenthesis,
					// so selenium.type("form.nome", "abc"); gives type.
					String metodo = line.substring(line.indexOf(".") + 1, line.lastIndexOf("("));
					if (!metodo.equals(TYPE) && !metodo.equals(SELECT) && !metodo.equals(TYPE_KEYS)) continue;
					// With the same line, the field runs from after the first quote up to the
					// quote before the last comma, giving form.nome. The value skips the comma,
					// the space and the quote (hence the +3) and runs up to the last quote, giving
					// abc.
					String campo = line.substring(line.indexOf("\"") + 1 ,line.lastIndexOf(",") - 1);
		        	String valor = line.substring(line.lastIndexOf(",") + 3, line.lastIndexOf("\""));
		        	// A select argument such as label=Sim keeps only the text after the first '=',
		        	// here Sim. The field is then cut after its last dot, so form.nome becomes
		        	// nome.
		        	if (valor.contains("label=")){valor = valor.substring(valor.indexOf("=") + 1,valor.length());}
		    		campo = campo.substring(campo.lastIndexOf(".") + 1,campo.length());
		        	paramMap.put(campo, valor);
				}  
			}
			// A HashMap keeps no script order, so the listing shows each test's fields in hash
			// order.
			this.reportListagemUtil.addSeleniumTeste(fileName, seleniumTest.getTestDescription(), paramMap);
		} finally {
			scanner.close();
		}
	}
	
	/**
	 * Stopping the timer first fixes the total time. The listing is built before the results
	 * because it sets the pass/fail counts and the link cell positions that the results sheet
	 * reads.
	 */
	public void process(String aplicationName, String version, String dataTeste, String url, String browser) throws IOException {
		this.globalTimer.stop();
		this.styleExcel.execute();
		this.processListTesteInputs();
		this.processResultadoExecucao(aplicationName, version, dataTeste, url, browser);
		this.closeReport();
	}
	
	/**
	 * Writes one block per test: an Id row that links to the test's results row, a description
	 * row, a blank row, one row per field and a blank separator.
	 */
	private void processListTesteInputs() {
		List<ReportDadosTestesUtil> reportDadosTestes = this.reportListagemUtil.getListagemDadosTestes();
		int linha = 0;
		this.excel.createSheet(LISTA_TESTES_TAB);
		// Results rows start at index 22, which is Excel row 23, so the first test links to A23
		// and the second to A24, in the same list order that processResultadoExecucao uses.
		int initialValueInTable = 23;
		for(ReportDadosTestesUtil reportDadosTestesUtil: reportDadosTestes) {
			Region regiaoNomeTeste = new Region(0, (short)0, 0, (short)0);  
			this.excel.mergeCells(regiaoNomeTeste);
			this.excel.setCellValue(linha, 0, "Id. Teste", this.styleExcel.estiloNomeTeste);
			String targetCell = "A" + initialValueInTable++;
			String linkFormula = this.excel.getHyperLinkFormula(RELATORIO_TAB, targetCell, reportDadosTestesUtil.getFileName());   
			this.excel.setCellValue(linha, 1, null, linkFormula, this.styleExcel.estiloLinkNoBordersTable);
			linha++;
			// After the increment, linha is the 1-based Excel row of the Id row, so a block
			// starting at index 0 gets A1. With two fields, the next block starts at 0+1+2+2+1 =
			// 6, which is A7.
			reportDadosTestesUtil.setCellPositionInListaTestes("A" + linha);
			this.excel.setCellValue(linha, 0, "Descrição", this.styleExcel.estiloNomeCampo);
			this.excel.setCellValue(linha, 1, reportDadosTestesUtil.getDescricaoTeste(), 
					             	(short)9, (short)1, false, (short)10, "Tahoma", false);
			linha+=2;
			Map<String, String> dadosInputMap = reportDadosTestesUtil.getDadosTestes();
		    Iterator<String> i = dadosInputMap.keySet().iterator();
			while(i.hasNext()) {
				String tagKey= i.next();
				String value = dadosInputMap.get(tagKey);
				this.excel.setCellValue(linha, 0, tagKey, this.styleExcel.estiloNomeCampo);
				this.excel.setCellValue(linha, 1, value, this.styleExcel.estiloValorCampo);
				linha++;
			}
			linha++;
			if(reportDadosTestesUtil.hasError()) numTestesFail++;
			else numTestesOK++;
		}
		this.excel.autoSizeColumn((short)0);
		this.excel.autoSizeColumn((short)1);
	}
	
	/**
	 * Fills fixed rows with global info and counts (0–11) and global parameters (13–16), then
	 * writes a table with its headers at row 21 and one row per test from row 22.
	 */
	private void processResultadoExecucao(String aplicationName, String version, String dataTeste, String url, String browser) {
		int numTestes = this.numTestesOK + this.numTestesFail;
		this.excel.changeSheet(RELATORIO_TAB);
		
		Region regiaoTituloRelatorio = new Region(0, (short)0, 0, (short)1);  
		this.excel.mergeCells(regiaoTituloRelatorio);
		this.excel.setCellValue(0, 0, "Informação Global", this.styleExcel.estiloNomeTeste);
		    
		this.excel.setCellValue(2, 0, "Aplicação:", this.styleExcel.estiloRelatorioTopCampo);
		this.excel.setCellValue(2, 1, aplicationName, this.styleExcel.estiloValorTopInfGlobal);
		this.excel.setCellValue(3, 0, "Versão:", this.styleExcel.estiloRelatorioCampo);
		this.excel.setCellValue(3, 1, version, this.styleExcel.estiloValorMiddleInfGlobal);
		this.excel.setCellValue(4, 0, "Data:", this.styleExcel.estiloRelatorioBottonCampo);
		this.excel.setCellValue(4, 1, dataTeste, this.styleExcel.estiloValorBottonInfGlobal);
		    
		this.excel.setCellValue(6, 0, "Número total de testes:", this.styleExcel.estiloRelatorioTopCampo);
		this.excel.setCellValue(6, 1, String.valueOf(numTestes), this.styleExcel.estiloValorTopInfGlobal);
		this.excel.setCellValue(7, 0, "Número de testes executados com sucesso:", this.styleExcel.estiloRelatorioCampo);
		this.excel.setCellValue(7, 1, String.valueOf(this.numTestesOK), this.styleExcel.estiloValorMiddleInfGlobal);
		this.excel.setCellValue(8, 0, "Número de testes falhados:", this.styleExcel.estiloRelatorioBottonCampo);
		this.excel.setCellValue(8, 1, String.valueOf(this.numTestesFail), this.styleExcel.estiloValorBottonInfGlobal);
		    
		this.excel.setCellValue(10, 0, "Percentagem de sucesso:", this.styleExcel.estiloRelatorioCampo);
		// For example, 3 passes out of 4 tests gives 0.75, which is written as a percentage cell.
		this.excel.setPercentageCellValue(10, 1, (double)this.numTestesOK / (double)numTestes, false, null, this.styleExcel.estiloPercentageTopInfGlobal);
		    
		this.excel.setCellValue(11, 0, "Tempo total de execução (hh:mm:ss):", this.styleExcel.estiloRelatorioCampo);
		// Adds the elapsed time, narrowed to int, to a zero time so that formatTime prints it as
		// hh:mm:ss.
		this.excel.setCellValue(11, 1, new Time(0,0,0).addMillis((int)this.globalTimer.ellapsed()).formatTime(), this.styleExcel.estiloValorBottonInfGlobal);
		    
		Region regiaoParamGlobal = new Region(13, (short)0, 13, (short)1);  
		this.excel.mergeCells(regiaoParamGlobal);
		this.excel.setCellValue(13, 0, "Parâmetros Globais", this.styleExcel.estiloNomeTeste);
		    
		this.excel.setCellValue(15, 0, "Endereço:", this.styleExcel.estiloRelatorioTopCampo);
		this.excel.setHyperlinkCellValue(15,1, url, url, this.styleExcel.estiloValorTopInfGlobal);
		this.excel.setCellValue(16, 0, "BrowserID:", this.styleExcel.estiloRelatorioBottonCampo);;
		this.excel.setCellValue(16, 1, browser, this.styleExcel.estiloValorBottonInfGlobal);
		    
		Region regiaoResultadosTeste = new Region(19, (short)0, 19, (short)4);  
		this.excel.mergeCells(regiaoResultadosTeste);
		this.excel.setCellValue(19, 0, "Resultado dos testes", this.styleExcel.estiloNomeTeste);
		    
		this.excel.setCellValue(21, 0,  "Id Teste", this.styleExcel.estiloResultadosTestesHeaderTable);
		this.excel.setCellValue(21, 1,  "Descrição do teste", this.styleExcel.estiloResultadosTestesHeaderTable);
		this.excel.setCellValue(21, 2,  "Resultado", this.styleExcel.estiloResultadosTestesHeaderTable);
		this.excel.setCellValue(21, 3,  "Erro", this.styleExcel.estiloResultadosTestesHeaderTable);
		this.excel.setCellValue(21, 4,  "Tempo de execução (ms)", this.styleExcel.estiloResultadosTestesHeaderTable);
		    
		int linha = 22;
		List<ReportDadosTestesUtil> listagemReportUtils = this.reportListagemUtil.getListagemDadosTestes();
		for(int i = 0; i < listagemReportUtils.size(); i++) {
			ReportDadosTestesUtil reportDadosTestesUtil = listagemReportUtils.get(i);
			HSSFCellStyle currentHSSFStyle = null;
			HSSFCellStyle errorHSSFStyle = null;
			HSSFCellStyle linkHSSFStyle = null;
			// The first row (22) gets top styles, the last row gets bottom styles and the others
			// get middle styles, so three tests get top, middle and bottom. A single test is both
			// first and last, so it has its own styles.
			boolean isLastLine = i  == listagemReportUtils.size() - 1;
			if(listagemReportUtils.size() == 1) {
				currentHSSFStyle = this.styleExcel.estiloResultadosTestesSingleElementTable;
				linkHSSFStyle = this.styleExcel.estiloLinkSingleElementTable;
				errorHSSFStyle = this.styleExcel.estiloResultadoSingleElementNOK;
			} else {
				linkHSSFStyle = linha == 22 ?  this.styleExcel.estiloLinkTopTable : 
					isLastLine ?  this.styleExcel.estiloLinkBottonTable :
						          this.styleExcel.estiloLinkMiddleTable ;
				currentHSSFStyle = linha == 22 ?  this.styleExcel.estiloResultadosTestesTopTable : 
					               isLastLine ?  this.styleExcel.estiloResultadosTestesBottonTable :
						           this.styleExcel.estiloResultadosTestesMiddleTable ;
				errorHSSFStyle = linha == 22 ?  this.styleExcel.estiloResultadoTopNOK : 
					isLastLine ?  this.styleExcel.estiloResultadoBottonNOK :
						          this.styleExcel.estiloResultadoMiddleNOK ;
			}
			// Uses the position that processListTesteInputs stored, so that method must have run
			// first.
			String linkFormula = this.excel.getHyperLinkFormula(LISTA_TESTES_TAB, 
															    reportDadosTestesUtil.getCellPositionInListaTestes(), 
															    reportDadosTestesUtil.getFileName());
			this.excel.setCellValue(linha, 0, null, linkFormula, linkHSSFStyle);
			this.excel.setCellValue(linha, 1, reportDadosTestesUtil.getDescricaoTeste(), currentHSSFStyle);
			this.excel.setCellValue(linha, 2, reportDadosTestesUtil.hasError() ? "NOK" : "OK", currentHSSFStyle);
			if(reportDadosTestesUtil.hasError()) {
				this.excel.setCellValue(linha, 3, reportDadosTestesUtil.getError(), errorHSSFStyle);
			} else {
				this.excel.setCellValue(linha, 3, "", currentHSSFStyle);
			}
			this.excel.setCellValue(linha, 4, String.valueOf(reportDadosTestesUtil.getExecutionTime()), currentHSSFStyle);
			linha++;
		}
		
		this.excel.autoSizeColumn((short)0);
		this.excel.autoSizeColumn((short)1);
		this.excel.autoSizeColumn((short)2);
		this.excel.autoSizeColumn((short)3);
		this.excel.autoSizeColumn((short)4);
	}
	
	private void closeReport() throws IOException {
		this.excel.close();
	}

	/**
	 * Errors and times are matched by file name in the listing util, and readTestFile registers
	 * each test under its file name without the extension.
	 */
	public void addSeleniumTestErrorToReport(String fileName, Exception e) {
		this.reportListagemUtil.addErrorToSeleniumTest(fileName, e);
	}
	
	public void addSeleniumTestTimeToReport(String fileName, long seleniumTestTime) {
		this.reportListagemUtil.addExecutionTimeToSeleniumTest(fileName, seleniumTestTime);
	}
}
