package talderix.communication.messages;

import java.util.Map;
import java.util.Set;

/**
 * A unit has come into view, with the actions its commander may use and its properties.
 */
public class UnitVisibleMessage extends ServerMessage
{
    public int handle;
    public String name;
    public String type;
    public double x, y;
    public Set unblockedActions;
    public Map properties;

    public UnitVisibleMessage(int handle, String name, String type, double x, double y,
                              Set unblockedActions, Set blockedActions, Map properties)
    {
        this.handle = handle;
        this.name = name;
        this.type = type;
        this.x = x;
        this.y = y;
        this.unblockedActions = unblockedActions;
        this.properties = properties;
    }
}
