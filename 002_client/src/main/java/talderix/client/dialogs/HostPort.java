/*
 * Holds a server's host and port in public fields; the copy constructor reads both from its
 * argument, so a null argument throws NullPointerException.
 */
package talderix.client.dialogs;

/**
 * The address of a game server.
 */
public class HostPort {
	public String host;
	public int port;
	
	public HostPort() {
		this("", 0);
	}
	
	public HostPort(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	public HostPort(HostPort hp) {
		this(hp.host, hp.port);
	}
	
	public String getHost() {
		return host;
	}
	
	public int getPort() {
		return port;
	}
}
