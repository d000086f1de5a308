package pt.opensoft.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * Ligação HTTP feita com o commons-httpclient: GET ou POST com parâmetros, cabeçalhos, corpo, cookies,
 * proxy (com autenticação NT), autenticação digest no servidor e tempos limite.
 */
public class HttpConnection {

	public static final int GET = 0;
	/**
	 * Any value other than POST is sent as a GET.
	 */
	public static final int POST = 1;

	protected URL url;
	protected boolean isStreaming;
	protected boolean http11 = true;
	protected int method = GET;
	protected int timeout = 0;
	protected int responseTimeout = 0;
	protected List parameters = new ArrayList();
	protected List requestHeaders = new ArrayList();
	protected byte[] requestBody;
	/**
	 * There is one HttpClient per object; cookies and credentials live in its state and apply to
	 * every send.
	 */
	protected HttpClient client = new HttpClient();

	public HttpConnection(URL url) {
		this(url, false);
	}

	/**
	 * @param isStreaming Se o corpo do pedido é enviado aos bocados (chunked).
	 */
	public HttpConnection(URL url, boolean isStreaming) {
		this.url = url;
		this.isStreaming = isStreaming;
	}

	public void setHttp11(boolean http11) {
		this.http11 = http11;
	}

	/**
	 * @param method {@link #GET} ou {@link #POST}.
	 */
	public void setMethod(int method) {
		this.method = method;
	}

	/**
	 * @param timeout Tempo limite, em milissegundos, para estabelecer a ligação e, se não for
	 *            indicado outro com {@link #setResponseTimeout(int)}, para esperar pela resposta (0 sem limite).
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * @param timeout Tempo limite, em milissegundos, para esperar pelos dados da resposta.
	 */
	public void setResponseTimeout(int timeout) {
		this.responseTimeout = timeout;
	}

	public void setProxy(String proxyName, int proxyPort) {
		this.client.getHostConfiguration().setProxy(proxyName, proxyPort);
	}

	public void addCookie(Cookie cookie) {
		this.client.getState().addCookie(cookie);
	}

	/**
	 * @param cookies Lista de {@link Cookie}.
	 */
	public void addCookies(List cookies) {
		for (Iterator i = cookies.iterator(); i.hasNext();) {
			addCookie((Cookie) i.next());
		}
	}

	/**
	 * Autenticação NT (NTLM) no proxy, em nome desta máquina.
	 * @param host O proxy.
	 * @throws UnknownHostException Se o nome desta máquina não for conhecido.
	 */
	public void setProxyNTAuthentication(String host, String userName, String password) throws UnknownHostException {
		String localHost = InetAddress.getLocalHost().getHostName();
		// NT credentials use this machine's name and an empty domain, and are valid for any port
		// of that proxy.
		this.client.getState().setProxyCredentials(new AuthScope(host, AuthScope.ANY_PORT),
				new NTCredentials(userName, password, localHost, ""));
	}

	/**
	 * Autenticação digest (ou basic, conforme o servidor pedir) no servidor do URL.
	 */
	public void setHostDigestAuthentication(String userName, String password) {
		// These credentials are scoped to the URL's host on any port, apart from the proxy
		// credentials.
		this.client.getState().setCredentials(new AuthScope(this.url.getHost(), AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(userName, password));
	}

	public void addParameter(String name, String value) {
		this.parameters.add(new NameValuePair(name, value));
	}

	public void addParameters(Map parameters) {
		for (Iterator i = parameters.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			// String.valueOf turns a null key or value into the text "null".
			addParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
	}

	public void addRequestHeaders(Map requestHeaders) {
		for (Iterator i = requestHeaders.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			this.requestHeaders.add(new NameValuePair(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
		}
	}

	/**
	 * @param requestBody Corpo do POST; os parâmetros vão então no URL.
	 */
	public void setRequestBody(byte[] requestBody) {
		this.requestBody = requestBody;
	}

	/**
	 * Envia o pedido e lê a resposta.
	 * @throws ConnectionTimeoutException Se a ligação não se estabelecer dentro do tempo limite.
	 * @throws InterruptedIOException Se a resposta não chegar dentro do tempo limite
	 *             (java.net.SocketTimeoutException "Read timed out").
	 */
	public HttpResponse send() throws ConnectionTimeoutException, InterruptedIOException, IOException {
		// Timeouts are applied on every send, so setters called after construction take effect.
		this.client.getHttpConnectionManager().getParams().setConnectionTimeout(this.timeout);
		this.client.getHttpConnectionManager().getParams().setSoTimeout(
				this.responseTimeout > 0 ? this.responseTimeout : this.timeout);

		NameValuePair[] params = (NameValuePair[]) this.parameters.toArray(new NameValuePair[0]);
		HttpMethod httpMethod;
		if (this.method == POST) {
			PostMethod post = new PostMethod(this.url.toString());
			// The body takes the whole request entity, so the parameters move to the query string.
			if (this.requestBody != null) {
				post.setRequestEntity(new ByteArrayRequestEntity(this.requestBody));
				addToQuery(post, params);
			} else {
				// Without a body, the parameters are sent form-encoded in the POST body.
				post.addParameters(params);
			}
			post.setContentChunked(this.isStreaming);
			httpMethod = post;
		} else {
			// A GET carries no body, so any requestBody is not sent.
			httpMethod = new GetMethod(this.url.toString());
			addToQuery(httpMethod, params);
		}
		httpMethod.getParams().setVersion(this.http11 ? HttpVersion.HTTP_1_1 : HttpVersion.HTTP_1_0);
		for (Iterator i = this.requestHeaders.iterator(); i.hasNext();) {
			NameValuePair header = (NameValuePair) i.next();
			// setRequestHeader replaces an earlier header with the same name, so the last value
			// wins.
			httpMethod.setRequestHeader(header.getName(), header.getValue());
		}

		try {
			int status = this.client.executeMethod(httpMethod);
			// The body must be read here, before releaseConnection in finally frees the stream.
			return new HttpResponse(status, httpMethod.getResponseBodyAsString());
		} catch (ConnectTimeoutException e) {
			// Only connect timeouts are translated; read timeouts propagate as
			// SocketTimeoutException, an InterruptedIOException.
			throw new ConnectionTimeoutException(e.getMessage());
		} finally {
			httpMethod.releaseConnection();
			// A zero idle time closes every idle connection, so no connection is kept open between
			// sends.
			this.client.getHttpConnectionManager().closeIdleConnections(0);
		}
	}

	private void addToQuery(HttpMethod httpMethod, NameValuePair[] params) {
		// With no parameters the query string is left as it was.
		if (params.length == 0) {
			return;
		}
		String query = EncodingUtil.formUrlEncode(params, httpMethod.getParams().getContentCharset());
		// Appends to an existing query with "&"; e.g. "a=1" plus "b=2" gives "a=1&b=2".
		httpMethod.setQueryString(httpMethod.getQueryString() == null ? query : httpMethod.getQueryString() + "&" + query);
	}
}
