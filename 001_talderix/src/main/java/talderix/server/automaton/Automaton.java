package talderix.server.automaton;

import java.awt.Color;

/**
 * The base class of the cells of the <code>AutomatonMap</code>. A game
 * subclasses it with the rules of its terrain.
 */
public abstract class Automaton {

	private int state;

	private Color currentColor;

	/**
	 * Whether the state or colour changed since the last call of hasChanged.
	 */
	private boolean changed;

	/**
	 * Sets the initial state.
	 * @param state The state.
	 */
	public void initialize(int state) {
		setState(state);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		if (this.state != state)
			changed = true;
		this.state = state;
	}

	public void setCurrentColor(int r, int g, int b) {
		Color c = new Color(r, g, b);
		if (!c.equals(currentColor))
			changed = true;
		currentColor = c;
	}

	public Color getCurrentColor() {
		return currentColor;
	}

	/**
	 * Returns true when the state or colour changed since the previous call, and clears that.
	 */
	public boolean hasChanged() {
		boolean result = changed;
		changed = false;
		return result;
	}

	/**
	 * Called when the <code>QManager</code> updates this automaton.
	 * @param neighbourStates The states around this automaton, indexed [dx+1][dy+1]; -1 is the
	 * map edge.
	 * @return What to queue next.
	 */
	public abstract AutomatonReturn update(int[][] neighbourStates);

	/**
	 * Called when an event reaches this automaton.
	 * @param event The event.
	 * @return What to queue next.
	 */
	public abstract AutomatonReturn handleEvent(AutomatonEvent event);
}
