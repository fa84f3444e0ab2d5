package talderix.server.startup;

/**
 * Thrown when a configuration file is not well formed.
 */
public class SyntaxErrorException extends Exception {
	public SyntaxErrorException(String message) {
		super(message);
	}
}
