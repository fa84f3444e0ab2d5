package talderix.communication.messages;

/**
 * A unit has left the view.
 */
public class UnitDeletedMessage extends ServerMessage
{
    public int handle;

    public UnitDeletedMessage(int handle)
    {
        this.handle = handle;
    }
}
