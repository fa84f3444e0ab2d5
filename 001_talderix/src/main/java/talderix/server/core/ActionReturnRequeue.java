package talderix.server.core;

/**
 * Tells the queue to keep polling on this <code>Action</code>
 * regardless what happens.
 */
public class ActionReturnRequeue extends ActionReturn {


	/**
	 * Used for telling the <code>ActionProcessor</code> when
	 * to repoll on this action (in milliseconds).
	 */
	private long timeToWakeup;

	
	/**
	 * The constructor.
	 * @param timeToWakeup The time to wait, in seconds.
	 */
	public ActionReturnRequeue(double timeToWakeup) {
		// Rounds to milliseconds, so 0.25 s becomes 250. No unit message is set by this
		// constructor.
		this.timeToWakeup = Math.round(timeToWakeup*1000);
	}

	/**
	 * The constructor.
	 * @param timeToWakeup The time to wait, in seconds.
	 * @param unitMessage A <code>String</code> for the unit.
	 */
	public ActionReturnRequeue(double timeToWakeup, String unitMessage) {
		this.timeToWakeup = Math.round(timeToWakeup*1000);
		this.unitMessage = unitMessage;
	}

	/**
	 * Returns the time (in milliseconds) to execution.
	 * @return The time to execution.
	 */
	public long getTimeToWakeup() {
		return timeToWakeup;
	}
}
