/*
 * Names an event for an automaton cell and carries an integer factor with it; neither can change
 * once made.
 */
package talderix.server.automaton;

/**
 * An event sent to an <code>Automaton</code>.
 */
public class AutomatonEvent {
	private String eventName;
	private int factor;

	public AutomatonEvent(String eventName, int factor) {
		this.eventName = eventName;
		this.factor = factor;
	}

	public String getEventName() {
		return eventName;
	}

	public int getFactor() {
		return factor;
	}
}
