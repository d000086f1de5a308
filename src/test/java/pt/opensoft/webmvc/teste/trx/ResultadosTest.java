/*
 * Renders one action per ResultType through DefaultViewBuilder, on a Spring mock request and
 * response, and checks the response. render maps the URI's template key and registers the mapping
 * with ActionMapper. It then wraps and instantiates the action and calls buildOk on a builder
 * whose exception hooks do nothing. An extra test checks that ActionWrapper passes a primitive
 * constructor argument.
 */
package pt.opensoft.webmvc.teste.trx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import pt.opensoft.logging.Logger;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.util.Parameters;
import pt.opensoft.webmvc.action.ActionMapper;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.view.DefaultViewBuilder;

/**
 * DefaultViewBuilder rendering an action through its &lt;Action&gt;Result class (pt.opensoft.webmvc.teste.view), one
 * of each ResultType.
 */
public class ResultadosTest {

	/**
	 * validate returns null and process does nothing, so buildOk renders the result straight away.
	 * getTexto returns an HTML entity, and both the HTML and the XML must print it unchanged.
	 */
	public static class Pagina implements Actionable {
		public InvalidRequest validate(Request request) {
			return null;
		}

		public void process(Request request) {
		}

		public String getTexto() {
			return "tr&ecirc;s";
		}
	}

	/**
	 * Dados and Desvio add nothing to Pagina. Only their names differ, so each gets its own
	 * result.
	 */
	public static class Dados extends Pagina {
	}

	public static class Desvio extends Pagina {
	}

	public static class Paginada extends Pagina {
		final int pagina;

		public Paginada(int pagina) {
			this.pagina = pagina;
		}
	}

	/**
	 * The five bytes must reach the response unchanged, with content length 5.
	 */
	public static class Ficheiro extends Pagina {
		public byte[] getBytes() {
			return new byte[] { '%', 'P', 'D', 'F', 1 };
		}
	}

	private MockHttpServletResponse render(Class<?> action, String uri) throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		Parameters mappings = new Parameters();
		// The key takes the name between the leading '/' and the first '.', so "/pagina.htm"
		// becomes "template.teste.pagina".
		mappings.setValue("template.teste." + uri.substring(1, uri.indexOf('.')), "no.template");
		// ActionMapper.init is static, so each render call sets the mappings up again.
		ActionMapper.init(loader, mappings);
		ActionWrapper wrapper = new ActionWrapper(loader, action);
		wrapper.newInstance();
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/teste" + uri);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new DefaultViewBuilder(Logger.getDefault(), loader, request, response, Collections.singletonList(wrapper),
				new ArrayList<ActionWrapper>()) {
			// A plain VelocityRenderer is built for each template name.
			protected VelocityRenderer getNewVelocityRendererInstance(String templateName) {
				return new VelocityRenderer(templateName);
			}

			public void buildExceptionForDeveloper(Exception e) {
			}

			public void buildExceptionForUser(Exception e) {
			}
		}.buildOk();
		return response;
	}

	@Test
	public void theWrapperBuildsAnActionWhoseConstructorTakesAPrimitive() throws Exception {
		ActionWrapper wrapper = new ActionWrapper(getClass().getClassLoader(), Paginada.class);
		// newInstance(2) reaches the constructor that takes an int.
		assertEquals(2, ((Paginada) wrapper.newInstance(2)).pagina);
	}

	@Test
	public void eachResultTypeThroughItsRenderer() throws Exception {
		MockHttpServletResponse html = render(Pagina.class, "/pagina.htm");
		assertEquals("text/html", html.getContentType());
		assertEquals("<p>tr&ecirc;s</p>\n", html.getContentAsString());

		MockHttpServletResponse xml = render(Dados.class, "/dados.xml");
		assertEquals("text/xml; charset=UTF-8", xml.getContentType());
		assertEquals("<dados><texto>tr&ecirc;s</texto></dados>\n", xml.getContentAsString());

		MockHttpServletResponse pdf = render(Ficheiro.class, "/ficheiro.pdf");
		assertEquals("application/pdf", pdf.getContentType());
		assertEquals(5, pdf.getContentLength());
		assertEquals("attachment; filename=nota.pdf", pdf.getHeader("Content-Disposition"));
		assertArrayEquals(new Ficheiro().getBytes(), pdf.getContentAsByteArray());

		// Desvio produces no body, only a redirect to "saudacao.htm" with its query.
		assertEquals("saudacao.htm?nome=Ana", render(Desvio.class, "/desvio.htm").getRedirectedUrl());
	}
}
