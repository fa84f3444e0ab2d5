package talderix.communication.messages;

/**
 * An action has failed. A null message is kept as an empty one.
 */
public class ActionFailedMessage extends ServerMessage
{
    public int handle;
    public String errorMessage;

    public ActionFailedMessage(int handle, String errorMessage)
    {
        this.handle = handle;
        this.errorMessage = (errorMessage == null) ? "" : errorMessage;
    }
}
