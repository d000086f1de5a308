package exemplo.webapp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import pt.opensoft.logging.Logger;
import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.util.Parameters;
import pt.opensoft.webmvc.action.Interceptor;
import pt.opensoft.webmvc.controller.ActionController;
import pt.opensoft.webmvc.gate.Gate;
import pt.opensoft.webmvc.interceptor.LogActionResultInterceptor;
import pt.opensoft.webmvc.resource.ResourceManager;
import pt.opensoft.webmvc.resourcemonitor.ResourceMonitor;
import pt.opensoft.webmvc.ws.ActionableWebserviceInstanceResolver;

/**
 * Arranque da aplicação de exemplo, antes do WSServletContextListener do JAX-WS: lê WEB-INF/exemplo.properties, inicia
 * o Velocity (templates em WEB-INF/htm e no classpath), o gestor de recursos e o resolver dos webservices SOAP.
 */
public class ExemploListener implements ServletContextListener {

	/** Atributos do ServletContext com os parâmetros e o gestor de recursos. */
	public static final String PARAMETROS = "exemplo.parametros";
	/**
	 * The same manager is also kept in the static recursos field.
	 */
	public static final String RECURSOS = "exemplo.recursos";

	/** Os mesmos, para os interceptors dos pools, que o framework e o ResourceMonitor criam sem argumentos. */
	static Parameters parametros;
	static ResourceManager recursos;

	public void contextInitialized(ServletContextEvent event) {
		ServletContext context = event.getServletContext();
		// This local shadows the static field of the same name, which is why the static one is
		// written with the class name.
		Parameters parametros = new Parameters();
		parametros.read(context.getResourceAsStream("/WEB-INF/exemplo.properties"));
		context.setAttribute(PARAMETROS, parametros);

		VelocityRenderer.setDevelopmentMode(true);
		VelocityRenderer.initVelocityEngine(new File(context.getRealPath("/WEB-INF/htm")), VelocityRenderer.DEFAULT_LOADERS);
		try {
			// An IOException is rethrown unchecked so that the context fails to start.
			context.setAttribute(RECURSOS, ResourceManager.getInstance(Logger.getDefault(), parametros));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// The SOAP resolver has its own chain: result logging and no gates, apart from the
		// servlet's.
		List<Interceptor> interceptors = new ArrayList<Interceptor>();
		interceptors.add(new LogActionResultInterceptor(true, new ArrayList<String>()));
		ActionableWebserviceInstanceResolver.init(Logger.getDefault(), true, ActionController.class, new ArrayList<Gate>(),
				interceptors);

		// o monitor de recursos: os pools e as actions que os usam (WEB-INF/ActionAwarePairs.csv, do ResourceAnalyzer)
		ExemploListener.parametros = parametros;
		// Read back from the context attribute so the static field and the attribute hold one
		// instance.
		recursos = (ResourceManager) context.getAttribute(RECURSOS);
		try {
			// This comes after both statics are set, because the interceptors the monitor creates
			// read them in their constructors.
			ResourceMonitor.initResourceMonitor("exemplo", context.getResourceAsStream("/WEB-INF/ActionAwarePairs.csv"),
					recursos, parametros, Logger.getDefault());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stops the same manager that contextInitialized created.
	 */
	public void contextDestroyed(ServletContextEvent event) {
		((ResourceManager) event.getServletContext().getAttribute(RECURSOS)).stop();
	}
}
