/*
 * Sends a request string to a host over a fresh CGISocket and returns the raw reply, timing each
 * call and adding the total to shared statistics and a cumulative timer. The typed send validates
 * the request, serializes it with writeTo, sends the text, then parses the reply with readFrom and
 * validates it before returning its response code. Text passes through transformRequest and
 * transformResponse for character set conversion. createSocket is a hook that subclasses override.
 * Any failure in the exchange is logged and rethrown as HostUnavailableSystemException, and
 * requests starting with a registered prefix are kept out of the sent-message log lines.
 */
package pt.opensoft.host;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.io.FileResourceFactory;
import pt.opensoft.io.FileUtil;
import pt.opensoft.io.ResourceLoader;
import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.net.CGISocket;
import pt.opensoft.trx.TrxStats;
import pt.opensoft.util.CumulativeTimer;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.Timer;

/**
 * Main class for Host proxying (to the Host side)
 */
public class HostProxyImpl implements HostProxy 
{
	/**
	 * Static, so every proxy instance adds to the same statistics, under the key "HOST", including
	 * calls that fail.
	 */
	protected static final TrxStats stats =  new TrxStats("IBMSTATS");

	protected String _hostName;

	protected int _hostPort;

	protected int _timeout;

	/**
	 * Stays -1 unless the four-argument constructor sets it; only a value above 0 turns on the
	 * "too long" marker when total elapsed time exceeds it.
	 */
	protected int _threshold = -1;
	protected Logger logger = Logger.getDefault().getWrapper();
	/**
	 * Prefixes matched with startsWith against the already transformed request text.
	 */
	protected List obfuscatedMsgs = new ArrayList();

	/**
	 * Can be swapped by setCumulativeTimer so several proxies add their call times to one
	 * caller-owned timer.
	 */
	private CumulativeTimer _cumulativeTimer = new CumulativeTimer();

	public HostProxyImpl(String hostName, int hostPort, int timeout)
	{
		_hostName = hostName;
		_hostPort = hostPort;
		_timeout = timeout;
	}

  public HostProxyImpl(String hostName, int hostPort, int timeout, int threshold) 
  {
  	this(hostName, hostPort, timeout);
  	_threshold = threshold;
  }

	public void setLogger(Logger logger)
	{
		this.logger = logger;
	}

	public void addObfuscatedMsg(String obfuscatedMsg)
	{
		if (obfuscatedMsgs == null)
		{
			obfuscatedMsgs = new ArrayList();
		}
		obfuscatedMsgs.add(obfuscatedMsg);
	}

	/**
	 * True when the request begins with any registered prefix; with "A100" registered, a request
	 * "A10001..." gets no [SENT] log line.
	 */
	private boolean obfuscateMsg(String request)
	{
		Iterator iterator = obfuscatedMsgs.iterator();
		while (iterator.hasNext())
		{
			String msgId = (String) iterator.next();
			if (request.startsWith(msgId))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends a request to a host backend and returns a response
	 * 
	 * @param request
	 * @return the raw response
	 */
	protected String send(String request) throws HostException
	{
		// Total time spans socket creation through close, the send timer stops right after the
		// write, and the receive timer covers the read plus its conversion.
		Timer totalTimer = new Timer();
		totalTimer.start();

		// Elapsed time for each event
		Timer sendTimer = new Timer();
		sendTimer.start();

		Timer receiveTimer = new Timer();

		boolean sent = false;
		String response = null;
		boolean tooLongAlreadyDumped = false;
		try
		{
			CGISocket sock = createSocket();

			try
			{
				sock.setTimeout(_timeout);

				// Conversion happens after the timeout is set, so the write, the prefix check and
				// the log all see the converted text.
				request = transformRequest(request);

				sock.write(request);
				sent = true;
				sendTimer.stop();

				if (!obfuscateMsg(request))
				{
					logger.finer(sendTimer.ellapsed(), "[SENT] {" + request + "} (len=" + request.length() + ")");
				}

				// start timing reception time
				receiveTimer.start();
				response = sock.read();
				response = transformResponse(response);
				// finish timing reception time
				receiveTimer.stop();

			} finally
			{
				// Runs before the catch blocks, so the socket is closed and the total timer
				// stopped even when the write or read fails.
				sock.close();
				totalTimer.stop();
			}
		} catch (InterruptedIOException e)
		{
			logger.error(e);

			// shows the message that was sent
			if (sent && (logger.getLevel().getLevel() < Level.FINER.getLevel()) && (!obfuscateMsg(request)))
			{
				logger.error(sendTimer.ellapsed(), "[SENT] {" + request + "} (len=" + request.length() + ")");
			}
			// response is non-null only if sock.read returned before the failure.
			if (response != null && logger.getLevel().getLevel() < Level.FINER.getLevel())
			{
				receiveTimer.stop();
				totalTimer.stop();

				if (_threshold > 0 && !tooLongAlreadyDumped && totalTimer.ellapsed() > _threshold)
				{
					logger.push("too long");
					tooLongAlreadyDumped = true;
				}

				logger.error(receiveTimer.ellapsed(), "[RCVD] {" + response + "} (len=" + response.length() + ")");
			}

			// Failed calls are still counted in both statistics before the exception is thrown;
			// the original exception is only logged.
			stats.add(totalTimer.ellapsed(), "HOST", null);
			_cumulativeTimer.add(totalTimer.ellapsed());
			throw new HostUnavailableSystemException("SISTEMA CENTRAL INDISPONIVEL! ERRO COMUNICACOES! TIMEOUT!");
		} catch (Exception e)
		{
			logger.error(e);

			// shows the message that was sent
			if (sent && (logger.getLevel().getLevel() < Level.FINER.getLevel()) && (!obfuscateMsg(request)))
			{
				logger.error(sendTimer.ellapsed(), "[SENT] {" + request + "}");
			}
			if (response != null && logger.getLevel().getLevel() < Level.FINER.getLevel())
			{
				receiveTimer.stop();
				totalTimer.stop();

				if (_threshold > 0 && !tooLongAlreadyDumped && totalTimer.ellapsed() > _threshold)
				{
					logger.push("too long");
					tooLongAlreadyDumped = true;
				}

				logger.error(receiveTimer.ellapsed(), "[RCVD] {" + response + "}");
			}

			stats.add(totalTimer.ellapsed(), "HOST", null);
			_cumulativeTimer.add(totalTimer.ellapsed());
			throw new HostUnavailableSystemException("SISTEMA CENTRAL INDISPONIVEL! ERRO COMUNICACOES!");
		}

		// Success path: the slow-call marker is pushed at most once per call.
		if (_threshold > 0 && !tooLongAlreadyDumped && totalTimer.ellapsed() > _threshold)
		{
			logger.push("too long");
			tooLongAlreadyDumped = true;
		}
		logger.finer(receiveTimer.ellapsed(), "[RCVD] {" + response + "} (len=" + response.length() + ")");

		stats.add(totalTimer.ellapsed(), "HOST", null);
		_cumulativeTimer.add(totalTimer.ellapsed());
		return response;
	}

	protected String transformResponse(String response) 
	{
		return StringUtil.toString_ISO_8859_1(response);
	}

	protected String transformRequest(String request)
	{
		return StringUtil.toString_CP_850(request);
	}

	/**
	 * A new socket per call; MultipleHostProxyImpl overrides this to connect to the host chosen
	 * for the current request.
	 */
	protected CGISocket createSocket() 
		throws IOException
	{
		return new CGISocket(new InetSocketAddress(_hostName, _hostPort), _timeout);
	}

	/**
	 * Sends a request to a host backend and returns a response Host Response code (0=OK)
	 * 
	 * @return int
	 */
	public int send(HostRequest req, HostResponse res) throws HostException
	{
		req.validate();

		StringBuffer st = new StringBuffer();

		req.writeTo(st);

		String rawRes = send(st.toString());

		// With HostResponseImpl, readFrom parses strictly, so the header's data length must equal
		// the characters after the ten-character header.
		res.readFrom(rawRes);

		res.validate();

		// 0 means a positive response and values above 0 a negative one.
		return res.getResponseCode();
	}
	
	public void setCumulativeTimer(CumulativeTimer cumulativeTimer)
	{
		_cumulativeTimer = cumulativeTimer;
	}

	/**
	 * Test entry point; with "-m" the fifth argument is sent as is, with "-f" it names a file
	 * whose contents are sent, and the reply is only logged, never printed.
	 */
	public static void main(String[] args) throws IOException
	{
		Logger.getDefault().setLevel(Level.FINEST);

		int len = args.length;

		// Fewer than five arguments or an option other than -f or -m prints usage and exits with
		// -1.
		if (len < 5 || ("-f".equals(args[3]) == false && "-m".equals(args[3]) == false))
		{

			System.out.println("USAGE:");
			System.out.println("HostProxyImpl <hostname> <hostport> <timeout> <opcao> <ficheiro | mensagem>");
			System.out.println("  opcao:");
			System.out.println("             -f: ficheiro");
			System.out.println("             -m: mensagem formatada");
			System.exit(-1);
		}

		HostProxyImpl proxy = new HostProxyImpl(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		if ("-f".equals(args[3]))
		{
			ResourceLoader.addResourceFactory(new FileResourceFactory());
			proxy.send(FileUtil.readFile(args[4]));
		} else if ("-m".equals(args[3]))
		{
			proxy.send(args[4]);
		} else
		{
			throw new HostException("Opcao invalida: '" + args[3] + "'. Devera ser '-f' ou '-m'");
		}
	}
}
