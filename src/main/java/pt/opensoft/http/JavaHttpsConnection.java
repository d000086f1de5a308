package pt.opensoft.http;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS variant that builds its own SSL socket factory on each post, only when a key store or
 * trust store has been set. Otherwise the connection keeps the platform default factory.
 */
public class JavaHttpsConnection extends JavaHttpConnection
{
	private String _algorithm;
	private String _sslProtocol;
	private String _ksPath;
	private String _ksPass;
	private String _keyStoreType;
	private String _tsPath = null;
	private String _tsPass = null;
	private String _trustStoreType;
	private String _debugMode;
	private boolean _requiresClientAutentication = false;
	private boolean _requiresServerAutentication = false;

	public JavaHttpsConnection(URL url)
	{
		super(url,false);
	}

	public void setAlgorithm( String algorithm )
	{
		_algorithm = algorithm;
	}

	public void setSSLProtocol( String protocol )
	{
		_sslProtocol = protocol;
	}

	/**
	 * Método que define o caminho da KeyStore, a password e o tipo respectivo
	 * Depois desta invocação o código do protocolo obriga a efectuar autenticação
	 * do cliente no servidor.
	 * @param ksAbsolutePath caminho absoluto para a KeyStore
	 * @param ksPassword password da KeyStore
	 * @param ksType tipo de KeyStore (JKS, JCEKS, PKCS12)
	 */
	public void setKeyStore( String ksAbsolutePath, String ksPassword, String ksType )
	{
		_ksPath = ksAbsolutePath;
		_ksPass = ksPassword;
		_keyStoreType = ksType;
		// From now on every post loads this key store, and fails unless the algorithm and the key
		// store type are also set.
		_requiresClientAutentication = true;
	}
	
	/**
	 * Método que define o caminho da TrustStore, a password e o tipo respectivo
	 * Depois desta invocação o código do protocolo obriga a efectuar autenticação
	 * do servidor com base na TrustStore.
	 * @param tsAbsolutePath caminho absoluto para a TrustStore
	 * @param tsPassword password da TrustStore
	 * @param tsType tipo de TrustStore (JKS, JCEKS, PKCS12)
	 */
	public void setTrustStore( String tsAbsolutePath, String tsPassword, String tsType )
	{
		_tsPath = tsAbsolutePath;
		_tsPass = tsPassword;
		_trustStoreType = tsType;
		_requiresServerAutentication = true;
	}

	public void setDebugMode( String debugMode )
	{
		_debugMode = debugMode;
	}

	protected JavaHttpConnectionThread getConnectionThread()
	{
		return new JavaHttpsConnectionThread();
	}

	private class JavaHttpsConnectionThread
			extends JavaHttpConnection.JavaHttpConnectionThread implements Runnable
	{
		KeyManagerFactory _kmf = null;
		TrustManagerFactory _tmf = null;
		SSLSocketFactory _factory = null;

		public JavaHttpsConnectionThread()
		{
			super();
		}

		private KeyStore getKeyStore(String ksPath, String ksPassword, String ksType) throws Exception
		{
			KeyStore ks = KeyStore.getInstance(ksType);
			ks.load(new FileInputStream(ksPath), ksPassword.toCharArray());
			return ks;
		}

		private void initKeyManagerFactory() throws Exception
		{
			//Valida algoritmo e tipo de KeyStore
			if (_algorithm == null)
				throw new RuntimeException("Tipo de algoritmo não especificado!");

			if (_keyStoreType == null)
				throw new RuntimeException("Tipo de KeyStore não especificado!");

			KeyStore ks = getKeyStore(_ksPath, _ksPass, _keyStoreType);

			// Create key manager
			_kmf = KeyManagerFactory.getInstance(_algorithm);
			// The store password also unlocks the keys, so keys inside the store must share the
			// store password.
			_kmf.init(ks, _ksPass.toCharArray());
		}

		private void initTrustManagerFactory() throws Exception
		{
			//Valida algoritmo e tipo de TrustStore
			if (_algorithm == null)
				throw new RuntimeException("Tipo de algoritmo não especificado!");

			if (_trustStoreType == null)
				throw new RuntimeException("Tipo de TrustStore não especificado!");

			KeyStore ks = getKeyStore(_tsPath, _tsPass, _trustStoreType);

			// The same algorithm name feeds both factories, so it must be valid for
			// KeyManagerFactory and TrustManagerFactory alike.
			_tmf = TrustManagerFactory.getInstance(_algorithm);
			_tmf.init(ks);
		}

		private SSLContext initSSLContext(KeyManager[] kms, TrustManager[] tms) throws Exception
		{
			//Valida protocolo de autenticação
			if (_sslProtocol == null)
				throw new RuntimeException("Protocolo de autenticação não foi definido!");

			SSLContext ctx = SSLContext.getInstance(_sslProtocol);
			// A null SecureRandom makes the context use its default randomness source.
			ctx.init(kms, tms, null);
			return ctx;
		}

		private void initSSLSocketFactory(KeyManager[] kms, TrustManager[] tms) throws Exception
		{
			SSLContext ctx = initSSLContext(kms, tms);

			_factory = ctx.getSocketFactory();
		}

		protected HttpURLConnection createHttpConnection(URL url) throws IOException
		{
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// With no store configured _factory stays null and the default factory applies. A
			// plain http URL never gets the factory.
			if (_factory != null && conn instanceof HttpsURLConnection)
				((HttpsURLConnection)conn).setSSLSocketFactory(_factory);
			return conn;
		}

		protected HttpResponse doHttpPost(URL url) throws Exception
		{
			// javax.net.debug is a process-wide system property; it stays set after this call and
			// affects every connection in the JVM.
			if (_debugMode != null)
				System.setProperty("javax.net.debug", _debugMode);

			try
			{
				//Fase para inicialização das factories
				if (_requiresClientAutentication) initKeyManagerFactory();
				if (_requiresServerAutentication) initTrustManagerFactory();

				//Inicializar SSLSocketFactory
				if (_requiresClientAutentication || _requiresServerAutentication)
				{
					// A null key manager array lets SSLContext fall back to its default key
					// managers.
					KeyManager[] kms = (_kmf != null) ? _kmf.getKeyManagers() : null;
					// sem TrustStore usam-se os gestores de confiança por omissão
					TrustManager[] tms = (_tmf != null) ?
							_tmf.getTrustManagers() : null;
					initSSLSocketFactory(kms, tms);
				}

				return super.doHttpPost(url);

			}
			finally
			{
				// Runs on success and on failure. A streamed response is left open so the caller
				// can still read it.
				if (this.myConnection != null && !JavaHttpsConnection.this.isStreaming)
				{
					disconnect();
				}
			}
		}
	}

}
