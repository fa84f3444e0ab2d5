package talderix.server.automaton;

import talderix.server.core.UnitEvent;

/**
 * Queue this in the future <code>AutomatonReturn</code>. Sets the
 * <code>Automaton</code> itself to be queued.
 */
public class AutomatonReturnQueueSelf extends AutomatonReturn {


	/**
	 * The constructor.
	 * @param timeToWakeUp The time to wake up, in seconds.
	 */
	public AutomatonReturnQueueSelf(double timeToWakeUp) {
		super();

		// Only the self time is set, and the neighbours time stays 0. For example, 2.0004 s rounds
		// to 2000 ms.
		this.selfTimeToExecution= Math.round(timeToWakeUp*1000);
	}

	/**
	 * The constructor.
	 * @param timeToWakeUp The time to wake up, in seconds.
	 * @param event The <code>UnitEvent</code> to use.
	 */
	public AutomatonReturnQueueSelf(double timeToWakeUp,
									UnitEvent event) {
		super();


		this.selfTimeToExecution= Math.round(timeToWakeUp*1000);
		this.event = event;
	}
}
