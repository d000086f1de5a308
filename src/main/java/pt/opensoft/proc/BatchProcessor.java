/*
 * Runs one IBatchProcessor job with status tracking, resource setup, optional failure mail and
 * optional reporting to a monitoring endpoint. run reads settings from the job's Parameters and
 * moves the status through STARTED, RUNNING and FINISHED, or to ABORTED on any throwable. When an
 * endpoint is configured, run sends a SentryServerMessage over HTTP before and after execute.
 * execute builds the named Resource objects by reflection from resource.* parameters, hands them
 * to the job's process method, then stops them. The execution number and date returned by a
 * successful report are kept in fields and echoed in later reports; main loads the job class named
 * on the command line.
 */
package pt.opensoft.proc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

import pt.opensoft.field.Record;
import pt.opensoft.http.HttpConnection;
import pt.opensoft.http.HttpResponse;
import pt.opensoft.io.ClasspathResourceFactory;
import pt.opensoft.io.FileResourceFactory;
import pt.opensoft.io.ResourceLoader;
import pt.opensoft.logging.Logger;
import pt.opensoft.mail.SimpleEmail;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.text.Base64Encoder;
import pt.opensoft.util.ClassUtil;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.Parameters;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.Timer;
import pt.opensoft.xml.XmlBuilder;

public class BatchProcessor {

	public static final String RUNNING = "RUNNING";
	public static final String ABORTED = "ABORTED";
	public static final String FINISHED = "FINISHED";
	public static final String STARTED = "STARTED";
	public static final String OK_STR = "OK";

	protected Logger logger = null;
	// By default it should log itself
	protected boolean log = true;
	protected Timer timer = null;
	// used for (RUNNING, ABORTED, FINISHED, STARTED)
	protected String status = null;
	// used for general error message (not the exception)
	protected String errorMessage = null;
	// used to store the exception, if any
	protected Exception exception = null;
	// optional attributes associated with the defined process (when defined
	// send a mail in the case an exception is thrown)
	protected boolean sendMailWhenException = false;
	protected String mailSmtp = null;
	protected String mailFrom = null;
	private boolean testEnvironment;
	protected Vector mailsTo = null;
	protected String nameApp;
	protected String nameProcess;

	/**
	 * Resolved again at each start report; stays null when no endpoint key is configured.
	 */
	private String sentryServerEndpoint;
	/**
	 * Execution number and date are filled from the server's OK response and sent back in every
	 * later message from this instance.
	 */
	private String execNumber;
	/**
	 * Shared with sendMessageToLogMonitor, which reads it; it is replaced at the start report,
	 * after execute, and in the failure path.
	 */
	private SentryServerMessage sentryServerMessage;
	private String execDate;

	private String username;
	private String password;

	/**
	 * The timer is only created here, and run starts it. The name becomes the process name used in
	 * keys such as process.<name>.mailsTo and process.<name>.sentry.server.url.
	 */
	public BatchProcessor(String name) {
		logger = Logger.getDefault().getWrapper();
		logger.push(name);
		this.nameProcess = name;
		timer = new Timer();
	}

	public void run(IBatchProcessor ibProcessor) {
		Parameters parameters = ibProcessor.getProcessosParameters();
		nameApp = parameters.getString("application.name", null);
		username = parameters.getString("sentry.server.username", null);
		password = parameters.getString("sentry.server.password", null);
		checkToSendMailWhenException(parameters);
		timer.start();
		setStatus(STARTED);

		// STARTED is already set, so the start report carries it. Only when this report succeeds
		// is the final report sent from the finally block.
		boolean isLogMonitorActive = sendStartMessageToLogMonitor(parameters);

		if (log) {
			if (execNumber != null)
				logger.info("Execution " + execNumber);

			logger.info(getStatus());
		}

		try {
			execute(ibProcessor);
			// The job may supply its own message with extra info, otherwise a fresh one is used.
			// An exception thrown by getSentryServerMessage also lands in the catch and marks the
			// run ABORTED.
			sentryServerMessage = ibProcessor.getSentryServerMessage();
			if (sentryServerMessage == null)
				sentryServerMessage = new SentryServerMessage();
			sentryServerMessage.setStatus(getStatus());
			// ExecutionTime is added only if the job's message has no entry with that key, because
			// addInfo keeps the first value.
			sentryServerMessage.addInfo("ExecutionTime", "Tempo de execução em milissegundos", false, Long.toString(timer.ellapsed()));
		} catch (Throwable e) {
			// Catches any Throwable from resource setup, process or stop. The job's own message is
			// discarded and replaced by one holding the error text and the elapsed time.
			timer.stop();
			setStatus(ABORTED);
			logger.error(timer.ellapsed(), getStatus(), e);
			if (sendMailWhenException)
				warnExceptionByEmail(e);
			sentryServerMessage = new SentryServerMessage();
			sentryServerMessage.setStatus(getStatus());
			sentryServerMessage.addInfo("Erro", "Descrição do erro", false, StringUtil.toString(e));
			sentryServerMessage.addInfo("ExecutionTime", "Tempo de execução em milissegundos", false, Long.toString(timer.ellapsed()));
			// The finally block still runs after this return, so the ABORTED status is logged and
			// reported.
			return;
		} finally {
			if (log)
				logger.info(getStatus());
			// The result of the final report is ignored.
			if (isLogMonitorActive)
				sendMessageToLogMonitor();
		}
	}

	/**
	 * Looks up the endpoint under the per-process key first, then under the process.* wildcard.
	 * With neither key, or without application.name, monitoring is off for this run. The field is
	 * cleared first so that a reused instance does not keep an old endpoint.
	 */
	private boolean sendStartMessageToLogMonitor(Parameters parameters) {
		sentryServerEndpoint = null;
		if (parameters.containsName("process." + nameProcess + ".sentry.server.url")) {
			sentryServerEndpoint = parameters.getString("process." + nameProcess + ".sentry.server.url");
		} else if (parameters.containsName("process.*.sentry.server.url")) {
			sentryServerEndpoint = parameters.getString("process.*.sentry.server.url");
		} else {
			logger.warn("Não existe um SentryServer associado com este processo");
			return false;
		}

		if (nameApp == null) {
			logger.error("Propriedade application.name não definida. O processo não irá comunicar com o SentryServer");
			return false;
		}

		sentryServerMessage = new SentryServerMessage();

		return sendMessageToLogMonitor();
	}

	/**
	 * Copies the identity fields and current status into the shared message, posts it
	 * Base64-encoded as encodedMessage, and returns true only for HTTP 200 whose XML root has a
	 * response child with text OK. On that success it overwrites execNumber and execDate from the
	 * root's children of those names. A bad URL, an IOException, a failed parse and a non-OK
	 * answer are each logged as a warning and give false, so none of them aborts the job.
	 */
	private boolean sendMessageToLogMonitor() {
		URL url;
		try {
			url = new URL(sentryServerEndpoint);
		} catch (MalformedURLException e) {
			logger.warn("Não foi possivel enviar mensagem ao SentryServer", e);
			return false;
		}
		HttpConnection conn = new HttpConnection(url);
		conn.setTimeout(5000);
		conn.setMethod(1);
		sentryServerMessage.setApplicationName(nameApp);
		sentryServerMessage.setProcessName(nameProcess);
		sentryServerMessage.setExecNumber(execNumber);
		sentryServerMessage.setExecDate(execDate);
		sentryServerMessage.setStatus(getStatus());
		conn.addParameter("encodedMessage", Base64Encoder.encode(sentryServerMessage.createXmlMessage()));
		if (username != null)
			conn.addParameter("userName", username);
		if (password != null)
			conn.addParameter("userPassword", password);
		HttpResponse response = null;
		try {
			response = conn.send();
		} catch (IOException e) {
			logger.warn("Não foi possivel configurar o acesso ao SentryServer", e);
			return false;
		}

		if (response.getStatus() == 200) {
			ByteArrayInputStream bais = new ByteArrayInputStream(response.getBody().getBytes());
			XmlBuilder xmlBuilder = new XmlBuilder();
			try {
				List exceptions = xmlBuilder.parse(bais);
				// A non-empty list from parse is treated as a failed parse.
				if (!exceptions.isEmpty()) {
					logger.warn("Não foi possivel fazer parse da resposta: " + exceptions);
					return false;
				}
				Document document = xmlBuilder.getDocument();
				Element responseElem = document.getRootElement().getChild("response");
				if (responseElem.getTextTrim().equals(OK_STR)) {
					Element execElem = document.getRootElement().getChild("execNumber");
					execNumber = execElem.getTextTrim();
					Element execDateElem = document.getRootElement().getChild("execDate");
					execDate = execDateElem.getTextTrim();
					return true;
				} else {
					logger.warn("SentryServer respondeu com erro: " + responseElem.getTextTrim());
					return false;
				}
			} catch (Exception e) {
				logger.warn("Não foi possivel obter a resposta do SentryServer", e);
				return false;
			}
		} else {
			logger.warn("SentryServer respondeu com código HTTP diferente de 200: " + response.getStatus());
			return false;
		}
	}

	/**
	 * Resources are created and started before the status becomes RUNNING, so a setup failure
	 * leaves STARTED until run sets ABORTED. FINISHED is set as soon as process returns, before
	 * the resources are stopped.
	 */
	protected void execute(IBatchProcessor ibProcessor) throws Exception {
		String[] resourcesNames = ibProcessor.getResourcesNames();
		Map resources = createResource(resourcesNames, ibProcessor);
		setStatus(RUNNING);
		ibProcessor.process(resources, logger);
		setStatus(FINISHED);
		closeProcess(resources);
	}

	/**
	 * For each name N it reads the class name from resource.N.type and a list of property names
	 * from resource.N.properties. Each resource.N.<property> that is not null is copied into a
	 * Record, together with a new logger wrapper under loggerInstance. For example, name db with
	 * properties [url] reads resource.db.type, resource.db.properties and resource.db.url. The
	 * class needs a public no-argument constructor; reflection and start failures become
	 * IOException.
	 */
	private Map createResource(String[] resourcesNames, IBatchProcessor ibProcessor) throws IOException {
		Map resources = new HashMap();
		String type = null;
		Parameters parameters = ibProcessor.getProcessosParameters();
		Record resourceConfigParams = new Record();
		StringBuffer resourceFullName = new StringBuffer();
		try {
			for (int i = 0; i < resourcesNames.length; i++) {
				String resourceName = resourcesNames[i];
				resourceFullName.append("resource.").append(resourceName).append(".");
				type = parameters.getString(resourceFullName + "type");
				Logger _logger = Logger.getDefault().getWrapper();
				resourceConfigParams = new Record();
				resourceConfigParams.setValue("loggerInstance", _logger);
				Vector properties = parameters.getVector(resourceFullName + "properties");
				for (int j = 0; j < properties.size(); j++) {
					String name = (String) properties.get(j);
					String value = parameters.getString(resourceFullName + name);
					if (value != null)
						resourceConfigParams.setValue(name, value);
				}
				Class newClass = Class.forName(type);
				Resource res = (Resource) newClass.newInstance();
				res.setId(resourceName);
				res.config(resourceConfigParams);
				try {
					res.start();
				} catch (ResourceException e) {
					logger.error("Resource " + resourceName + " unable to Start:", e);
					throw new IOException("Resource " + resourceName + " unable to Start");
				}
				resources.put(resourceName, res);
				// The prefix is built by appending, so without this reset the second name would
				// get keys like resource.a.resource.b.type.
				resourceFullName = new StringBuffer();
			}
			return resources;
		} catch (ClassNotFoundException e) {
			throw new IOException("init::Error reading class:" + type + " " + e);
		} catch (InstantiationException e) {
			throw new IOException("init::Error instantiating class:" + type + " " + e);
		} catch (IllegalAccessException e) {
			throw new IOException("init::Error accessing class:" + type + " " + e);
		}
	}

	/**
	 * Stops resources in HashMap iteration order, which is unspecified. An exception from stop
	 * ends the loop and reaches run's catch, which reports ABORTED.
	 */
	private void closeProcess(Map resources) throws Exception {
		Iterator iterator = resources.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			((Resource) entry.getValue()).stop();
		}
	}

	public Logger getLogger() {
		return logger;
	}

	public boolean isLog() {
		return log;
	}

	public void setLog(boolean log) {
		this.log = log;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Gets the nameProcess.
	 */
	public String getNameProcess() {
		return nameProcess;
	}

	/**
	 * Sets the nameProcess.
	 * 
	 * @param nameProcess
	 *            The nameProcess to set
	 */
	protected void setNameProcess(String nameProcess) {
		this.nameProcess = nameProcess;
	}

	/**
	 * Tells whether a mail is sent when an exception occurs.
	 */
	public boolean sendMailWhenException() {
		return sendMailWhenException;
	}

	/**
	 * Sets whether a mail is sent when an exception occurs.
	 * 
	 * @param mail
	 *            true to send a mail on exception
	 */
	protected void setSendMailWhenException(boolean mail) {
		this.sendMailWhenException = mail;
	}

	/**
	 * Mails the exception that aborted the process to the configured
	 * recipients.
	 */
	private void warnExceptionByEmail(Throwable e) {
		SimpleEmail email = new SimpleEmail(mailSmtp);
		// Any failure while building or sending the mail is caught and only logged, so the abort
		// handling in run carries on.
		try {
			email.setFrom(mailFrom, getNameProcess());

			for (int i = 0; i < mailsTo.size(); i++) {
				email.addTo((String) mailsTo.get(i));
			}
			// The subject includes the exception message; a null message appears as the text null.
			if (testEnvironment) {
				email.setSubject("Testes - " + getNameProcess() + " Exception: " + e.getMessage());
			} else {
				email.setSubject(getNameProcess() + " Exception: " + e.getMessage());
			}
			StringBuffer message = new StringBuffer();
			message.append("Foi lançada uma excepção pelo Processo ").append(getNameProcess())
					.append(" causando o fim da sua execução à seguinte data: ").append(new DateTime(new Date()).formatDateTime());
			message.append("\n\nStack Trace:\n");
			message.append('\t').append(StringUtil.toString(e));
			email.setMsg(message.toString());

			email.send();
		} catch (Exception mailException) {
			// failure quietly
			logger.warning("Error sending exception mail: " + mailException);
		}
	}

	/** This method checks for optional attribute to send mail when exception */

	private void checkToSendMailWhenException(Parameters parameters) {

		// The per-process recipient list takes precedence over the process.* list; with neither,
		// the mail settings are left unchanged. The sender has a default when process.<name>.mail
		// is absent, and a missing process.test.environment counts as false.
		Vector _mailsTo = parameters.getVector("process." + nameProcess + ".mailsTo");
		if (_mailsTo == null) // try for global refs
			_mailsTo = parameters.getVector("process.*.mailsTo");
		if (_mailsTo != null) {
			String _mailFrom = parameters.getString("process." + nameProcess + ".mail");
			if (_mailFrom == null) // default sender
				_mailFrom = "batch.sender@mail.example";
			boolean testEnv = parameters.getBoolean("process.test.environment") == null ? false : parameters.getBoolean("process.test.environment")
					.booleanValue();
			// if we got here process exception email will be sent
			String _mailSmtp = parameters.getString("mail.smtp.server");
			this.mailSmtp = _mailSmtp;
			this.mailFrom = _mailFrom;
			this.mailsTo = _mailsTo;
			this.sendMailWhenException = true;
			this.testEnvironment = testEnv;
		}
	}

	/**
	 * Registers a classpath resource factory and a file factory rooted at the working directory
	 * with ResourceLoader before the job is loaded.
	 */
	private static void init() {
		ResourceLoader.addResourceFactory(new ClasspathResourceFactory());
		ResourceLoader.addResourceFactory(new FileResourceFactory("."));
	}

	/**
	 * args[0] must be the fully qualified name of an IBatchProcessor class with a public
	 * no-argument constructor. The process name is what ClassUtil.getClassName gives for that
	 * class.
	 */
	public static void main(String[] args) throws Exception {
		BatchProcessor.init();
		Class classObj = Class.forName(args[0]);
		Object object = classObj.newInstance();
		IBatchProcessor ibProcessor = (IBatchProcessor) object;
		BatchProcessor bProcessor = new BatchProcessor(ClassUtil.getClassName(ibProcessor.getClass()));
		bProcessor.run(ibProcessor);
	}
}
