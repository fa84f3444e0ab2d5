package talderix.server.core;

/**
 * Tells the <code>ActionProcessor</code> that the action is completed.
 */
public class ActionReturnCompleted extends ActionReturn {

	public ActionReturnCompleted() {
	}

	/**
	 * @param unitMessage A <code>String</code> for the unit.
	 */
	public ActionReturnCompleted(String unitMessage) {
		this.unitMessage = unitMessage;
	}
}
