package talderix.communication.messages;

/**
 * Cells of the map that are no longer visible, packed as ClientAmbassador packs them.
 */
public class MapPointsInvisibleMessage extends ServerMessage
{
    public byte[] invisible;

    public MapPointsInvisibleMessage(byte[] invisible)
    {
        this.invisible = invisible;
    }
}
