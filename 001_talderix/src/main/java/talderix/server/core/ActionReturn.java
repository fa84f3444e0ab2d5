package talderix.server.core;

/**
 * Return from <code>Action.checkPoint</code>. Its type tells the
 * <code>ActionProcessor</code> whether the action is completed, has failed
 * or should be polled again.
 */
public abstract class ActionReturn {

	/**
	 * A message for the observers of the unit, or null.
	 */
	protected String unitMessage = null;

	public String getUnitMessage() {
		return unitMessage;
	}
}
