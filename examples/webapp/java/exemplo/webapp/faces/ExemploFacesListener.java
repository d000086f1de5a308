package exemplo.webapp.faces;

import java.io.IOException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import pt.opensoft.logging.Logger;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.util.Parameters;

/**
 * Arranque da parte JSF do exemplo: os pools de pt.opensoft.resource.ResourceManager (o gestor das transacções JSF)
 * lidos de WEB-INF/faces.properties.
 */
public class ExemploFacesListener implements ServletContextListener {

	/**
	 * This ResourceManager is static and separate from the webmvc one that ExemploListener starts.
	 */
	public void contextInitialized(ServletContextEvent event) {
		Parameters parametros = new Parameters();
		parametros.read(event.getServletContext().getResourceAsStream("/WEB-INF/faces.properties"));
		try {
			// An IOException is rethrown unchecked so that the context fails to start.
			ResourceManager.init(Logger.getDefault(), parametros);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		ResourceManager.stop();
	}
}
