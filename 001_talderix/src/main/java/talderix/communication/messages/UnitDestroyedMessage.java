package talderix.communication.messages;

/**
 * A unit has been destroyed.
 */
public class UnitDestroyedMessage extends ServerMessage
{
    public int handle;

    public UnitDestroyedMessage(int handle)
    {
        this.handle = handle;
    }
}
