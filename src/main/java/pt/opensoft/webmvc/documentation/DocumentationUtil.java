/*
 * Shared constants and helpers for the generated documentation: printToHtml formats values for
 * table cells, and getFileName names each action's page.
 */
package pt.opensoft.webmvc.documentation;

import java.text.MessageFormat;

import pt.opensoft.util.StringUtil;

public class DocumentationUtil {

	public static final String WITH_VALIDATIONS = "withValidations";
	public static final String SHOW_VALIDACOES_TAG = "SHOW_VALIDACOES";
	public static final String DOC_PARAM = "doc";
	public static final String DOCUMENTATION_FOLDER = "documentation";
	public static final String DOC_TEMPLATE = "/pt/opensoft/webmvc/view/DocumentationTemplate.htm";
	public static final String DOC_VIEW_INDISPONIVEL = "/pt/opensoft/webmvc/view/DocumentationTemplateIndisponivel.htm";
	private static MessageFormat OUTPUT_DOC_FILE_NAME = new MessageFormat("{0}Doc.htm");;
	private static String EMPTY_VALUE = "-";

	/**
	 * Empty values show as "-"; other values are trimmed and passed through StringUtil.toHtml.
	 */
	public static String printToHtml(String value) {
		if (StringUtil.isEmpty(value))
			return EMPTY_VALUE;
		return StringUtil.toHtml(value.trim());
	}

	/**
	 * Lowercases the first character and appends Doc.htm, so ConsultaAction gives
	 * consultaActionDoc.htm. An empty name makes charAt throw.
	 */
	public static String getFileName(String actionName) {
		char firstChar = actionName.charAt(0);
		firstChar = Character.toLowerCase(firstChar);
		actionName = actionName.substring(1);
		String fileName = OUTPUT_DOC_FILE_NAME.format(new String[] {firstChar + actionName});
		return fileName;
	}
}
