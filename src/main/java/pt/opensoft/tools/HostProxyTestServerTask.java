/*
 * Serves one proxied client connection in its own thread. The request's first six characters give
 * a request code, from which a response code is derived. If "<response code>.txt" exists in the
 * configured directory, its contents are sent back as the reply. Otherwise the request is
 * forwarded to the proxy host through send and that host's answer is relayed. The client socket is
 * closed in a finally block, and errors are logged rather than rethrown. send, transformRequest,
 * transformResponse and createSocket are protected so that subclasses can change the forwarding.
 */
package pt.opensoft.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.InetSocketAddress;

import pt.opensoft.host.HostException;
import pt.opensoft.host.HostUnavailableSystemException;
import pt.opensoft.io.VariableSizeReader;
import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.net.CGISocket;
import pt.opensoft.net.CGISocket2;
import pt.opensoft.text.StringAppender;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.Timer;

public class HostProxyTestServerTask extends Thread
{
  /**
   * A request code is a 4-character code followed by a 2-character version, 6 characters in all.
   */
  private static final int CODE_LENGTH    = 4;
  private static final int VERSION_LENGTH = 2;

  private CGISocket2 _socket;
  private Logger     _logger;
  private File       _dir;
  protected boolean  _removesLineBreaks;
  protected String   _proxyHost;
  protected int      _proxyPort;
  /**
   * Set to 10000 in the constructor; used as the read timeout for both the client socket and the
   * proxy socket.
   */
  protected int      timeout;
  /**
   * send logs through this default logger, while run logs through the _logger passed to the
   * constructor.
   */
  protected Logger   logger        = Logger.getDefault();
  /**
   * Total time in send above which the "too long" marker is pushed; 0 or less turns the check off.
   */
  protected int      threshold     = 10000;
  protected int      headerLength  = 6;

  public HostProxyTestServerTask(CGISocket2 socket, File dir, Logger logger, boolean removesLineBreaks,
      String proxyHost, int proxyPort)
  {
    _socket = socket;
    _logger = logger;
    _dir = dir;
    _removesLineBreaks = removesLineBreaks;
    _proxyHost = proxyHost;
    _proxyPort = proxyPort;
    this.timeout = 10000;
  }

  public void run()
  {
    Timer timer = new Timer();
    try
    {
      String response = null;
      try
      {
        timer.start();

        _socket.setTimeout(timeout);
        String request = _socket.read();
        request = StringUtil.toString_ISO_8859_1(request);
        _logger.info("[RCVD] {" + request + "}");

        String reqCode = parseReqCode(request);
        String respCode = getRespCodeFromReqCode(reqCode);

        // The existence of a canned file decides between a local reply and forwarding.
        boolean exists = new File(_dir, respCode + ".txt").exists();

        if (!exists)
          response = send(request);
        else
        {
          // readFile joins lines with no separators; readFile2 returns the file's bytes unchanged.
          if (_removesLineBreaks)
            response = readFile(respCode + ".txt");
          else
            response = readFile2(respCode + ".txt");

          // Only canned replies go through the CP 850 conversion; forwarded replies are sent as
          // received.
          response = StringUtil.toString_CP_850(response);
        }
        _socket.write(response);
      }
      finally
      {
        // The reply is logged only when one was produced, but the socket is closed in every case.
        if (response != null)
          _logger.info(timer.ellapsed(), "[SENT] {" + response + "}");
        _socket.close();
      }
    }
    catch (Exception e)
    {
      _logger.error("Não foi possível processar o pedido" + e.getMessage(), e);
    }
  }

  private String readFile2(String fileName) throws IOException
  {
    RandomAccessFile file;
    file = new RandomAccessFile(new File(_dir, fileName), "r");
    try
    {
      // Reads the whole file into one buffer sized from its length, then decodes it with the
      // platform default charset.
      byte[] buffer = new byte[(int) file.length()];
      file.read(buffer);
      return new String(buffer);
    }
    finally
    {
      file.close();
    }
  }

  private String readFile(String fileName) throws IOException
  {
    StringAppender appender = new StringAppender();
    FileReader in = new FileReader(new File(_dir, fileName));
    try
    {
      BufferedReader reader = new BufferedReader(in);
      try
      {
        String line = reader.readLine();
        while (line != null)
        {
          // Line terminators are dropped, so a file holding "AB" and "CD" on two lines yields
          // "ABCD".
          appender.append(line);
          line = reader.readLine();
        }
        return appender.toString();
      }
      finally
      {
        reader.close();
      }
    }
    finally
    {
      in.close();
    }
  }

  private String parseReqCode(String request) throws Exception
  {
    VariableSizeReader reader = new VariableSizeReader(new StringReader(request));
    // Returns the first six characters of the request.
    return reader.readString(CODE_LENGTH + VERSION_LENGTH);
  }

  private String getRespCodeFromReqCode(String reqCode)
  {
    // Adds 100 to the three digits after the first character. For example, "X12301" gives 123 +
    // 100 = 223 and so "X22301", and "X05001" gives "X15001". Values from 900 produce four digits,
    // and non-digits throw NumberFormatException, which run logs.
    int numericPart = Integer.parseInt(reqCode.substring(1, CODE_LENGTH));
    numericPart += 100;
    return "" + reqCode.charAt(0) + numericPart + reqCode.substring(CODE_LENGTH);
  }

  protected String send(String request) throws HostException
  {
    Timer totalTimer = new Timer();
    totalTimer.start();
    Timer sendTimer = new Timer();
    sendTimer.start();
    Timer receiveTimer = new Timer();
    String response = null;
    // Local to each call, so "too long" is pushed at most once per request.
    boolean tooLongAlreadyDumped = false;

    try
    {
      CGISocket socket = createSocket();
      try
      {
        socket.setTimeout(this.timeout);

        // The request is transformed before sending, so the log shows the transformed text.
        request = transformRequest(request);

        socket.write(request);
        sendTimer.stop();
        this.logger.finer(sendTimer.ellapsed(), "[SENT] {" + request + "} (len=" + request.length() + ")");

        receiveTimer.start();

        // Each call opens its own proxy connection through createSocket and closes it in the
        // finally block.
        response = socket.read();
        
        response = transformResponse(response);
        
        receiveTimer.stop();
      }
      finally
      {
        socket.close();
        totalTimer.stop();
      }
    }

    catch (InterruptedIOException e)
    {
      this.logger.error(e);
      this.logger.error(sendTimer.ellapsed(), "[SENT] {" + request + "} (len=" + request.length() + ")");
      if ((response != null) && (this.logger.getLevel().getLevel() < Level.FINER.getLevel()))
      {
        receiveTimer.stop();
        totalTimer.stop();
        if ((this.threshold > 0) && (!tooLongAlreadyDumped) && (totalTimer.ellapsed() > this.threshold))
        {
          this.logger.push("too long");
          tooLongAlreadyDumped = true;
        }
        this.logger.error(receiveTimer.ellapsed(),
            "[RCVD] {" + response + "} (len=" + response.length() + ")");
      }
      // Timeouts and other failures both become HostUnavailableSystemException; only the message
      // differs.
      throw new HostUnavailableSystemException("SISTEMA CENTRAL INDISPONIVEL! ERRO COMUNICACOES! TIMEOUT!");
    }
    catch (Exception e)
    {
      this.logger.error(e);
      this.logger.error(sendTimer.ellapsed(), "[SENT] {" + request + "}");
      if ((response != null) && (this.logger.getLevel().getLevel() < Level.FINER.getLevel()))
      {
        receiveTimer.stop();
        totalTimer.stop();
        if ((this.threshold > 0) && (!tooLongAlreadyDumped) && (totalTimer.ellapsed() > this.threshold))
        {
          this.logger.push("too long");
          tooLongAlreadyDumped = true;
        }
        this.logger.error(receiveTimer.ellapsed(), "[RCVD] {" + response + "}");
      }
      throw new HostUnavailableSystemException("SISTEMA CENTRAL INDISPONIVEL! ERRO COMUNICACOES!");
    }
    // Measured on the total time, including the connect, write and read.
    if ((this.threshold > 0) && (!tooLongAlreadyDumped) && (totalTimer.ellapsed() > this.threshold))
    {
      this.logger.push("too long");
      tooLongAlreadyDumped = true;
    }
    this.logger.finer(receiveTimer.ellapsed(), "[RCVD] {" + response + "} (len=" + response.length() + ")");
    return response;
  }

  /**
   * Método transformResponse.
   * @param response
   * @return String
   */
  protected String transformResponse(String response)
  {
    // Identity hook; subclasses can override it to change the reply from the proxy.
    return response;
  }

  /**
   * Método transformRequest.
   * @param request
   * @return String
   */
  protected String transformRequest(String request)
  {
    // Identity hook; subclasses can override it to change the request before it is forwarded.
    return request;
  }

  protected CGISocket createSocket() throws IOException
  {
    // Connects to the proxy host with the same timeout and header length as the client side.
    return new CGISocket2(new InetSocketAddress(_proxyHost, _proxyPort), this.timeout, this.headerLength);
  }
}
