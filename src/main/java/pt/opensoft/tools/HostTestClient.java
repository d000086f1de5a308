/*
 * Replays requests read from a text file, one request per line, to a host and port. Each request
 * is sent over a new CGISocket connection, and both request and response are logged with the
 * elapsed time. main reads the port, host and file name from exactly three arguments. The first
 * IOException stops the replay and prints its stack trace.
 */
package pt.opensoft.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.logging.Logger;
import pt.opensoft.net.CGISocket;
import pt.opensoft.util.Timer;

public class HostTestClient
{
  protected InetAddress _localAddress;
  protected String      _host;
  protected int         _port;
  protected Logger      _logger;
  protected String      _file;
  /**
   * Used both as the connect timeout and as the read timeout of every connection.
   */
  private static final int CONNECT_TIMEOUT = 100000;

  public HostTestClient(String host, int port, String file, Logger logger)
  {
    _host = host;
    _port = port;
    _logger = logger;
    _file = file;
  }

  private void invokeSDC()
  {
    InetSocketAddress address;
    try
    {
      // The whole file is loaded first; each line, empty ones included, becomes one request.
      List listRequest = readFile(_file);

      Iterator iterator = listRequest.iterator();
      while (iterator.hasNext())
      {
        // A new connection for each request, closed in the finally block whether the exchange
        // succeeds or fails.
        address = new InetSocketAddress(_host, _port);
        CGISocket protocol = new CGISocket(address, CONNECT_TIMEOUT);
        protocol.setTimeout(CONNECT_TIMEOUT);

        String response = "";
        try
        {
          Timer timer = new Timer();
          timer.start();

          // manda mensagem (próxima posição da lista)
          String request = (String)iterator.next();

          // Lines from readLine are never null, so every request is logged before it is sent.
          if (request != null)
            _logger.info(timer.ellapsed(), "[SENT] {" + request + "}");
          protocol.write(request);

          // recebe mensagem
          response = protocol.read();
          if (response != null)
            _logger.info(timer.ellapsed(), "[RCVD] {" + response + "}");
        }
        finally
        {
          protocol.close();
        }
      }
    }
    catch (IOException e)
    {
      // An IOException on any request also abandons all later lines.
      e.printStackTrace();
    }
  }

  private List readFile(String fileName) throws IOException
  {
    List listRequest = new ArrayList();
    FileReader in = new FileReader(new File(fileName));
    try
    {
      BufferedReader reader = new BufferedReader(in);
      try
      {
        String line = reader.readLine();
        while (line != null)
        {
          listRequest.add(line);
          line = reader.readLine();
        }
        return listRequest;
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

  public static void main(String[] args) throws Exception
  {
    String host = null;
    int port = 0;
    String file = null;

    Logger logger = Logger.getDefault();

    try
    {
      // check parms
      if (args.length == 3)
      {
        port = Integer.parseInt(args[0]);
        host = args[1];
        file = args[2];
      }
      // if parm inválido
      else
      {
        System.err.println("Invalid parameters: sintax is \n" + "\tHostTestClient port hostname file");
        System.exit(1);
      }
    }
    catch (NumberFormatException e)
    {
      System.err.println("Invalid parameters: sintax is \n" + "\tHostTestClient port hostname file");
      System.exit(1);
    }

    HostTestClient client = new HostTestClient(host, port, file, logger);
    client.invokeSDC();
  }
}
