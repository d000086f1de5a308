/*
 * Generates HTML documentation pages from Java source. It parses a source tree with QDox, picks
 * each class reported as implementing BeanAware that lacks the WebserviceSOAP annotation, and
 * renders one page per such action plus an index.htm linking them. For each action,
 * getActionInformation gathers several things into one parameter map: the class javadoc tags, the
 * three BeanAware type arguments (input, output and error bean) with their fields via
 * getBeanInformation, and the SUPL validation comments via getDescricaoValidacoes.
 * renderDocumentation feeds each map into the Velocity template DocumentationUtil.DOC_TEMPLATE.
 * The same maps are then reused by getIndexInformation to build the index. main and start
 * configure logging, resource loading and the Velocity engine, then call build.
 */
package pt.opensoft.webmvc.documentation;

import com.thoughtworks.qdox.JavaDocBuilder;
import com.thoughtworks.qdox.model.DocletTag;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaField;
import com.thoughtworks.qdox.model.JavaSource;
import com.thoughtworks.qdox.model.Type;

import java.io.File;
import java.io.FileWriter;
import java.lang.annotation.Annotation;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlElement;

import pt.opensoft.io.ClasspathResourceFactory;
import pt.opensoft.io.FileUtil;
import pt.opensoft.io.ResourceLoader;
import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.msg.ValidateException;
import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.util.ArrayUtil;
import pt.opensoft.util.ListUtil;
import pt.opensoft.util.MapUtil;
import pt.opensoft.util.StringUtil;
import pt.opensoft.webmvc.action.WebserviceSOAP;
import pt.opensoft.webmvc.interceptor.BeanAware;

public class DocumentationBuilder {

	private static final String TITULO_INDEX = "Available Actions";
	private static final String INDEX_FILE_NAME = "index.htm";
	private static final String TAGS_TOKEN = "TAGS";
	private static final String CLASS_NAME_TOKEN = "CLASS_NAME";
	private static final String SERVICE_NAME_TOKEN = "SERVICE_NAME";
	private static final String VALIDACOES_TOKEN = "VALIDACOES";
	private static final String ACTIONS_TOKEN = "ACTIONS";
	private static final String BEAN_NAME_TOKEN = "BEAN_NAME";
	private static final String BEAN_TAGS_TOKEN = "BEAN_TAGS";
	private static final String BEAN_ATTR_TOKEN = "ATRIBUTOS";
	private static final String INPUTBEAN_TOKEN_PREFIX = "IN_";
	private static final String OUTPUTBEAN_TOKEN_PREFIX = "OUT_";
	private static final String ERRORBEAN_TOKEN_PREFIX = "ERROR_";
	/**
	 * Text placed around the validation section on action pages; getIndexInformation puts empty
	 * strings under the same tags, so the index page carries neither marker.
	 */
	private static final String VALIDATIONS_HEADER_CONTENT = "<!-- #if($SHOW_VALIDACOES) -->";
	private static final String VALIDATIONS_FOOTER_CONTENT = "<!-- #end -->";
	private static final String VALIDATIONS_HEADER_TAG = "VALIDACOES_HEADER";
	private static final String VALIDATIONS_FOOTER_TAG = "VALIDACOES_FOOTER";
	private static final String MSG_NO_TAGS_INFO = "Para obter a descri\u00E7\u00E3o das valida\u00E7\u00F5es \u00E9 necess\u00E1rio indicar a classe da action em questao.";
	private static final String MSG_NO_ACTION_INFO = "Para gerar a documentacao de uma action \u00E9 necess\u00E1rio indicar a classe sobre a qual se pretende gerar documentacao.";
	private static MessageFormat MSG_NO_DESCRIPTION_JAVADOC = new MessageFormat("A CLASSE {0} NAO APRESENTA A TAG JAVADOC PARA A DESCRICAO.");
	private static MessageFormat MSG_NO_DESCRIPTION_ANNOTATION = new MessageFormat("O CAMPO {0} DA CLASSE {1} NAO APRESENTA A ANNOTATION COM A DESCRICAO RESPECTIVA.");
	private static MessageFormat ERRO_NO_DOC_DIR = new MessageFormat("A PATH INDICADA PARA O OUTPUT DA DOCUMENTACAO NAO E UMA DIRECTORIA OU NAO EXISTE: {0}");
	private static MessageFormat ERRO_NO_SOURCE_DIR = new MessageFormat("A PATH INDICADA COMO DIRECTORIA DO CODIGO FONTE NAO EXISTE: {0}");
	private static MessageFormat ERRO_NO_PARAMS = new MessageFormat("PATH PARA O OUTPUT DA DOCUMENTACAO ({0}) OU PARA O CODIGO FONTE ({1}) NAO INDICADAS");
	private static MessageFormat ERRO_NO_BEANS = new MessageFormat("{0} - Action sem declara\u00E7\u00E3o de beans de request e response!");
	private static final String DESCRIPTION_JAVADOC_TAG = "description";
	private static final String DESCRIPTION_ENDING = "...";
	/**
	 * Longest description shown in the index before it is cut and DESCRIPTION_ENDING is appended.
	 */
	private static final Integer MAX_DESCRIPTION_LENGTH = 250;
	private static String VALIDATION_PREFIX = "SUPL";
	private static String VALIDATION_REGEXP = "/\\*(" + VALIDATION_PREFIX + "[^>]*)>([^\\*]*)\\*/";

	/**
	 * Both paths are required, and output goes to htmPath/documentation, which is deleted and
	 * recreated on every run so pages of removed actions do not linger. Any exception, including
	 * the ValidateExceptions thrown here, ends the run and is only printed with its stack trace,
	 * so the caller sees a normal return.
	 */
	public void build(Logger logger, String pSourcePath, String htmPath) {

		try {
			if ((StringUtil.isEmpty(pSourcePath)) || (StringUtil.isEmpty(htmPath)))
				throw new ValidateException(ERRO_NO_PARAMS.format(new String[] { htmPath, pSourcePath }));

			htmPath = htmPath + '/' + DocumentationUtil.DOCUMENTATION_FOLDER;
			File docDirectory = new File(htmPath);
			File sourceDir = new File(pSourcePath);

			if ((!sourceDir.exists()) || (!sourceDir.isDirectory()))
				throw new ValidateException(ERRO_NO_SOURCE_DIR.format(new String[] { pSourcePath }));
			
			if (docDirectory.exists()) {
				if (!docDirectory.isDirectory())
					throw new ValidateException(ERRO_NO_DOC_DIR.format(new String[] { htmPath }));
				FileUtil.deleteDirectory(docDirectory);
				logger.debug("Directoria de documentacao antiga removida");
			}

			docDirectory.mkdir();
			logger.debug("Directoria de documentacao criada: " + docDirectory.getAbsolutePath());

			JavaDocBuilder builder = new JavaDocBuilder();
			// addSourceTree parses every .java file under sourceDir; when no class results, the
			// method returns before writing an index.
			builder.addSourceTree(sourceDir);
			logger.debug("Directoria do codigo fonte adicionada: " + sourceDir.getAbsolutePath());

			JavaClass[] classList = builder.getClasses();
			if (ArrayUtil.isEmpty(classList)) {
				logger.info("Nao existe nenhum ficheiro .java");
				return;
			}

			Map<String, Map<String, Object>> generatedActions = new HashMap<String, Map<String, Object>>();

			// Only classes whose reported implemented interfaces include BeanAware, compared by
			// fully qualified name, are documented.
			for (JavaClass javaDocFile : classList) {
				JavaClass[] implementedInterfaces = javaDocFile.getImplementedInterfaces();
				if (ArrayUtil.isEmpty(implementedInterfaces))
					continue;
				for (JavaClass javaInterface : implementedInterfaces) {
					if (!BeanAware.class.getCanonicalName().equals(javaInterface.getFullyQualifiedName()))
						continue;
					
					// Class.forName needs the compiled class on the runtime classpath; a
					// ClassNotFoundException aborts the whole run through the outer catch.
					Class<?> actionClass = Class.forName(javaDocFile.getFullyQualifiedName());
					Annotation webserviceSOAPAnnotation = actionClass.getAnnotation(WebserviceSOAP.class);
					if (webserviceSOAPAnnotation == null) {
						Map<String, Object> params = getActionInformation(logger, javaDocFile);
						String relativePath = renderActionDocumentation(logger, htmPath, javaDocFile, params);
						
						// Keyed by the generated file name, so two actions with the same simple
						// name in different packages write the same file, and the later one
						// replaces the earlier in this map.
						generatedActions.put(relativePath, params);
						logger.debug("Codigo gerado para a action: " + actionClass.getCanonicalName());
					}
				}
			}
			// The index is built last, from the parameter maps of every page rendered above.
			Map<String, Object> params = getIndexInformation(logger, generatedActions);
			renderIndex(logger, htmPath, params);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the index parameters: the title under CLASS_NAME and, when any actions were rendered,
	 * a sorted ActionBean list of service name, shortened description and link. With no actions
	 * only the title is set.
	 */
	private Map<String, Object> getIndexInformation(Logger logger, Map<String, Map<String, Object>> actions) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put(CLASS_NAME_TOKEN, DocumentationUtil.printToHtml(TITULO_INDEX));

		if (MapUtil.isEmpty(actions)) {
			return params;
		}

		List<ActionBean> actionBeanList = new ArrayList<ActionBean>();
		for (Entry<String, Map<String, Object>> entry : actions.entrySet()) {

			String relativeLink = entry.getKey();
			Map<String, Object> actionParameters = entry.getValue();
			// The literal "SERVICE_NAME" is the same key as SERVICE_NAME_TOKEN, which
			// getActionInformation fills with the simple class name.
			actionBeanList.add(new ActionBean((String) actionParameters.get("SERVICE_NAME"),
					getServiceShortDescription(actionParameters), relativeLink));
		}

		params.put(ACTIONS_TOKEN, ListUtil.sort(actionBeanList));
		// Empty markers, since the index has no validation section to wrap.
		params.put(VALIDATIONS_FOOTER_TAG, "");
		params.put(VALIDATIONS_HEADER_TAG, "");
		return params;
	}

	/**
	 * Returns the value of the last description tag, because the loop keeps overwriting it. The
	 * result is null when the map or tag list is empty or no such tag exists. Values longer than
	 * 250 characters are cut to 250 and get "...", so 300 characters become 253.
	 */
	private String getServiceShortDescription(Map<String, Object> actionParameters) {

		String description = null;

		if (MapUtil.isEmpty(actionParameters))
			return description;

		@SuppressWarnings("unchecked")
		List<TagBean> tagsList = (List<TagBean>) actionParameters.get(TAGS_TOKEN);

		if (ListUtil.isEmpty(tagsList))
			return description;

		for (TagBean tag : tagsList) {
			if (!DESCRIPTION_JAVADOC_TAG.equals(tag.getTag()))
				continue;

			description = tag.getValue();
		}

		if (description != null && MAX_DESCRIPTION_LENGTH < description.length()) {
			description = description.substring(0, MAX_DESCRIPTION_LENGTH) + DESCRIPTION_ENDING;
		}
		return description;
	}

	/**
	 * Requires BeanAware to carry exactly three type arguments, read as input, output and error
	 * bean; otherwise a ValidateException is thrown. Bean data is stored under the IN_, OUT_ and
	 * ERROR_ prefixes so the three beans do not overwrite each other's keys, e.g. IN_BEAN_NAME and
	 * OUT_BEAN_NAME.
	 */
	private Map<String, Object> getActionInformation(Logger logger, JavaClass actionJavaClass) throws ClassNotFoundException {

		if (actionJavaClass == null) {
			logger.debug(MSG_NO_ACTION_INFO);
			throw new ValidateException(MSG_NO_ACTION_INFO);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(CLASS_NAME_TOKEN, actionJavaClass.getFullyQualifiedName());
		params.put(SERVICE_NAME_TOKEN, actionJavaClass.getName());
		List<TagBean> tags = getAllTags(logger, actionJavaClass);
		// TAGS is left out when the class has no javadoc tags, which getServiceShortDescription
		// then treats as no description.
		if (!ListUtil.isEmpty(tags))
			params.put(TAGS_TOKEN, tags);

		Type[] implementedInterfaces = actionJavaClass.getImplements();
		Type[] beansList;

		if ((implementedInterfaces != null) && (implementedInterfaces.length != 0))

			for (Type type : implementedInterfaces) {
				if (BeanAware.class.getCanonicalName().equals(type.getFullyQualifiedName())) {
					beansList = type.getActualTypeArguments();
					if ((beansList == null) || (beansList.length != 3)) {
						logger.error(ERRO_NO_BEANS.format(new String[] { actionJavaClass.getFullyQualifiedName() }));
						throw new ValidateException(ERRO_NO_BEANS.format(new String[] { actionJavaClass.getFullyQualifiedName() }));
					}

					params.putAll(getBeanInformation(logger, INPUTBEAN_TOKEN_PREFIX, beansList[0].getJavaClass()));

					params.putAll(getBeanInformation(logger, OUTPUTBEAN_TOKEN_PREFIX, beansList[1].getJavaClass()));
					// When the error bean has the same type as the output bean, its section is
					// skipped and no ERROR_ keys are set.
					if (beansList[1].getFullyQualifiedName().equals(beansList[2].getFullyQualifiedName())) {
						continue;
					}

					params.putAll(getBeanInformation(logger, ERRORBEAN_TOKEN_PREFIX, beansList[2].getJavaClass()));
				}
			}
		else {
			logger.error(ERRO_NO_BEANS.format(new String[] { actionJavaClass.getFullyQualifiedName() }));
			throw new ValidateException(ERRO_NO_BEANS.format(new String[] { actionJavaClass.getFullyQualifiedName() }));
		}
		// Validation entries and the wrapping markers are added after all bean data.
		params.put(VALIDACOES_TOKEN, getDescricaoValidacoes(logger, actionJavaClass));
		params.put(VALIDATIONS_FOOTER_TAG, VALIDATIONS_FOOTER_CONTENT);
		params.put(VALIDATIONS_HEADER_TAG, VALIDATIONS_HEADER_CONTENT);
		return params;
	}

	private void renderIndex(Logger logger, String documentationPath, Map<String, Object> params) throws Exception {
		renderDocumentation(logger, documentationPath + "/" + INDEX_FILE_NAME, params);
	}
	
	/**
	 * The page name comes from DocumentationUtil.getFileName on the simple class name. It is
	 * returned so the index can link to the page relative to the documentation folder.
	 */
	private String renderActionDocumentation(Logger logger, String documentationPath, JavaClass actionClass, Map<String, Object> params) throws Exception {
		String relativePath = DocumentationUtil.getFileName(actionClass.getName());
		renderDocumentation(logger, documentationPath + "/" + relativePath, params);
		return relativePath;
	}
	/**
	 * Each page gets its own renderer on the shared template, and every params entry becomes a
	 * template variable under its own key.
	 */
	private void renderDocumentation(Logger logger, String actionDocumentationPage, Map<String, Object> params) throws Exception {

		VelocityRenderer renderer = new VelocityRenderer(DocumentationUtil.DOC_TEMPLATE);
		for (Entry<String, Object> entry : params.entrySet()) {
			renderer.addToContext(entry.getKey(), entry.getValue());
		}

		File outputDocFile = new File(actionDocumentationPage);
		// An existing page is removed and recreated empty before writing.
		if (outputDocFile.exists())
			outputDocFile.delete();
		outputDocFile.createNewFile();

		FileWriter outputDocFileWriter = new FileWriter(outputDocFile);
		renderer.renderToWriter(outputDocFileWriter);
		outputDocFileWriter.flush();
		outputDocFileWriter.close();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getBeanInformation(Logger logger, String tokenPrefix, JavaClass beanJavaClass) {

		if (beanJavaClass == null) {
			logger.debug(MSG_NO_ACTION_INFO);
			throw new ValidateException(MSG_NO_ACTION_INFO);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(tokenPrefix + BEAN_NAME_TOKEN, beanJavaClass.getFullyQualifiedName());
		params.put(tokenPrefix + BEAN_TAGS_TOKEN, getAllTags(logger, beanJavaClass));

		JavaField[] fields = beanJavaClass.getFields();

		if ((fields == null) || (fields.length == 0)) {
			logger.debug("Aten\u00E7\u00E3o, bean sem parametros! - " + beanJavaClass.getFullyQualifiedName());
			return params;
		}

		List<FieldBean> filedsList = new ArrayList<FieldBean>();

		for (JavaField field : fields) {

			boolean required = false;
			String name = field.getName();
			String description = null;
			String type = field.getType().getFullyQualifiedName();
			// Generic arguments are kept apart from the raw type, e.g. a List<String> field gives
			// type java.util.List and arguments [java.lang.String].
			Type[] typesArguments = field.getType().getActualTypeArguments();
			List<String> typeArgumentsList = new ArrayList<String>();

			if (!ArrayUtil.isEmpty(typesArguments)) {
				for (Type argumentType : typesArguments) {
					typeArgumentsList.add(argumentType.getFullyQualifiedName());
				}
			}

			com.thoughtworks.qdox.model.Annotation[] annotations = field.getAnnotations();

			if ((annotations != null) && (annotations.length >= 0)) {

				for (com.thoughtworks.qdox.model.Annotation annotation : annotations) {
					if (XmlElement.class.getCanonicalName().equals(annotation.getType().getFullyQualifiedName())) {
						// Enclosing quotes around the annotation values are removed.
						// Boolean.parseBoolean yields true only for the text true in any letter
						// case, so any other value leaves the field not required.
						String newName = (String) annotation.getNamedParameter("name");
						if (!StringUtil.isEmpty(newName)) {
							name = StringUtil.removeEnclosingQuotes(newName);
						}
						String requiredStr = (String) annotation.getNamedParameter("required");

						if (!StringUtil.isEmpty(requiredStr)) {
							required = Boolean.parseBoolean(requiredStr);
						}
					}
					if (ElementDescription.class.getCanonicalName().equals(annotation.getType().getFullyQualifiedName())) {
						// The descricao value is trimmed before its quotes are removed.
						String _description = (String) annotation.getNamedParameter(ElementDescription.DESCRIPTION_TAG);
						description = StringUtil.removeEnclosingQuotes(_description.trim());

					}
				}
				if (StringUtil.isEmpty(description)) {
					logger.warning(MSG_NO_DESCRIPTION_ANNOTATION
							.format(new String[] { field.getType().getFullyQualifiedName(), beanJavaClass.getFullyQualifiedName() }));
				}
			} else {
				logger.warning(MSG_NO_DESCRIPTION_ANNOTATION
						.format(new String[] { field.getType().getFullyQualifiedName(), beanJavaClass.getFullyQualifiedName() }));
			}
			filedsList.add(new FieldBean(name, description, type, typeArgumentsList, required));
		}
		params.put(tokenPrefix + BEAN_ATTR_TOKEN, filedsList);
		return params;
	}

	/**
	 * Copies every class-level javadoc tag into a TagBean and returns an empty list when there are
	 * none. A warning is logged when the class has no tags or lacks a description tag, but
	 * processing continues.
	 */
	private List<TagBean> getAllTags(Logger logger, JavaClass actionJavaClass) {

		boolean hasDescriptionTag = false;

		if (actionJavaClass == null) {
			logger.debug(MSG_NO_TAGS_INFO);
			throw new ValidateException(MSG_NO_TAGS_INFO);
		}

		List<TagBean> result = new ArrayList<TagBean>();
		DocletTag[] tags = actionJavaClass.getTags();
		if ((tags == null) || (tags.length == 0)) {
			logger.warning(MSG_NO_DESCRIPTION_JAVADOC.format(new String[] { actionJavaClass.getFullyQualifiedName() }));
			return result;
		}

		for (DocletTag docletTag : tags) {
			result.add(new TagBean(docletTag.getName(), docletTag.getValue()));

			if (DESCRIPTION_JAVADOC_TAG.equals(docletTag.getName())) {
				hasDescriptionTag = true;
			}
		}
		if (!hasDescriptionTag) {
			logger.warning(MSG_NO_DESCRIPTION_JAVADOC.format(new String[] { actionJavaClass.getFullyQualifiedName() }));
		}
		return result;
	}

	private List<ValidationBean> getDescricaoValidacoes(Logger logger, JavaClass actionJavaClass) {

		if (actionJavaClass == null) {
			logger.debug(MSG_NO_TAGS_INFO);
			throw new ValidateException(MSG_NO_TAGS_INFO);
		}

		List<ValidationBean> result = new ArrayList<ValidationBean>();
		Pattern validationParser = Pattern.compile(VALIDATION_REGEXP);
		JavaSource sourceCode = actionJavaClass.getSource();
		String className = actionJavaClass.getFullyQualifiedName();
		Matcher validationMatcher = validationParser.matcher(sourceCode.getCodeBlock());
		while (validationMatcher.find()) {
			if (StringUtil.isEmpty(validationMatcher.group(1)) || StringUtil.isEmpty(validationMatcher.group(2))) {
				logger.debug("Para a classe " + className + ", houve uma validacao que veio vazia.");
				continue;
			}
			result.add(new ValidationBean(validationMatcher.group(1), validationMatcher.group(2)));
		}
		return ListUtil.sort(result);
	}

	/**
	 * Prints usage to standard output and the message, if any, to standard error, then exits with
	 * status 1, so main never goes on after it.
	 */
	private static void about(String msg) {

		System.out.println();
		System.out.println("USAGE: DocumentationBuilder <src absolute path> <WEB-INF/htm absolute path>");
		System.out.println();
		if ((msg != null) && (!msg.equals("")))
			System.err.println(System.getProperty("line.separator") + "ERROR: " + msg);
		System.exit(1);
	}

	/**
	 * Configures debug logging, a classpath resource factory and the Velocity engine in
	 * development mode, then runs build.
	 */
	private static void start(String srcPath, String htmlPath) throws Exception {

		Logger logger = new Logger();
		logger.setLevel(Level.DEBUG);
		ResourceLoader.addResourceFactory(new ClasspathResourceFactory());
		ResourceLoader.setDebug(true, logger);
		VelocityRenderer.setDevelopmentMode(true);
		VelocityRenderer.initVelocityEngine(null, "war");
		new DocumentationBuilder().build(logger, srcPath, htmlPath);
	}

	/**
	 * Expects exactly two arguments: the source directory and the directory under which
	 * documentation/ is created.
	 */
	public static void main(String[] args) throws Exception {

		if (args.length != 2)
			about("missing paths information");
		start(args[0], args[1]);
	}
}
