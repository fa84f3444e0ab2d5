package talderix.communication.messages;

/**
 * Cells of the map with their colours, packed as ClientAmbassador packs them.
 */
public class MapUpdatesMessage extends ServerMessage
{
    public byte[] changes;

    public MapUpdatesMessage(byte[] changes)
    {
        this.changes = changes;
    }
}
