package talderix.server.core;

/**
 * Tells the <code>ActionProcessor</code> that the action has failed.
 */
public class ActionReturnError extends ActionReturn {

	/**
	 * @param unitMessage A <code>String</code> for the unit.
	 */
	public ActionReturnError(String unitMessage) {
		this.unitMessage = unitMessage;
	}
}
