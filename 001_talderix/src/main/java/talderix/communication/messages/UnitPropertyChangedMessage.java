package talderix.communication.messages;

/**
 * A property of a unit has a new value.
 */
public class UnitPropertyChangedMessage extends ServerMessage
{
    public int handle;
    public String key;
    public String newValue;

    public UnitPropertyChangedMessage(int handle, String key, String newValue)
    {
        this.handle = handle;
        this.key = key;
        this.newValue = newValue;
    }
}
