package talderix.server.automaton;

import talderix.server.core.UnitEvent;

/**
 * Return from the <code>Automaton</code>. Tells the <code>QManager</code>
 * when the <code>Automaton</code> wants to run again.
 */
public abstract class AutomatonReturn {

	/**
	 * The time (in milliseconds) to execution of this automaton.
	 */
	protected long selfTimeToExecution;

	/**
	 * The time (in milliseconds) to execution of the neighbours.
	 */	
	protected long neighboursTimeToExecution;

	/**
	 * Ability to wake up a unit off a non blocked action.
	 */
	protected UnitEvent event = null;
			

	/**
	 * Sets the unit event.
	 * @param event The <code>UnitEvent</code>.
	 */
	public void setUnitEvent(UnitEvent event) {
		this.event = event;
	}

	/**
	 * Returns the time to execution (in milliseconds).
	 */
	public long getSelfTimeToExecution() {
		// Both times stay 0 unless a subclass sets them. Subclasses convert seconds to
		// milliseconds.
		return selfTimeToExecution;	
	}

	/**
	 * Returns the time to execution (in milliseconds).
	 */
	public long getNeighboursTimeToExecution() {
		return neighboursTimeToExecution;	
	}

	/**
	 * Returns the <code>UnitEvent</code>.
	 * @return The event.
	 */
	public UnitEvent getUnitEvent() {
		return event;
	}	
}
