package pt.opensoft.http;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pt.opensoft.util.ListHashMap;
import pt.opensoft.util.SystemParameters;

/**
 * Ligação HTTP feita com o <code>HttpURLConnection</code> do Java. O pedido corre numa thread; se não
 * terminar dentro do tempo limite, {@link #send()} lança {@link ConnectionTimeoutException}.
 * O pedido e a resposta são escritos e lidos na codificação de {@link #getEncode()}.
 */
public class JavaHttpConnection {

	protected URL url;
	protected boolean isStreaming;
	protected boolean http11 = true;
	protected int method = HttpConnection.GET;
	protected int timeout = 0;
	/**
	 * NO_PROXY connects directly and ignores the JVM's proxy settings until setProxy is called.
	 */
	protected Proxy proxy = Proxy.NO_PROXY;
	protected List parameters = new ArrayList();
	protected ListHashMap requestHeaders = new ListHashMap();
	protected byte[] requestBody;

	/**
	 * @param isStreaming Se o corpo do pedido é enviado aos bocados (chunked) e a ligação fica aberta.
	 */
	public JavaHttpConnection(URL url, boolean isStreaming) {
		this.url = url;
		this.isStreaming = isStreaming;
	}

	/**
	 * O HttpURLConnection fala sempre HTTP/1.1; sem http11 a ligação é fechada no fim do pedido.
	 */
	public void setHttp11(boolean http11) {
		this.http11 = http11;
	}

	/**
	 * @param method {@link HttpConnection#GET} ou {@link HttpConnection#POST}.
	 */
	public void setMethod(int method) {
		this.method = method;
	}

	/**
	 * @param timeout Tempo limite do pedido inteiro, em milissegundos (0 sem limite).
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setProxy(String proxyName, int proxyPort) {
		this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyName, proxyPort));
	}

	public void addParameter(String name, String value) {
		this.parameters.add(new String[] { name, value });
	}

	public void addParameters(Map parameters) {
		for (Iterator i = parameters.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			addParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
	}

	public void addRequestHeaders(Map requestHeaders) {
		this.requestHeaders.putAll(requestHeaders);
	}

	/**
	 * @param requestBody Corpo do POST; os parâmetros vão então no URL.
	 */
	public void setRequestBody(byte[] requestBody) {
		this.requestBody = requestBody;
	}

	/**
	 * @return A codificação dos parâmetros e do corpo do pedido e da resposta: ISO-8859-1.
	 */
	public String getEncode() {
		// Every character beyond ISO-8859-1 becomes '?' when a String is written with getBytes.
		return "ISO-8859-1";
	}

	/**
	 * Envia o pedido e lê a resposta.
	 * @throws ConnectionTimeoutException Se o pedido não terminar dentro do tempo limite.
	 * @throws IOException Se falhar a ligação, ou o servidor responder com um erro (código 400 ou mais).
	 */
	public HttpResponse send() throws ConnectionTimeoutException, InterruptedIOException, IOException {
		JavaHttpConnectionThread connection = getConnectionThread();
		Thread thread = new Thread(connection, "JavaHttpConnection " + this.url);
		// A daemon thread, so a hung request does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
		try {
			// join(0) waits without a limit, which is why a timeout of 0 means no limit.
			thread.join(this.timeout);
		} catch (InterruptedException e) {
			// Disconnects to end the worker's pending request before reporting the interruption.
			connection.disconnect();
			throw new InterruptedIOException("Pedido interrompido: " + this.url);
		}
		// A thread still alive after join means the timeout elapsed.
		if (thread.isAlive()) {
			connection.disconnect();
			throw new ConnectionTimeoutException("Sem resposta em " + this.timeout + " ms: " + this.url);
		}
		// Worker errors are rethrown in the caller's thread: IOException and RuntimeException
		// unchanged, other exceptions wrapped.
		if (connection.error instanceof IOException) {
			throw (IOException) connection.error;
		}
		if (connection.error instanceof RuntimeException) {
			throw (RuntimeException) connection.error;
		}
		if (connection.error != null) {
			throw new IOException(connection.error.toString(), connection.error);
		}
		// join makes the worker's writes to response and error visible here.
		return connection.response;
	}

	/**
	 * @return O corpo do pedido, ou os parâmetros codificados como num form.
	 */
	protected String constructOutputString() throws IOException {
		if (this.requestBody != null && this.method == HttpConnection.POST) {
			// ISO-8859-1 maps each byte to one char, so re-encoding in sendHttpPost gives back the
			// same bytes.
			return new String(this.requestBody, getEncode());
		}
		return encodeParameters();
	}

	private String encodeParameters() throws IOException {
		StringBuffer buffer = new StringBuffer();
		for (Iterator i = this.parameters.iterator(); i.hasNext();) {
			String[] parameter = (String[]) i.next();
			// The name must not be null; a null value is sent as an empty value.
			buffer.append(URLEncoder.encode(parameter[0], getEncode())).append('=');
			buffer.append(URLEncoder.encode(parameter[1] == null ? "" : parameter[1], getEncode()));
			// "&" goes only between pairs, never after the last one.
			if (i.hasNext()) {
				buffer.append('&');
			}
		}
		return buffer.toString();
	}

	/**
	 * Escreve o corpo do POST.
	 */
	protected void sendHttpPost(URLConnection connection) throws IOException {
		OutputStream out = connection.getOutputStream();
		try {
			out.write(constructOutputString().getBytes(getEncode()));
		} finally {
			out.close();
		}
	}

	/**
	 * Lê o corpo da resposta.
	 */
	protected String receiveHttpPost(URLConnection connection) throws IOException {
		// Both buffers are sized to one file block, so the response is read a block at a time.
		StringBuffer buffer = new StringBuffer(SystemParameters.FILE_BLOCK_SIZE);
		char[] block = new char[SystemParameters.FILE_BLOCK_SIZE];
		Reader in = new InputStreamReader(connection.getInputStream(), getEncode());
		try {
			for (int read; (read = in.read(block)) != -1;) {
				buffer.append(block, 0, read);
			}
		} finally {
			in.close();
		}
		return buffer.toString();
	}

	/**
	 * @return A thread que faz o pedido.
	 */
	protected JavaHttpConnectionThread getConnectionThread() {
		// Subclasses can override this to supply another worker.
		return new JavaHttpConnectionThread();
	}

	/**
	 * Faz o pedido e guarda a resposta ou o erro.
	 */
	protected class JavaHttpConnectionThread implements Runnable {

		protected HttpURLConnection myConnection;
		protected HttpResponse response;
		protected Exception error;

		public JavaHttpConnectionThread() {
		}

		public void run() {
			try {
				// Any exception is kept here and then rethrown by send in the caller's thread.
				this.response = doHttpPost(url);
			} catch (Exception e) {
				this.error = e;
			}
		}

		public void disconnect() {
			if (this.myConnection != null) {
				this.myConnection.disconnect();
			}
		}

		protected HttpURLConnection createHttpConnection(URL url) throws IOException {
			// Uses the configured proxy, which is NO_PROXY unless setProxy was called.
			return (HttpURLConnection) url.openConnection(proxy);
		}

		protected HttpResponse doHttpPost(URL url) throws Exception {
			boolean post = method == HttpConnection.POST;
			// Parameters go in the URL for a GET and for a POST with a body; otherwise they form
			// the POST body.
			if (!post || requestBody != null) {
				String query = encodeParameters();
				// An empty query leaves the URL unchanged.
				if (query.length() > 0) {
					url = new URL(url + (url.getQuery() == null ? "?" : "&") + query);
				}
			}
			// Stored before any I/O so that disconnect() from the calling thread can reach it.
			this.myConnection = createHttpConnection(url);
			this.myConnection.setRequestMethod(post ? "POST" : "GET");
			this.myConnection.setUseCaches(false);
			if (!http11) {
				// Asks the server to close the connection after this response instead of keeping
				// it alive.
				this.myConnection.setRequestProperty("Connection", "close");
			}
			for (Iterator i = requestHeaders.entrySet().iterator(); i.hasNext();) {
				Map.Entry header = (Map.Entry) i.next();
				this.myConnection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
			}
			if (post) {
				// Must be set before getOutputStream, which otherwise refuses to write.
				this.myConnection.setDoOutput(true);
				if (isStreaming) {
					// Chunk length 0 selects the default chunk size.
					this.myConnection.setChunkedStreamingMode(0);
				}
				sendHttpPost(this.myConnection);
			}
			int status = this.myConnection.getResponseCode();
			// getInputStream throws for status 400 or more, so an error status never reaches
			// HttpResponse.
			return new HttpResponse(status, receiveHttpPost(this.myConnection));
		}
	}
}
