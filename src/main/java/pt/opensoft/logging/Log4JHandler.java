package pt.opensoft.logging;

import java.util.Properties;
import java.util.Stack;

import org.apache.log4j.PropertyConfigurator;

import pt.opensoft.util.ClassUtil;
import pt.opensoft.util.DateTime;

/**
 * Handler que envia o log para o Log4J, com possibilidade de configuração
 * do Log4J através de properties.
 */
public class Log4JHandler extends Handler {
    private static String LOGGER_NAME = ClassUtil.getClassName(Log4JHandler.class);
	protected org.apache.log4j.Logger logger;

	/**
	 * Construtor que usa o root logger do Log4J, tal como estiver configurado.
	 */
	public Log4JHandler() {
	   	// Uses the root logger as currently configured; no configuration is applied here.
	   	super(LOGGER_NAME, Formater.getDefault());
		logger = org.apache.log4j.Logger.getRootLogger();
    }

    /**
	 * @param appName Nome da aplicação (será usado como categoria do log)
     */
    public Log4JHandler(String appName) {
    	this(appName, null);
    }

    /**
	 * @param appName Nome da aplicação (será usado como categoria do log)
	 * @param log4jConfigFile propriedades de configuração do Log4J; se não for null,
	 * são aplicadas antes de obter o logger
     */
    public Log4JHandler(String appName, Properties log4jConfigFile) 
    {
    	super(LOGGER_NAME, Formater.getDefault());

    	// The configuration is applied before getLogger, so the returned logger reflects it.
    	if (log4jConfigFile!=null)
    		PropertyConfigurator.configure(log4jConfigFile);

    	logger = org.apache.log4j.Logger.getLogger(appName);    
	}
    
    public void setConfiguration(Properties log4jConfigFile){
    	
    	// Writes log4j.reset into the caller's own Properties object, which keeps it afterwards. A
    	// null argument leaves the configuration unchanged.
    	if (log4jConfigFile!=null){
	    	//força para sempre o reset para que as novas configurações tenham efeito e 
	    	//não sejam consideradas apenas as anteriores
			log4jConfigFile.put("log4j.reset", "true");
	    	PropertyConfigurator.configure(log4jConfigFile);
    	}
    }

	/**
	 * FINE and every level with a higher value go to trace. DEBUG, WARNING and ERROR go to their
	 * Log4J counterparts, and any other level goes to info.
	 */
	public void print(Level level, String formated) {
		super.print(formated);//só consola também disponível se tiver parametrizado
		if (level.getLevel() >= Level.FINE.getLevel()) {
			logger.trace(formated);
		} else if (level.getLevel() == Level.DEBUG.getLevel()) {
			logger.debug(formated);
		} else if (level.getLevel() == Level.WARNING.getLevel()) {
			logger.warn(formated);
		} else if (level.getLevel() == Level.ERROR.getLevel()) {
			logger.error(formated);
		} else {
			logger.info(formated);
		}
	}

	@Override
	public void publish(Level level, DateTime date, long millis, Stack stack, Object msg,
			Throwable thrown) {
			String formated = formater.format(level, date, millis, stack, msg, thrown);
			print(level,formated);			
	}

}
