/*
 * Drives a small JSFTransaction subclass through execute and checks three outcomes: a bean whose
 * init returns null gets the login outcome, a SimpleBean gets process's result, and a process that
 * throws gets the default error handler's text. The default handler is static, so reset clears it
 * after the test.
 */
package pt.opensoft.trx;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import pt.opensoft.beans.GenericBean;
import pt.opensoft.beans.SimpleBean;
import pt.opensoft.msg.FacesRequest;

/**
 * A JSF transaction outside a Faces context (FacesRequest(null): no session user).
 */
public class JSFTransactionTest {

	static class Gravar extends JSFTransaction {
		Gravar() {
			super("APP", "gravar");
		}

		protected String renderNotLoggedIn(Object bean, FacesRequest request, String app, String name) {
			return "login";
		}

		protected String validate(Object bean, FacesRequest request) {
			return null;
		}

		protected String process(Object bean, FacesRequest request) {
			if (bean == null) {
				throw new IllegalStateException("sem bean");
			}
			return "gravado";
		}
	}

	@After
	public void reset() {
		JSFTransaction.setDefaultErrorHandler(null);
	}

	@Test
	public void beanThatNeedsLoginGetsTheLoginOutcomeAndErrorsTheHandlers() throws Exception {
		GenericBean needsLogin = new GenericBean() {
			protected String init() {
				return null;
			}
		};
		assertEquals("login", new Gravar().execute(needsLogin, new FacesRequest(null)));
		assertEquals("gravado", new Gravar().execute(new SimpleBean(), new FacesRequest(null)));

		JSFTransaction.setDefaultErrorHandler(new FacesErrorHandler() {
			public String getErrorMsg(String app, Exception e) {
				return "erro " + app + " " + e.getMessage();
			}
		});
		// A null bean makes process throw, and execute returns the handler's text, built from the
		// app APP and the exception message.
		assertEquals("erro APP sem bean", new Gravar().execute(null, new FacesRequest(null)));
	}
}
