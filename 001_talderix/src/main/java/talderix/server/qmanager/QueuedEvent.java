package talderix.server.qmanager;

import talderix.server.automaton.AutomatonEvent;

/**
 * An <code>AutomatonEvent</code> waiting in the <code>QManager</code> for the cell (x,y).
 */
public class QueuedEvent {
	private AutomatonEvent event;
	private int x, y;

	public QueuedEvent(AutomatonEvent event, int x, int y) {
		this.event = event;
		this.x = x;
		this.y = y;
	}

	public AutomatonEvent getAutomatonEvent() {
		return event;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
