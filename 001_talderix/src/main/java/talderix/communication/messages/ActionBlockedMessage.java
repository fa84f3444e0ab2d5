/*
 * Carries a change in whether one action of a unit may be used: the unit's handle, the action's
 * name, description and argument type, and the new blocked state.
 */
package talderix.communication.messages;

/**
 * An action of a unit is blocked or no longer blocked.
 */
public class ActionBlockedMessage extends ServerMessage
{
    public int handle;
    public String name;
    public String description;
    public String argumentType;
    /**
     * True when the action is now blocked, false when it may be used again.
     */
    public boolean isBlocked;

    public ActionBlockedMessage(int handle, String name, String description,
                                String argumentType, boolean isBlocked)
    {
        this.handle = handle;
        this.name = name;
        this.description = description;
        this.argumentType = argumentType;
        this.isBlocked = isBlocked;
    }
}
