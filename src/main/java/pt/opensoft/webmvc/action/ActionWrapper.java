/*
 * Wraps one action class: it derives module, submodule and action names from the class's package
 * and simple name, and keeps a logger prefixed with them, a run timer and per-resource timers. It
 * holds a single action instance, created by one of the newInstance overloads, plus the outcome of
 * the run: invalid request, message, exception and redirect data. Template, documentation, bundle
 * and view class names are built from the package path and from annotations on the class. The
 * result and bundle name getters read the instance's class, so newInstance must run before them.
 */
package pt.opensoft.webmvc.action;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.opensoft.logging.Logger;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.util.ClassUtil;
import pt.opensoft.util.CumulativeTimer;
import pt.opensoft.util.NoDuplicatesArrayList;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.Timer;
import pt.opensoft.webmvc.documentation.DocumentationUtil;

public class ActionWrapper
{
    /**
     * Width to which module and submodule names are padded before they are pushed onto the logger.
     */
    public static final int DEFAULT_MODULE_NAME_SIZE = 6;

    protected String _moduleName; // nome do módulo ao qual a acção pertence
    protected String _subModuleName; // nome do submódulo ao qual a acção pertence, se faz parte de um módulo
    protected String _actionName; // nome da acção
    protected Class _actionClass;
    protected ClassLoader _classLoader;

    protected String _actionId;
    private Object _actionInstance;
    private Logger _actionLogger;
    private Timer _timer;
    private Map<String,CumulativeTimer> _resourcesCumulatedTime;
    /**
     * Attainment times are only reported by ellapsedInResources for names that also have a
     * cumulative timer.
     */
    private Map<String,Long> _resourcesAttainmentTimer;

    private InvalidRequest _invalid;
    private InvalidRequest _message;

    /**
     * Set by failedExecution when the action fails.
     */
    private Exception _trxException;

    /**
     * Redirect state is only stored here; callers set and read it after the action runs.
     */
    private boolean redirect;
    private String redirectURI;
    private Map<String, String> parameters = null;

    protected ActionWrapper(ClassLoader classLoader)
    {
        _classLoader = classLoader;
    }

    public ActionWrapper(ClassLoader classLoader,String actionClassName) throws ClassNotFoundException
    {
        // Loads the class through the given loader with initialization, so its static initializers
        // run here; an unknown name raises ClassNotFoundException.
        this(classLoader, Class.forName(actionClassName,true,classLoader));
    }

    public ActionWrapper(ClassLoader classLoader,Class actionClass) throws ClassNotFoundException
    {
        this(classLoader);

        _actionClass = actionClass;

        _actionName = _actionClass.getSimpleName();

        String packageName = _actionClass.getPackage().getName();
        // Example: package pt.dgci.iva.trx gives segments [pt, dgci, iva, trx], so module IVA and
        // no submodule; pt.dgci.iva.decl.trx gives submodule DECL. Fewer than four segments is
        // rejected.
        String[] names = packageName.split("\\.");
        if (names.length < 4)
            throw new RuntimeException("Invalid package for action. It must be something like pt.dgci.module.xxx....");

        _moduleName = names[2].toUpperCase();
        if (!names[3].equals("trx"))
            _subModuleName = names[3].toUpperCase();

        // Must run after the names are set, because the logger prefix is built from them.
        initLogger();
        initTimers();
    }

    protected void initLogger()
    {
        // Pushes module, then submodule when present, then action name, so each log line carries
        // that context.
        _actionLogger = Logger.getDefault().getWrapper();
        _actionLogger.push(StringUtil.padSpaces(getModuleName(),DEFAULT_MODULE_NAME_SIZE));
        if (_subModuleName != null)
            _actionLogger.push(StringUtil.padSpaces(getSubModuleName(),DEFAULT_MODULE_NAME_SIZE));
        _actionLogger.push(getActionName());
    }

    protected void initTimers()
    {
        _timer = new Timer();
        _resourcesCumulatedTime =new HashMap<String,CumulativeTimer>();
        _resourcesAttainmentTimer = new HashMap<String,Long>();
    }

    /**
     * Stores the attainment time of the given resource.
     * @param resourceName
     * @param obtenctionTimer
     */
    public void setResourceAttainmentTimer(String resourceName,Long obtenctionTimer)
    {
        _resourcesAttainmentTimer.put(resourceName,obtenctionTimer);
    }
    //** GETTERS

    public String getModuleName()
    {
        return _moduleName;
    }

    public String getSubModuleName()
    {
        return _subModuleName;
    }

    public String getCompleteModuleName()
    {
        if (getSubModuleName() != null)
            return getModuleName() + "." + getSubModuleName();
        return getModuleName();
    }

    public String getActionName()
    {
        return _actionName;
    }

    public ClassLoader getClassLoader()
    {
        return _classLoader;
    }

    /** INSTANCES */

    public Object newInstance() throws IllegalAccessException, InstantiationException
    {
        // Only one instance per wrapper; a second call throws instead of replacing it.
        if (_actionInstance != null)
            throw new RuntimeException("Action already instantiated. Use getActionInstance()");

        // gera uma nova instância da acção cujo nome o wrapper tem
        _actionInstance = _actionClass.newInstance();

        return _actionInstance;
    }

    public Object newInstance(Object... parameters) throws IllegalAccessException, InstantiationException,
                                                            IllegalArgumentException, SecurityException,
                                                            InvocationTargetException, NoSuchMethodException
    {
        // Null or empty arguments fall back to the no-argument constructor.
        if ((parameters == null) || (parameters.length == 0))
            return newInstance();

        if (_actionInstance != null)
            throw new RuntimeException("Action already instantiated. Use getActionInstance()");

        // gera uma nova instância da acção cujo nome o wrapper tem, utilizando os parâmetros passados
        for (Constructor<?> constructor : _actionClass.getConstructors())
        {
            // Picks the first public constructor, in reflection order, with the same number of
            // parameters where each argument fits its type; a null argument only fits a
            // non-primitive parameter.
            if (constructor.getParameterTypes().length != parameters.length)
                continue;

            boolean allParametersValid = true;
            for (int i=0;i<parameters.length;i++)
            {
                Class<?> parameterType = constructor.getParameterTypes()[i];

                if ( ((parameters[i] == null) && parameterType.isPrimitive()) ||
                     ((parameters[i] != null) && !MethodType.methodType(parameterType).wrap().returnType().isAssignableFrom(parameters[i].getClass())) )
                {
                    allParametersValid = false;
                    break;
                }
            }

            if (allParametersValid)
            {
                _actionInstance = constructor.newInstance(parameters);
                break;
            }
        }

        // Reached when no constructor matched, since the instance was null on entry.
        if (_actionInstance == null)
            throw new RuntimeException("Inadequate parameters passed for action " + _actionName);

        return _actionInstance;
    }

    public Object getActionInstance()
    {
        return _actionInstance;
    }

    /** LOGGER */

    public Logger getLogger()
    {
        return _actionLogger;
    }

    /** TIMER */

    public void start()
    {
        _timer.start();
    }

    public void stop()
    {
        _timer.stop();
    }

    public long ellapsed()
    {
        return _timer.ellapsed();
    }

    /** INVALID */
    public InvalidRequest getInvalid()
    {
        return _invalid;
    }

    public InvalidRequest getMessage()
    {
        return _message;
    }

   public void setInvalid(InvalidRequest invalid)
   {
       _invalid = invalid;
   }

   public void setMessage(InvalidRequest message)
   {
       _message = message;
   }

    /** EXCEPTION */
    public Exception getException()
    {
        return _trxException;
    }

    public void failedExecution(Exception trxException)
    {
        _trxException = trxException;
    }

    /** TIMERS DE RECURSOS*/
    public CumulativeTimer getCumulativeTimer(String resourceName)
    {
        // Creates the timer for a resource on first request, so later calls for the same name
        // share one timer.
        if(_resourcesCumulatedTime.get(resourceName) == null)
            _resourcesCumulatedTime.put(resourceName, new CumulativeTimer());

        return _resourcesCumulatedTime.get(resourceName);
    }

    /**
     * Builds "name:attainment:elapsed" per resource, with the attainment part left out when none
     * was stored, joined by "|". Example: db with attainment 5 and 40 elapsed, plus ws with 10
     * elapsed, gives "db:5:40|ws:10", in map order.
     */
    public String ellapsedInResources()
    {
        String ellapsedInResources = "";
        for(String resourceName :_resourcesCumulatedTime.keySet() )
        {
            Long attainmentTime = _resourcesAttainmentTimer.get(resourceName);
            String attTimer = "";
            if( attainmentTime != null )
                attTimer  += String.valueOf(attainmentTime) + ":";
            ellapsedInResources += resourceName + ":" + attTimer + _resourcesCumulatedTime.get(resourceName).ellapsed() + "|";
        }
        // Returns null when no resource timer exists; otherwise the trailing "|" is cut off.
        if("".equals(ellapsedInResources))
            return null;
        else
            return ellapsedInResources.substring(0,ellapsedInResources.length()-1);
    }

    /** INTERFACES **/

    public List<String> getAwareInterfaces()
    {
        return getAwareInterfaces(_actionClass);
    }

    /**
     * Takes the fully qualified names of the directly implemented interfaces that end in "Aware",
     * with that suffix removed, and then recurses into the superclass until it reaches a class
     * without one.
     */
    private List<String> getAwareInterfaces(Class actionClass)
    {
       List awareList = new NoDuplicatesArrayList();

       Class[] interfaces = actionClass.getInterfaces();

       for (Class anInterface : interfaces)
       {
           String interfaceName = anInterface.getName();
           if ( interfaceName.endsWith("Aware") )
                awareList.add( interfaceName.substring(0, interfaceName.length() - "Aware".length()) );    
       }

       if( actionClass.getSuperclass() == null)
       {
           return awareList;
       }
        else
       {
          awareList.addAll(getAwareInterfaces(actionClass.getSuperclass()));
       }

       return awareList;
    }

    public String getDefaultDocumentationPage()
    {
        return getPathForDocumentation() + "/" + DocumentationUtil.getFileName(getActionName());
    }

    private String getPathForDocumentation()
    {
        String packageName = _actionClass.getPackage().getName();

        // Example: pt.dgci.iva.decl.trx becomes iva.decl.trx, so the path is iva/documentation;
        // the constructor's four-segment rule keeps a dot after the third segment.
        int startIndex = packageName.indexOf('.', (packageName.indexOf('.') + 1) ) + 1; //startIndex = position after the second '.'
        packageName = packageName.substring(startIndex);        
        String path = packageName.substring(0,packageName.indexOf('.'));
        
        return path +"/"+ "documentation";
    }

    public String getDefaultRendererTemplate()
    {
        if ( !isWebserviceREST() && !isWebserviceSOAP() )
        {
            // Adding 32 lowercases the first character when it is an ASCII capital, so SubmitDecl
            // maps to submitDecl.htm; webservice actions get .xml instead.
            String template = getPathForTemplate() + (char)( _actionName.charAt(0) + 32) + _actionName.substring(1,_actionName.length()) + ".htm";
            return template;
        }
        else
        {
            String template = getPathForTemplate() + (char)( _actionName.charAt(0) + 32) + _actionName.substring(1,_actionName.length()) + ".xml";
            return template;
        }
    }

    public String  getInvalidRenderTemplate()
    {
       if( _actionClass.getAnnotation(InvalidResult.class) != null)
        {
            // The annotation value is a file name relative to the action's template folder.
            String template = getPathForTemplate() + ((InvalidResult)_actionClass.getAnnotation(InvalidResult.class)).value();
            return template;
        }

        return null;
    }

    private String getPathForTemplate()
    {
        String packageName = _actionClass.getPackage().getName();

        // Skips the first two package segments and then removes the trx text; dots become slashes,
        // so the template path starts at the module segment.
        int startIndex = packageName.indexOf('.', (packageName.indexOf('.') + 1) ) + 1; //startIndex = position after the second '.'
        packageName = packageName.substring(startIndex);

        packageName = StringUtil.remove(packageName,"trx");

        String path = StringUtil.replace(packageName,".","/");

        return path +"/";
    }

    public Class[] getExcludeInterceptors()
    {
        if( _actionClass.getAnnotation(ExcludeInterceptors.class) != null)
            return ((ExcludeInterceptors)_actionClass.getAnnotation(ExcludeInterceptors.class)).value();

        return null;
    }

    public String[] getControlResponseHeaders()
    {
        if( _actionClass.getAnnotation(ControlResponseHeaders.class) != null)
            return ((ControlResponseHeaders)_actionClass.getAnnotation(ControlResponseHeaders.class)).value();

        return null;
    }
    
    @Override
    public String toString()
    {
        return (_subModuleName == null 
                ? _moduleName + "::" + _actionName
                : _moduleName + "::" + _subModuleName + "::" + _actionName);
    }

    public String getResultClassName()
    {
        // Needs an instance, or getActionInstance returns null and this throws. Example: action
        // Submit in pt.dgci.iva.trx gives pt.dgci.iva.view.SubmitResult.
        String packageName = ClassUtil.getPackageName(getActionInstance().getClass());
        return StringUtil.replace(packageName, ".trx", ".view") + "." + getActionName() + "Result";
    }

    public String getInvalidResultClassName()
    {
        String packageName = ClassUtil.getPackageName(getActionInstance().getClass());
        return StringUtil.replace(packageName, ".trx", ".view") + "." + getActionName() + "InvalidResult";
    }

    public Class getActionClass()
    {
        return _actionClass;
    }

    public String getActionClassName()
    {
        return _actionClass.getName();
    }

    /**
     * Same .trx to .view swap as the result class name, with the action name as the bundle name.
     */
    public String getDefaultBundleName()
    {
        String packageName = ClassUtil.getPackageName(getActionInstance().getClass());
        return StringUtil.replace(packageName, ".trx", ".view") + "." + _actionName;
    }

    public String getInvalidBundleName()
    {
        // Only valid when @InvalidResult is present. Its value loses its last four characters,
        // meant for ".htm", and gets a capital first letter, so submitError.htm gives bundle
        // SubmitError in the view package.
        String bundleName = StringUtil.removeLastCharacters(((InvalidResult)_actionClass.getAnnotation(InvalidResult.class)).value() , ".htm".length());
        bundleName = String.valueOf(bundleName.charAt(0)).toUpperCase() +  bundleName.substring(1,bundleName.length());

        String packageName = ClassUtil.getPackageName(getActionInstance().getClass());
        return StringUtil.replace(packageName, ".trx", ".view") + "." + bundleName;
    }

    public void setRedirect(boolean redirect)
    {
        this.redirect = redirect;
    }

    public void setRedirectParameters(Map<String, String> parameters)
    {
        this.parameters = parameters;
    }

    public void setRedirectURI(String redirect)
    {
        this.redirectURI = redirect;
    }

    public boolean isRedirect()
    {
        return redirect;
    }

    public String getRedirectURI()
    {
        return redirectURI;
    }

    public Map<String, String> getRedirectParameters()
    {
        return parameters;
    }

    public String getActionId()
    {
        return _actionId;
    }

    public void setActionId(String actionId)
    {
        _actionId = actionId;
    }

    public String  getInvalidWithRedirect()
    {
       // Returns the redirect location from @InvalidResultWithRedirect, or null when the class
       // lacks it.
       if( _actionClass.getAnnotation(InvalidResultWithRedirect.class) != null)
        {
            String redirectLocation = ((InvalidResultWithRedirect)_actionClass.getAnnotation(InvalidResultWithRedirect.class)).value();
            return redirectLocation;
       }

        return null;
    }

    public boolean isWebserviceREST()
    {
        if( _actionClass.getAnnotation(WebserviceREST.class) != null)
        {
            return true;
       }

        return false;
    }

    public boolean isWebserviceSOAP()
    {
        if( _actionClass.getAnnotation(WebserviceSOAP.class) != null)
        {
            return true;
        }

        return false;
    }

    public String getWebserviceExceptionTemplate()
    {
        // Only REST or SOAP actions may ask for this; others throw. A webservice action without
        // @WebserviceExceptionResult gets null.
        if ( !isWebserviceREST() && !isWebserviceSOAP() )
            throw new RuntimeException("A action '" + getActionName() + "' não implementa um webservice REST ou SOAP, logo não é compatível com a anotação @" + WebserviceExceptionResult.class.getSimpleName() + ".");
        else if( _actionClass.getAnnotation(WebserviceExceptionResult.class) != null)
        {
            return getPathForTemplate() + ((WebserviceExceptionResult)_actionClass.getAnnotation(WebserviceExceptionResult.class)).value();
        }

        return null;
    }


}
