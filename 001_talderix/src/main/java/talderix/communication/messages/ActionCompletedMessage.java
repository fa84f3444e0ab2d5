package talderix.communication.messages;

/**
 * An action is completed. A null message is kept as an empty one.
 */
public class ActionCompletedMessage extends ServerMessage
{
    public int handle;
    public String message;

    public ActionCompletedMessage(int handle, String message)
    {
        this.handle = handle;
        this.message = (message == null) ? "" : message;
    }
}
