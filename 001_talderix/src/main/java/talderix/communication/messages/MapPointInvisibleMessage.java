package talderix.communication.messages;

/**
 * A cell of the map is no longer visible.
 */
public class MapPointInvisibleMessage extends ServerMessage
{
    public int x, y;

    public MapPointInvisibleMessage(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
