package talderix.server.automaton;

import talderix.server.core.UnitEvent;

/**
 * Queue this in the future <code>AutomatonReturn</code>. Sets the
 * <code>Automaton</code> and its neighbours to be queued with individual times.
 */
public class AutomatonReturnQueueSelective extends AutomatonReturn {

	/**
	 * Array with specific timings
	 */
	private long[][] timeToExecutions;



	/**
	 * The constructor.
	 * @param timesToWakeUp The specific times array 3x3. 
	 */
	public AutomatonReturnQueueSelective(double[][] timesToWakeUp) {
		super();
		// Only the outer length and the length of the first row are checked against 3.
		if (timesToWakeUp.length != 3)
			throw new IllegalArgumentException("Array dimensions doesn't match, has to be 3x3!");
		if (timesToWakeUp[0].length != 3)
			throw new IllegalArgumentException("Array dimensions doesn't match, has to be 3x3!");

		timeToExecutions = new long[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Copies the values into a new array of milliseconds, so 1.5 s becomes 1500. Later
				// changes to the caller's array do not affect it.
				this.timeToExecutions[i][j] = Math.round(timesToWakeUp[i][j]*1000);
			}
		}
	}

	/**
	 * The constructor.
	 * @param timesToWakeUp The specific times array 3x3.
	 * @param event The <code>UnitEvent</code> to use.
	 */
	public AutomatonReturnQueueSelective(double[][] timesToWakeUp,
										UnitEvent event) {
		this(timesToWakeUp);
		this.event = event;
	}

	/**
	 * Returns the times (in milliseconds) to execution.
	 */
	public long[][] getTimeToExecutions() {
		return timeToExecutions;
	}

}
