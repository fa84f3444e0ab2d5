package talderix.server.core;

/**
 * Abstract class for messages between client and server processes
 *
 */
public abstract class Message {
	
	/**
	 * Type-Id for this type of message
	 */
	String id;
}
