/*
 * Collects one record per test, keyed by file name, so a report sheet can be built from a single
 * list. Records are created with addSeleniumTeste. Later calls find each record whose file name
 * matches and attach an error text or an execution time to it. The caller reads the result through
 * getListagemDadosTestes.
 */
package pt.opensoft.report.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.opensoft.util.StringUtil;

/**
 * List of data needed to populate 'Lista de Testes' sheet on selenium reports.
 * This is simply a list of data, created to simplify the construction of the report sheet.
 */
public class ReportListagemDadosTestesUtil {

    /**
     * Keeps insertion order and allows several records with the same file name.
     */
    private List<ReportDadosTestesUtil> listagemDadosTestes = new ArrayList<ReportDadosTestesUtil>();

    public void addSeleniumTeste(String fileName, String descricaoTeste, Map<String, String> paramMap) {
        listagemDadosTestes.add(new ReportDadosTestesUtil(fileName, descricaoTeste, paramMap));
    }

    /**
     * Every record with a matching file name gets e.toString(), which is the exception class name
     * plus its message. A name with no record changes nothing, and a record whose stored file name
     * is null makes the comparison throw NullPointerException.
     */
    public void addErrorToSeleniumTest(String fileName, Exception e) {
        for (ReportDadosTestesUtil listaDados : listagemDadosTestes) {
            if (listaDados.getFileName().equals(fileName)) {
                listaDados.setError(e.toString());
            }
        }
    }

    /**
     * Uses the same matching rule as addErrorToSeleniumTest, so duplicates all get the same time
     * and unknown names are ignored.
     */
    public void addExecutionTimeToSeleniumTest(String fileName, long executionTimeTest) {
        for (ReportDadosTestesUtil listaDados : listagemDadosTestes) {
            if (listaDados.getFileName().equals(fileName)) {
                listaDados.setExecutionTime(executionTimeTest);
            }
        }
    }

    /**
     * Returns the list held by this object, so records added or changed through it show up here.
     */
    public List<ReportDadosTestesUtil> getListagemDadosTestes() {
        return listagemDadosTestes;
    }

    /**
     * Non-static inner class, so each record is tied to an enclosing ReportListagemDadosTestesUtil
     * instance.
     */
    public class ReportDadosTestesUtil {

        private Map<String, String> dadosTestes;
        private String fileName;
        private String descricaoTeste;
        private String error;
        private long executionTime;
        private String cellPositionInListaTestes;

        public ReportDadosTestesUtil(String fileName, String descricaoTeste, Map<String, String> dadosTestes) {
            this.dadosTestes = dadosTestes;
            this.fileName = fileName;
            this.descricaoTeste = descricaoTeste;
            // The time stays 0 until addExecutionTimeToSeleniumTest sets it, and the error and
            // cell position stay null until their setters run.
            this.executionTime = 0;
        }

        public Map<String, String> getDadosTestes() {
            return dadosTestes;
        }

        public void setDadosTestes(Map<String, String> dadosTestes) {
            this.dadosTestes = dadosTestes;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * False while no error text is stored, and true once a non-empty text has been set.
         */
        public boolean hasError() {
            return !StringUtil.isEmpty(this.error);
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public String getDescricaoTeste() {
            return descricaoTeste;
        }

        public long getExecutionTime() {
            return executionTime;
        }

        public void setExecutionTime(long executionTime) {
            this.executionTime = executionTime;
        }


        public String getCellPositionInListaTestes() {
            return cellPositionInListaTestes;
        }

        public void setCellPositionInListaTestes(String cellPositionInListaTestes) {
            this.cellPositionInListaTestes = cellPositionInListaTestes;
        }

    }

}
