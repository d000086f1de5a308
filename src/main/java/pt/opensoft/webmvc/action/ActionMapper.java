/*
 * Turns request URIs and action wrappers into lists of ActionWrapper objects, built from class
 * names held in a Parameters set, and finds the template for each request. init registers one
 * mapper per ClassLoader in a shared static map, and getInstance throws unless init has already
 * run for that same loader. A key is looked up as "classes.<key>" to get comma-separated class
 * names, and as "template.<key>" to get a template name, falling back to "default.template". A
 * template name is itself used as a key, so template actions come from "classes.<template>" and
 * the skeleton comes from "template.<template>".
 */
package pt.opensoft.webmvc.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import pt.opensoft.util.ClassUtil;
import pt.opensoft.util.Parameters;
import pt.opensoft.util.StringUtil;

public class ActionMapper {

	/**
	 * Keyed by class loader; calling init again with the same loader replaces the earlier mapper.
	 */
	protected static Map<ClassLoader, ActionMapper> actionMappers = new HashMap<ClassLoader, ActionMapper>();
	
	protected Parameters mappings;
	protected ClassLoader classLoader;

	public static void init(ClassLoader classLoader, Parameters mappings) {
		actionMappers.put(classLoader, new ActionMapper(classLoader, mappings));
	}
	
	public static ActionMapper getInstance(ClassLoader classLoader) {
		ActionMapper actionMapper = actionMappers.get(classLoader);
		if (actionMapper == null) {
			throw new RuntimeException("ActionMapper not initialized. Call ActionMapper.init(ClassLoader, Parameters) first.");
		}
		return actionMapper;
	}

	protected ActionMapper(ClassLoader classLoader, Parameters mappings) {
		this.classLoader = classLoader;
		this.mappings = mappings;
	}

	public List<ActionWrapper> getActions(String uri) {
		String key = getKey(uri);
		return getActionWrappers(key);
	}

	public List<ActionWrapper> getTemplateActions(String uri, ActionWrapper actionWrapper) {
		String template = "";
		// REST and SOAP wrappers skip the key lookup altogether and always get an empty template
		// action list.
		if (actionWrapper != null && (actionWrapper.isWebserviceREST() || actionWrapper.isWebserviceSOAP())) {
			template = "no.template";
		}
		else {
			String key = null;
			if (actionWrapper != null) {
				key = getKey(actionWrapper);
			}
			else {
				key = getKey(uri);
			}
			template = getTemplate(key);
		}
		
		if ("no.template".equals(template)) {
			return new ArrayList<ActionWrapper>();
		}
		else {
			String value = mappings.getString("classes." + template);
			// Checked here so that an unmapped template gives an empty list; getActionWrappers
			// would return null for it.
			if (StringUtil.isEmpty(value)) {
				return new ArrayList<ActionWrapper>();
			}
			
			return getActionWrappers(template);
		}
	}

	public String getTemplateSkeleton(String uri, ActionWrapper actionWrapper) {
		String key = null;
		if (actionWrapper != null) {
			key = getKey(actionWrapper);
		}
		else {
			key = getKey(uri);
		}
		String template = getTemplate(key);
		
		// getTemplate never returns an empty value, so a null skeleton means the mapping for the
		// key is exactly "no.template".
		if ("no.template".equals(template)) {
			return null;
		}
		else {
			String skeleton = getTemplate(template);
			return skeleton;
		}
	}

    /**
     * Knows how to get a key for a uri. Keys are used to obtain the
     * corresponding actions from a properties file.
     * 
     * @param uri the uri to translate into a valid key for the properties file.
     * @return the key based on the given uri.
     */
    private String getKey(String uri) {
    	// Example: "/app/user/list.do" becomes ".app.user.list.do", then "app.user.list.do", and
    	// finally "app.user.list" once the last dot-suffix is cut.
    	String actionName = StringUtil.replace(uri, "/", ".");
    	if (actionName.startsWith(".")) {
    		actionName = actionName.substring(1);
    	}
    	return actionName.substring(0, actionName.lastIndexOf("."));
    }

    private String getKey(ActionWrapper actionWrapper) {
    	String packageName = getPackageName(actionWrapper);
    	// With an invalid state and an @InvalidResult annotation, the key is the annotation value
    	// minus its last dot-suffix; otherwise it is the action name with its first letter
    	// lowercased, e.g. "ListUsers" becomes "listUsers".
    	if (actionWrapper.getInvalid() != null && actionWrapper.getActionInstance().getClass().getAnnotation(InvalidResult.class) != null) {
    		String template = ((InvalidResult) actionWrapper.getActionInstance().getClass().getAnnotation(InvalidResult.class)).value();
    		template = template.substring(0, template.lastIndexOf("."));
        	return StringUtil.isEmpty(packageName) ? template : packageName + "." + template;
    	}
    	else {
        	String actionName = String.valueOf(actionWrapper.getActionName().charAt(0)).toLowerCase() +
							actionWrapper.getActionName().substring(1, actionWrapper.getActionName().length());
        	return StringUtil.isEmpty(packageName) ? actionName : packageName + "." + actionName;
    	}
    }
    		
    private String getPackageName(ActionWrapper actionWrapper) {
		String packageName = ClassUtil.getPackageName(actionWrapper.getActionInstance().getClass()); 
    	// package after the first two segments
    	int startIndex = packageName.indexOf('.', packageName.indexOf('.') + 1) + 1;
    	packageName = packageName.substring(startIndex);
    	// remove the module name from the package
		packageName = StringUtil.remove(packageName, actionWrapper.getModuleName().toLowerCase());
		// drop the leading separator unless the package now starts in .trx
		if (!StringUtil.isEmpty(packageName) && !packageName.startsWith(".trx")) {
			packageName = packageName.substring(1);
		}
		packageName = StringUtil.remove(packageName, ".trx");
		return packageName.startsWith(".") ? packageName.substring(1) : packageName;
    }

	protected List<ActionWrapper> getActionWrappers(String key) {
		List<ActionWrapper> actionWrappers = new ArrayList<ActionWrapper>();
		String value = mappings.getString("classes." + key);
		
		// Unlike getTemplateActions, this returns null rather than an empty list, so getActions
		// can return null.
		if (StringUtil.isEmpty(value)) {
			return null;
		}
		
		// Only one class no tokenezation required
		if (value.indexOf(",") == -1) {
			// A class name that fails to load aborts the whole lookup with a RuntimeException
			// naming the key.
			try {
				actionWrappers.add(new ActionWrapper(classLoader, value.trim()));
				return actionWrappers;
			} catch (ClassNotFoundException e) {
				throw new RuntimeException("The mapping for " + key + " is " + value + " but there ain't such class");
			}
		}
		
		StringTokenizer tokenizer = new StringTokenizer(value, ",");
		while (tokenizer.hasMoreTokens()) {
			String className = tokenizer.nextToken().trim();
			try {
				actionWrappers.add(new ActionWrapper(classLoader, className));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException("The mapping for " + key + " is " + className + " but there ain't such class");
			}
		}
		return actionWrappers;
	}
	
    /*
     * Gets the template for this key, or the default template if none is mapped.
     * 
     * @param key the key
     */
    private String getTemplate(String key) {
    	String defaultTemplate = "default.template";
    	// A null or empty key goes straight to the default without reading the mappings.
    	if (StringUtil.isEmpty(key)) {
    		return defaultTemplate;
    	}
		String template = mappings.getString("template." + key);
		return StringUtil.isEmpty(template) ? defaultTemplate : template.trim();
    }
    
}
