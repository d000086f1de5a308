/*
 * Holds one host's connection settings, namely server name, port and timeout, as public mutable
 * fields that the multi-host resource fills and the multi-host proxy reads when opening a socket.
 */
package pt.opensoft.host;

public class HostInfo {
  public String serverName;
  public int serverPort;

  public int timeout;

  public HostInfo(String serverName, int serverPort, int timeout) {
    this.serverName = serverName;
    this.serverPort = serverPort;
    this.timeout = timeout;
  }

  public String toString() {
    return (new StringBuilder()).append("[serverName=").append(serverName).append("]").append("[serverPort=")
        .append(serverPort).append("]").append("[timeout=").append(timeout).append("]").toString();
  }

}
