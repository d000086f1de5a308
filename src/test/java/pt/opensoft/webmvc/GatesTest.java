/*
 * Checks each gate against an ActionWrapper of the example's Eco action, in module DEMO. The
 * refuses helper expects NotAllowedException with the message "<gate class> refused access to
 * DEMO::Eco". The allowed cases call allows directly, so any exception fails the test. Gates are
 * configured through Parameters built from name and value pairs, and every request goes to
 * "/demo/eco.json".
 */
package pt.opensoft.webmvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import exemplo.webapp.demo.trx.Eco;
import pt.opensoft.http.HttpRequest;
import pt.opensoft.util.Parameters;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.NotAllowedException;
import pt.opensoft.webmvc.gate.Gate;
import pt.opensoft.webmvc.gate.LoginGate;
import pt.opensoft.webmvc.gate.MethodGate;
import pt.opensoft.webmvc.gate.OnlyHTTPSRequestsGate;
import pt.opensoft.webmvc.gate.OnlyPOSTRequestsGate;
import pt.opensoft.webmvc.gate.ProtocolGate;

/**
 * Each gate refusing and letting through the example's action Eco (module DEMO).
 */
public class GatesTest {

	private final ActionWrapper eco;

	public GatesTest() throws Exception {
		// JUnit 4 creates a new test instance for each test method, so each test gets its own
		// wrapper.
		eco = new ActionWrapper(getClass().getClassLoader(), Eco.class);
	}

	private static MockHttpServletRequest request(String method, String... parameters) {
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/demo/eco.json");
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		return request;
	}

	private static Parameters parameters(String... pairs) {
		Parameters p = new Parameters();
		for (int i = 0; i < pairs.length; i += 2) {
			p.setValue(pairs[i], pairs[i + 1]);
		}
		return p;
	}

	private void refuses(Gate gate, MockHttpServletRequest request) throws Exception {
		try {
			gate.allows(new HttpRequest(request), eco);
			fail(gate + " let it through");
		} catch (NotAllowedException e) {
			// The message starts with the gate's simple class name, so it must match the class
			// that refused.
			assertEquals(gate.getClass().getSimpleName() + " refused access to DEMO::Eco", e.getMessage());
		}
	}

	@Test
	public void loginGateWantsTheSessionUser() throws Exception {
		// session.user.tag names the session attribute LoginGate looks for: without it the request
		// is refused, and once "utilizador" is set the request passes.
		LoginGate gate = new LoginGate(parameters("session.user.tag", "utilizador"));
		refuses(gate, request("POST"));
		MockHttpServletRequest logged = request("POST");
		logged.getSession().setAttribute("utilizador", "ana");
		gate.allows(new HttpRequest(logged), eco);
		// needsLogin.DEMO.* set to false turns the login check off for the DEMO actions, so a
		// request with no session user passes.
		new LoginGate(parameters("needsLogin.DEMO.*", "false")).allows(new HttpRequest(request("POST")), eco);
	}

	@Test
	public void methodGateAllowsGetOnlyWithTheConfiguredValues() throws Exception {
		// Names are separated by ";" and allowed values by "|". A GET passes only with every
		// listed parameter present and allowed: without "vezes" it is refused, and "Rita" is
		// refused too.
		MethodGate gate = new MethodGate(parameters("method.GET.DEMO.Eco.allow", "nome=Ana|Rui;vezes=1"));
		refuses(gate, request("GET", "nome", "Ana"));
		refuses(gate, request("GET", "nome", "Rita", "vezes", "1"));
		gate.allows(new HttpRequest(request("GET", "nome", "Rui", "vezes", "1")), eco);
		// With no configuration, a POST passes.
		new MethodGate(parameters()).allows(new HttpRequest(request("POST")), eco);
	}

	@Test
	public void protocolGateWantsHttpsAndDropsTheSessionUser() throws Exception {
		ProtocolGate gate = new ProtocolGate(parameters());
		MockHttpServletRequest http = request("POST");
		http.getSession().setAttribute("user", "ana");
		refuses(gate, http);
		// Besides refusing the plain http request, the gate removed the "user" attribute from the
		// session.
		assertNull(http.getSession().getAttribute("user"));
		MockHttpServletRequest https = request("POST");
		// The "Protocol" header is what marks this request as https.
		https.addHeader("Protocol", "https");
		gate.allows(new HttpRequest(https), eco);
		// protocol.allow.http.DEMO.* set to true lets plain http through for DEMO actions.
		new ProtocolGate(parameters("protocol.allow.http.DEMO.*", "true")).allows(new HttpRequest(request("POST")), eco);
	}

	@Test
	public void postOnlyAndHttpsOnlyGates() throws Exception {
		// These two gates take no configuration: one refuses GET, the other refuses anything not
		// marked https.
		refuses(new OnlyPOSTRequestsGate(), request("GET"));
		new OnlyPOSTRequestsGate().allows(new HttpRequest(request("POST")), eco);
		refuses(new OnlyHTTPSRequestsGate(), request("POST"));
		MockHttpServletRequest https = request("POST");
		https.addHeader("Protocol", "https");
		new OnlyHTTPSRequestsGate().allows(new HttpRequest(https), eco);
	}
}
