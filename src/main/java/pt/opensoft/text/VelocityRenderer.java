package pt.opensoft.text;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.Resource;

import pt.opensoft.io.ResourceNotFoundException;
import pt.opensoft.util.WrappedRuntimeException;

/**
 * Renderiza um template Velocity com os valores do seu contexto.
 * 
 * Os templates (em UTF-8) são procurados pelos loaders dados a initVelocityEngine: "file" (na pasta dada, ou na pasta
 * corrente), "classpath" e "war" (pelos factories de pt.opensoft.io.ResourceLoader). Por omissão usa
 * "file, classpath".
 */
public class VelocityRenderer {

	public static final String DEFAULT_LOADERS = "file, classpath";

	/**
	 * Shared by every renderer. Only renderers built after initVelocityEngine use a newly built
	 * engine.
	 */
	private static VelocityEngine engine = null;

	private static boolean developmentMode = false;

	/**
	 * @param templateDir a pasta dos templates do loader "file", ou null para a pasta corrente
	 * @param loaders os loaders, separados por vírgulas ("file, classpath" ou "war")
	 */
	public static synchronized void initVelocityEngine(File templateDir, String loaders) {
		Properties properties = new Properties();
		properties.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
		properties.setProperty("resource.loader", loaders);
		properties.setProperty("input.encoding", "UTF-8");
		// A null templateDir makes the "file" loader search the current directory.
		properties.setProperty("file.resource.loader.path", templateDir == null ? "." : templateDir.getPath());
		properties.setProperty("classpath.resource.loader.class",
				"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		properties.setProperty("war.resource.loader.class", ResourceLoaderAdapter.class.getName());
		// The cache setting is read here, so setDevelopmentMode only affects engines started after
		// it is called.
		String cache = String.valueOf(!developmentMode);
		properties.setProperty("file.resource.loader.cache", cache);
		properties.setProperty("classpath.resource.loader.cache", cache);
		properties.setProperty("war.resource.loader.cache", cache);
		// The new engine is set up locally and assigned only after init succeeds, so a failed init
		// leaves the previous engine in use.
		VelocityEngine newEngine = new VelocityEngine();
		try {
			newEngine.init(properties);
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
		engine = newEngine;
	}

	/**
	 * Em modo de desenvolvimento os templates não ficam em cache. Vale para os motores iniciados depois.
	 */
	public static void setDevelopmentMode(boolean development) {
		developmentMode = development;
	}

	/**
	 * Shares the class lock with initVelocityEngine, so the default engine is built only once, on
	 * first use, if none was set up.
	 */
	private static synchronized VelocityEngine getEngine() {
		if (engine == null) {
			initVelocityEngine(null, DEFAULT_LOADERS);
		}
		return engine;
	}

	protected Template template;

	protected VelocityContext context = new VelocityContext();

	/**
	 * @param templateName o nome do template; "//" conta como "/" em todos os loaders (o loader "file" já o faz, e
	 *            ActionWrapper dá caminhos como "webmvc/resourcemonitor//listarRecursos.htm")
	 * @throws ResourceNotFoundException se o template não existir
	 */
	public VelocityRenderer(String templateName) {
		try {
			// Collapses runs of slashes, so "a//b.htm" becomes "a/b.htm" in every loader, as the
			// "file" loader already does.
			template = getEngine().getTemplate(templateName.replaceAll("/{2,}", "/"));
		} catch (org.apache.velocity.exception.ResourceNotFoundException e) {
			throw new ResourceNotFoundException(templateName);
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	public void addToContext(String name, Object value) {
		context.put(name, value);
	}

	public String render() {
		StringWriter writer = new StringWriter();
		renderToWriter(writer);
		return writer.toString();
	}

	/**
	 * Flushes but does not close the writer, which stays the caller's to close.
	 */
	public void renderToWriter(Writer writer) {
		template.merge(context, writer);
		try {
			writer.flush();
		} catch (IOException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	/**
	 * Loader de templates que os lê pelos factories de pt.opensoft.io.ResourceLoader.
	 */
	public static class ResourceLoaderAdapter extends org.apache.velocity.runtime.resource.loader.ResourceLoader {

		public void init(ExtendedProperties configuration) {
		}

		public InputStream getResourceStream(String source) {
			try {
				return pt.opensoft.io.ResourceLoader.getResourceStream(source);
			} catch (IOException e) {
				// Reporting a missing resource with Velocity's own exception makes the engine
				// treat the template as not found in this loader.
				throw new org.apache.velocity.exception.ResourceNotFoundException(e.getMessage());
			}
		}

		/**
		 * Never reports a change, so while caching is on, a template read through this loader is
		 * not reloaded.
		 */
		public boolean isSourceModified(Resource resource) {
			return false;
		}

		public long getLastModified(Resource resource) {
			return 0;
		}
	}
}
