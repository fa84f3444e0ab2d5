package talderix.server.automaton;

import talderix.server.core.UnitEvent;

/**
 * Queue this in the future <code>AutomatonReturn</code>. Sets the
 * <code>Automaton</code> and its neighbours to be queued.
 */
public class AutomatonReturnQueueSelfAndNeighbours extends AutomatonReturn {


	/**
	 * The constructor.
	 * @param timeToWakeUpSelf The time to wake up self, in seconds.
	 * @param timeToWakeUpNeighbours The time to wake up neighbours, in seconds.
	 */
	public AutomatonReturnQueueSelfAndNeighbours(double timeToWakeUpSelf,
												double timeToWakeUpNeighbours) {
		super();
		// Each time is rounded on its own, so 0.0004 s and 0.0005 s give 0 ms and 1 ms.
		this.selfTimeToExecution= Math.round(timeToWakeUpSelf*1000);
		this.neighboursTimeToExecution = Math.round(timeToWakeUpNeighbours*1000);

	}
	/**
	 * The constructor.
	 * @param timeToWakeUpSelf The time to wake up self, in seconds.
	 * @param timeToWakeUpNeighbours The time to wake up neighbours, in seconds.
	 * @param event The <code>UnitEvent</code>.
	 */
	public AutomatonReturnQueueSelfAndNeighbours(double timeToWakeUpSelf,
												double timeToWakeUpNeighbours,
												UnitEvent event) {
		// Delegating keeps the rounding identical to the two-argument constructor.
		this(timeToWakeUpSelf, timeToWakeUpNeighbours);
		this.event = event;
	}
}
