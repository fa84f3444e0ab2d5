package talderix.communication.messages;

import java.awt.Color;

/**
 * A cell of the map has a new colour.
 */
public class MapUpdateMessage extends ServerMessage
{
    public int x, y;
    public Color color;

    public MapUpdateMessage(int x, int y, Color color)
    {
        this.x = x;
        this.y = y;
        this.color = color;
    }
}
