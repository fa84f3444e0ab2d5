package talderix.server.startup;

/**
 * Thrown when a well formed configuration file lacks a key or holds a value of the wrong kind.
 */
public class ParseErrorException extends Exception {
	public ParseErrorException(String message) {
		super(message);
	}
}
