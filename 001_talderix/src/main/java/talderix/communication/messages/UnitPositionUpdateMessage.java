/*
 * Reports the new position of the unit with that handle; the fields are private and have no
 * setters, so a message keeps the values it was made with.
 */
package talderix.communication.messages;

/**
 * A unit has moved.
 */
public class UnitPositionUpdateMessage extends ServerMessage
{
    private int handle;
    private double x, y;

    public UnitPositionUpdateMessage(int handle, double x, double y)
    {
        this.handle = handle;
        this.x = x;
        this.y = y;
    }

    public int getUnitHandle()
    {
        return handle;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }
}
