/*
 * Carries a text for the unit with that handle; unlike the action replies, a null text stays null.
 */
package talderix.communication.messages;

/**
 * A message about a unit.
 */
public class UnitMessageMessage extends ServerMessage
{
    public int handle;
    public String message;

    public UnitMessageMessage(int handle, String message)
    {
        this.handle = handle;
        this.message = message;
    }
}
