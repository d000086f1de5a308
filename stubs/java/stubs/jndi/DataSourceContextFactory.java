/*
 * STAND-IN: substitui o JNDI do servidor aplicacional (WebLogic em produção), onde o DataSourceResourceDispenser
 * procura o seu DataSource. Não é código do programa: serve para usar e testar esse dispenser nesta máquina.
 */
package stubs.jndi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

/**
 * InitialContextFactory cujo contexto só sabe fazer <code>lookup</code> de DataSources. Lê-os do ficheiro de
 * propriedades indicado em <code>Context.PROVIDER_URL</code> (no DataSourceResourceDispenser,
 * <code>resource.&lt;pool&gt;.providerUrl</code>), um por nome JNDI:
 *
 * <pre>
 * jdbc/simplex.url=jdbc:postgresql://127.0.0.1:5432/simplex
 * jdbc/simplex.user=simplex
 * jdbc/simplex.password=simplex
 * </pre>
 *
 * Cada <code>getConnection()</code> abre uma ligação nova com o DriverManager (PostgreSQL, MariaDB, o driver que
 * servir o URL).
 */
public class DataSourceContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable environment) throws NamingException {
		final Properties config = new Properties();
		String path = (String) environment.get(Context.PROVIDER_URL);
		if (path == null) {
			throw new NamingException(Context.PROVIDER_URL + " must name the data sources' properties file");
		}
		try (InputStream in = new FileInputStream(path)) {
			config.load(in);
		} catch (IOException e) {
			NamingException ne = new NamingException("cannot read " + path);
			ne.setRootCause(e);
			throw ne;
		}
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// Only lookup and close are handled here; every other Context method, bind and
				// list included, throws OperationNotSupportedException, unlike an application
				// server's JNDI context, which supports them.
				if (method.getName().equals("lookup")) {
					String name = String.valueOf(args[0]);
					String url = config.getProperty(name + ".url");
					if (url == null) {
						throw new NameNotFoundException(name);
					}
					return new DriverManagerDataSource(url, config.getProperty(name + ".user"), config.getProperty(name + ".password"));
				}
				if (method.getName().equals("close")) {
					return null;
				}
				throw new OperationNotSupportedException(method.getName());
			}
		};
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class }, handler);
	}

	/** DataSource sem pool: uma ligação nova a cada pedido. */
	static class DriverManagerDataSource implements DataSource {
		private final String url;
		private final String user;
		private final String password;
		private PrintWriter logWriter;

		DriverManagerDataSource(String url, String user, String password) {
			this.url = url;
			this.user = user;
			this.password = password;
		}

		public Connection getConnection() throws SQLException {
			return getConnection(user, password);
		}

		public Connection getConnection(String username, String pwd) throws SQLException {
			return DriverManager.getConnection(url, username, pwd);
		}

		public PrintWriter getLogWriter() {
			return logWriter;
		}

		public void setLogWriter(PrintWriter out) {
			logWriter = out;
		}

		public void setLoginTimeout(int seconds) {
			DriverManager.setLoginTimeout(seconds);
		}

		public int getLoginTimeout() {
			return DriverManager.getLoginTimeout();
		}

		public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
			throw new SQLFeatureNotSupportedException();
		}

		public <T> T unwrap(Class<T> iface) throws SQLException {
			if (iface.isInstance(this)) {
				return iface.cast(this);
			}
			throw new SQLException("not a wrapper for " + iface);
		}

		public boolean isWrapperFor(Class<?> iface) {
			return iface.isInstance(this);
		}
	}
}
