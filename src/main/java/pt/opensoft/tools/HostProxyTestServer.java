/*
 * Test TCP server that accepts connections on a background thread and gives each one to its own
 * HostProxyTestServerTask thread. Each client socket is wrapped in a CGISocket2 with a header
 * length of 6. main reads six arguments, builds the server and starts it. stop clears a flag that
 * the accept loop checks.
 */
package pt.opensoft.tools;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import pt.opensoft.logging.Logger;
import pt.opensoft.net.CGISocket2;

public class HostProxyTestServer implements Runnable
{
  /**
   * Used as the backlog of pending connections for the server socket.
   */
  public static final int MAX_CONNECTIONS = 100;
  protected InetAddress   _localAddress;
  protected String        _localHost;
  protected int           _port;
  protected Logger        _logger;
  protected File          _dir;
  protected boolean       _removesLineBreaks;
  protected String        _proxyHost;
  protected int           _proxyPort;
  /**
   * Header length handed to the CGISocket2 wrapping each accepted client.
   */
  protected int headerLenght = 6;

  /**
   * Cleared by stop. The loop only sees the change after accept returns, and it closes the
   * connection accepted at that point without serving it.
   */
  protected boolean _run = true;

  public HostProxyTestServer(String localHost, int port, File dir, Logger logger,
      boolean removesNewLines, String proxyHost, int proxyPort)
  {
    _localHost = localHost;
    _port = port;
    _logger = logger;
    _dir = dir;
    _removesLineBreaks = removesNewLines;
    _proxyHost = proxyHost;
    _proxyPort = proxyPort;
  }

  public void run()
  {
    ServerSocket serverSocket = null;
    try
    {
      // A null host binds to the local host's address; otherwise the name is resolved.
      _localAddress = (_localHost == null) ? InetAddress.getLocalHost() : InetAddress
          .getByName(_localHost);
      serverSocket = new ServerSocket(_port, MAX_CONNECTIONS, _localAddress);
      _logger.info("HostTestServer listening on " + _localAddress.getHostName() + ":" + _port);
    }
    catch (IOException e)
    {
      _logger.error("HostTestServer could not bind to "
          + (_localAddress != null ? _localAddress.getHostName() : _localHost) + ":" + _port, e);
      // A failed bind or lookup ends the whole JVM instead of only this thread.
      System.exit(1);
    }

    while (_run)
    {
      try
      {
        Socket clientSocket = serverSocket.accept();

        if (!_run)
        {
          clientSocket.close();
          continue;
        }

        // Each connection runs in its own thread, so the loop returns to accept at once.
        HostProxyTestServerTask task = new HostProxyTestServerTask(new CGISocket2(clientSocket, headerLenght), _dir, _logger, _removesLineBreaks, _proxyHost, _proxyPort);
        task.start();
      }
      catch (Exception e)
      {
        // A failure on one connection is logged and the loop keeps accepting.
        _logger.error("HostTestServer could not start new task", e);
      }
    }
  }

  public void start()
  {
    new Thread(this, "HostTestServer").start();
  }

  public void stop()
  {
    _run = false;
  }

  public static void main(String[] args) throws Exception
  {
    String localHost = null;
    int port = 0;
    File dir = null;
    boolean removesNewLines = false;
    String proxyHost = null;
    int proxyPort = 0;

    Logger logger = Logger.getDefault();

    try
    {
      // check parms
      if (args.length == 6)
      {
        port = Integer.parseInt(args[0]);
        localHost = args[1];
        dir = new File(args[2]);
        // Any fourth argument other than "-r" preserves line breaks.
        removesNewLines = "-r".equals(args[3]);
        proxyHost = args[4];
        proxyPort = Integer.parseInt(args[5]);
      }
      // if parm inválido
      else
      {
        System.err.println("Invalid parameters: sintax is \n" + "\tTestServer port hostname dir <-r | -p>\n"
            + "\t-r : removes line breaks, -p : preserve line breaks");
        System.exit(1);
      }
    }
    catch (NumberFormatException e)
    {
      System.err.println("Invalid parameters: sintax is \n" + "\tTestServer port hostname dir <-r | -p>\n"
          + "\t-r : removes line breaks, -p : preserve line breaks");
      System.exit(1);
    }

    HostProxyTestServer server = new HostProxyTestServer(localHost, port, dir, logger, removesNewLines, proxyHost, proxyPort);
    // main returns at once; the listener thread it starts keeps the process running.
    server.start();
  }
}
