/*
 * Drives the example webapp without a container. Before each test, the listener is initialised on
 * a mock context rooted at examples/webapp/web, the servlet is initialised over that same context,
 * and the listener is destroyed again afterwards, so each test starts from a new context. Each
 * test sends mock requests through service and inspects the response. The tests cover Eco's JSON
 * and XML answers, the error bean and its codes, a data dictionary length limit, the GET refusal,
 * an HTML template, the form, test and doc aids, and the resource monitor pages.
 */
package pt.opensoft.webmvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import exemplo.webapp.ExemploListener;
import exemplo.webapp.ExemploServlet;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.interceptor.DataDictionary;
import pt.opensoft.webmvc.interceptor.DataDictionaryWrapper;

/**
 * The example application (examples/webapp) through its ControllerServlet, with servlet mocks: dispatch, views,
 * invalid requests, its MethodGate and the developer aids.
 */
public class ExemploWebappTest {

	private MockServletContext context;
	private ExemploListener listener;
	private ExemploServlet servlet;

	@Before
	public void start() throws Exception {
		// FileSystemResourceLoader resolves the relative base path against the working directory,
		// so these tests must run from the project root.
		context = new MockServletContext("examples/webapp/web", new FileSystemResourceLoader());
		listener = new ExemploListener();
		// The listener is initialised before the servlet, the order in which a servlet container
		// starts them.
		listener.contextInitialized(new ServletContextEvent(context));
		servlet = new ExemploServlet();
		servlet.init(new MockServletConfig(context));
	}

	@After
	public void stop() {
		listener.contextDestroyed(new ServletContextEvent(context));
	}

	/**
	 * Parameters come as name and value pairs; an odd count would run off the end of the array.
	 */
	private MockHttpServletResponse call(String method, String uri, String... parameters) throws Exception {
		// The URI carries the "/exemplo" prefix, and the context path is set to match, so the
		// servlet sees "/demo/eco.json" and the other paths.
		MockHttpServletRequest request = new MockHttpServletRequest(context, method, "/exemplo" + uri);
		request.setContextPath("/exemplo");
		request.setRemoteAddr("127.0.0.1");
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void beanAwareActionAnswersJsonAndXml() throws Exception {
		MockHttpServletResponse json = call("POST", "/demo/eco.json", "nome", "Ana", "vezes", "2");
		assertEquals("application/json", json.getContentType());
		// "vezes" 2 repeats the name twice, and "letras" is the name's length: 3 for "Ana", and
		// also 3 for "Rui" in the XML call.
		assertEquals("{\"mensagem\":\"Ana! Ana!\",\"letras\":3}", json.getContentAsString());
		String xml = call("POST", "/demo/eco.xml", "nome", "Rui").getContentAsString();
		assertTrue(xml, xml.contains("<EcoResponse>") && xml.contains("<mensagem>Rui!</mensagem>")
				&& xml.contains("<letras>3</letras>"));
	}

	@Test
	public void invalidRequestsAreAnsweredWithTheInvalidBean() throws Exception {
		// A blank name counts as missing and gives code 466, while a non-integer "vezes" gives
		// 467.
		assertEquals("{\"campo\":\"nome\",\"erro\":\"Missing value for mandatory parameter: nome\",\"codigo\":466}",
				call("POST", "/demo/eco.json", "nome", " ").getContentAsString());
		assertEquals("{\"campo\":\"vezes\",\"erro\":\"Invalid value (x) for Integer parameter: vezes\",\"codigo\":467}",
				call("POST", "/demo/eco.json", "nome", "Ana", "vezes", "x").getContentAsString());
		// the action's own validate, and an InvalidRequestException from its process
		assertTrue(call("POST", "/demo/eco.json", "nome", "Ana", "vezes", "9").getContentAsString().endsWith(",\"codigo\":470}"));
		assertTrue(call("POST", "/demo/eco.json", "nome", "Ana2").getContentAsString().endsWith(",\"codigo\":471}"));
	}

	@Test
	public void dataDictionaryRefusesATooLongValue() throws Exception {
		// The dictionary is set through a static call, so the finally block resets it to null and
		// the other tests run without it.
		DataDictionaryWrapper.initializeDictionary(new DataDictionary() {
			public Integer getLength(ActionWrapper w, String p) { return "nome".equals(p) ? 3 : null; }
			public String getDesignation(ActionWrapper w, String p) { return null; }
			public Class getType(ActionWrapper w, String p) { return null; }
			public String getPrettyType(ActionWrapper w, String p) { return null; }
			public String getDescription(ActionWrapper w, String p) { return p; }
			public boolean isLengthValid(ActionWrapper w, String p, Integer v) { return true; }
			public boolean isTypeValid(ActionWrapper w, String p, Object v) { return true; }
		});
		try {
			// "Rui" has exactly 3 letters and passes, so the limit of 3 is inclusive; "Joana" has
			// 5 and gives code 468.
			assertTrue(call("POST", "/demo/eco.json", "nome", "Rui").getContentAsString().contains("\"letras\":3"));
			assertEquals("{\"campo\":\"nome\",\"erro\":\"Invalid length for parameter (nome) found: 5 when maximum is: 3\",\"codigo\":468}",
					call("POST", "/demo/eco.json", "nome", "Joana").getContentAsString());
		} finally {
			DataDictionaryWrapper.initializeDictionary(null);
		}
	}

	@Test
	public void getToThePostOnlyActionIsRefusedAndTheHtmlActionRendersItsTemplate() throws Exception {
		MockHttpServletResponse refused = call("GET", "/demo/eco.json", "nome", "Ana");
		// The refusal reaches the client as status 500, with the gate's message in the body.
		assertEquals(500, refused.getStatus());
		assertTrue(refused.getContentAsString().contains("MethodGate refused access to DEMO::Eco"));

		String html = call("GET", "/demo/saudacao.htm", "nome", "Ana").getContentAsString();
		assertTrue(html, html.startsWith("<html>") && html.contains("<h1>Exemplo pt.opensoft.webmvc</h1>")
				&& html.matches("(?s).*<p>(Bom dia|Boa tarde|Boa noite), Ana!</p>.*"));
		// The form aid answers with a message for saudacao, which is an HTML action and not a
		// BeanAware one.
		assertTrue(call("GET", "/demo/saudacao.htm", "form", "").getContentAsString().contains("only available for actions that are BeanAware"));
	}

	@Test
	public void developerAidsAnswerWithTheirPages() throws Exception {
		String form = call("GET", "/demo/eco.json", "form", "").getContentAsString();
		// The generated form posts back to the action's own URL and has one input for each request
		// field.
		assertTrue(form, form.contains("<form method=\"post\" action=\"/exemplo/demo/eco.json\">")
				&& form.contains("name=\"nome\"") && form.contains("name=\"vezes\""));

		// With "test" set, the page shows the request and response XML escaped for HTML; for an
		// invalid request it shows the error bean with code 470.
		String test = call("POST", "/demo/eco.json", "nome", "Ana", "test", "1").getContentAsString();
		assertTrue(test, test.contains("&lt;nome&gt;Ana&lt;/nome&gt;") && test.contains("&lt;mensagem&gt;Ana!&lt;/mensagem&gt;"));
		String invalid = call("POST", "/demo/eco.json", "nome", "Ana", "vezes", "9", "test", "1").getContentAsString();
		assertTrue(invalid, invalid.contains("&lt;codigo&gt;470&lt;/codigo&gt;"));

		String doc = call("GET", "/demo/eco.json", "doc", "").getContentAsString();
		assertTrue(doc, doc.contains("<h1>Eco</h1>") && doc.contains("<td>vezes</td>"));
		// The doc aid with an empty value leaves out the validations, while "withValidations"
		// includes SUPL001.
		assertFalse(doc.contains("SUPL001"));
		assertTrue(call("GET", "/demo/eco.json", "doc", "withValidations").getContentAsString().contains("<td>SUPL001</td>"));
	}

	@Test
	public void resourceMonitorPagesShowThePoolsAndTheActionsThatUseThem() throws Exception {
		String recursos = call("GET", "/resourcemonitor/listarRecursos.htm").getContentAsString();
		// The oracle pool is listed with its description, "Sem Carga" and "Disponivel", and db2 is
		// listed as well.
		assertTrue(recursos, recursos.contains("<a href=\"detalheRecurso.htm?resourceName=oracle\">oracle</a></td><td>H2 em modo Oracle (em memoria)</td>\n"
				+ "<td class=\"noLoadStatus\">Sem Carga</td>\n<td>Disponivel</td>") && recursos.contains(">db2</a>"));
		assertTrue(call("GET", "/resourcemonitor/listarActions.htm").getContentAsString().contains("<tr><td>exemplo.webapp.demo.trx.Hora</td>"));
		String detalhe = call("GET", "/resourcemonitor/detalheRecurso.htm", "resourceName", "oracle").getContentAsString();
		assertTrue(detalhe, detalhe.contains("<h2>Recurso oracle</h2>") && detalhe.contains("<td>Disponivel (teste em ")
				&& detalhe.contains("<tr><th>Total</th><td>5</td></tr>") && detalhe.contains("<tr><th>Ocupação (%)</th><td>0</td></tr>"));
		assertTrue(call("GET", "/resourcemonitor/listarActionsPorRecurso.htm", "resourceName", "oracle").getContentAsString()
				.contains("<h2>Actions que usam o recurso oracle</h2>\n<p>H2 em modo Oracle (em memoria)</p>\n<table border=\"1\">\n"
						+ "<tr><th>Action</th><th>Estado</th><th>Recursos</th></tr>\n<tr><td>exemplo.webapp.demo.trx.Hora</td>"));
		String porAction = call("GET", "/resourcemonitor/listarRecursosPorAction.htm", "actionName", "exemplo.webapp.demo.trx.Hora").getContentAsString();
		assertTrue(porAction, porAction.contains("resourceName=db2\">db2</a>") && porAction.contains("resourceName=oracle\">oracle</a>"));

		String desconhecido = call("GET", "/resourcemonitor/detalheRecurso.htm", "resourceName", "xpto").getContentAsString();
		// An unknown resource gives only the error paragraph, with no heading, and a missing
		// actionName gives its own message.
		assertTrue(desconhecido, desconhecido.contains("<p class=\"errorStatus\">O recurso não existe</p>") && !desconhecido.contains("<h2>"));
		assertTrue(call("GET", "/resourcemonitor/listarRecursosPorAction.htm").getContentAsString().contains("Não foi indicado a Action"));
	}
}
