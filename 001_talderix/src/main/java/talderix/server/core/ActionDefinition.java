package talderix.server.core;

/**
 * A class containing information about an action that is used when requested information about an action
 *
 */
public class ActionDefinition {
	/**
	 * The name of the action
	 */
	public String name;

	/**
	 * The class of the action
	 */
	public Class actionClass;

	/**
	 * The text description of the action
	 */
	public String description;

	/**
	 * The description of the expected argument
	 */
	public String argumentType;
	
	/**
	 * Whether or not this is an instantaneous action
	 */
	public boolean isInstantaneous;

	public ActionDefinition(String name, Class actionClass,
											String description, String argumentType) {
		this.name = name;
		this.actionClass = actionClass;
		this.description = description;
		this.argumentType = argumentType;
		// argumentType must not be null. Only these three exact, case-sensitive values mark an
		// action as instantaneous.
		if (this.argumentType.equals("INSTANT_VOID") ||
				this.argumentType.equals("INSTANT_POINT") ||
				this.argumentType.equals("INSTANT_UNIT"))
			this.isInstantaneous = true;
		else
			this.isInstantaneous = false;
	}
}
