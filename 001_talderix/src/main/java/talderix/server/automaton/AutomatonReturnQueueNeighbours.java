package talderix.server.automaton;

import talderix.server.core.UnitEvent;

/**
 * Queue this in the future <code>AutomatonReturn</code>. Sets the
 * <code>Automaton</code>'s neighbours to be queued.
 */
public class AutomatonReturnQueueNeighbours extends AutomatonReturn {


	/**
	 * The constructor.
	 * @param timeToWakeUp The time to wake up, in seconds.
	 */
	public AutomatonReturnQueueNeighbours(double timeToWakeUp) {
		super();
		// Rounds to whole milliseconds, so 0.0125 s becomes 13 ms. The self time stays 0.
		this.neighboursTimeToExecution = Math.round(timeToWakeUp*1000);
	}
	

	/**
	 * The constructor.
	 * @param timeToWakeUp The time to wake up, in seconds.
	 * @param event The <code>UnitEvent</code> to use.
	 */
	public AutomatonReturnQueueNeighbours(double timeToWakeUp,
										UnitEvent event) {
		super();

		this.neighboursTimeToExecution= Math.round(timeToWakeUp*1000);
		this.event = event;
	}
}
