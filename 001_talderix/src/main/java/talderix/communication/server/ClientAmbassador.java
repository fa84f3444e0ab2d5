package talderix.communication.server;

import talderix.communication.messages.ActionBlockedMessage;
import talderix.communication.messages.ActionCompletedMessage;
import talderix.communication.messages.ActionFailedMessage;
import talderix.communication.messages.MapPointInvisibleMessage;
import talderix.communication.messages.MapPointsInvisibleMessage;
import talderix.communication.messages.MapUpdateMessage;
import talderix.communication.messages.MapUpdatesMessage;
import talderix.communication.messages.UnitDeletedMessage;
import talderix.communication.messages.UnitDestroyedMessage;
import talderix.communication.messages.UnitMessageMessage;
import talderix.communication.messages.UnitPositionUpdateMessage;
import talderix.communication.messages.UnitPropertyChangedMessage;
import talderix.communication.messages.UnitVisibleMessage;
import talderix.server.core.ActionDefinition;
import talderix.server.core.Client;
import talderix.server.core.Server;
import talderix.server.visibility.Point;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Server-side Client that forwards each notification to the RoleConnection registered under the
 * role name. Every method taking a role expects a name from the role definitions. An unknown role
 * gives a null lookup and a NullPointerException.
 */
public class ClientAmbassador implements Client
{
    private Hashtable roles;
    private Vector roledefs;
    private Server server;
    private byte[] initialMapRGB;
    private Dimension mapSize;

    public ClientAmbassador(Vector rl, Server srv, int port) throws IOException
    {
        server = srv;

        // Copies the list of references, so later changes to the caller's Vector do not change the
        // roles offered here.
        roledefs = new Vector(rl);
        roles = new Hashtable(roledefs.size());
        
        for(int i = 0; i < roledefs.size(); i++)
        {
            RoleDefinition rd = (RoleDefinition)roledefs.get(i);
            // Roles are keyed by name. If two definitions share a name, the later one replaces the
            // earlier RoleConnection in the map, while roledefs keeps both.
            roles.put(rd.role(), new RoleConnection(rd.role(), srv));
        }

        // The map and its size are fetched once. Later changes on the server are not seen by
        // getMap() or getMapSize().
        initialMapRGB = server.getMap();
        mapSize = server.getMapSize();

        // Spin up a listener to try and find connecting clients
        try
        {
            // roles and the map are set up before the listener starts, so a client connecting at
            // once finds them ready. If the port cannot be opened, the error is passed on and the
            // server aborts.
            NewClientListener listener = new NewClientListener(this, port);
            Thread lthread = new Thread(listener);
            lthread.start();
        }
        catch (IOException ioe)
        {
            System.out.println("ClientAmbassador(): Could not create NewClientListener");
            throw ioe;
        }
    }

    public int getNumberOfClients(String role)
    {
        // -1 tells an unknown role apart from a known role with no clients.
        if(roles.containsKey(role))
            return((RoleConnection)roles.get(role)).getNumberOfClients();
        else
            return -1;
    }

    public int getNumberOfClients()
    {
        Enumeration e = roles.elements();
        int nrOfClients = 0;
        
        while(e.hasMoreElements())
            nrOfClients += ((RoleConnection)e.nextElement()).getNumberOfClients();

        return nrOfClients;
    }

    public int getAvailableId(String role)
    {
        return ((RoleConnection)roles.get(role)).getAvailableId();
    }
    
    public Dimension getMapSize()
    {
        return mapSize;
    }

    public byte[] getMap()
    {
        return initialMapRGB;
    }

    public Map getUnitTypeIcons()
    {
        return server.getUnitTypeIcons();
    }

    public void addClient(ClientConnection c)
    {
        ((RoleConnection)roles.get(c.getRole())).add(c);
    }

    /**
     * An unknown role is refused. A unique role is accepted only while it has no client. Any other
     * known role is always accepted.
     */
    public boolean acceptRole(String role)
    {
        if (roles.containsKey(role) == false)
            return (false);

        for (int i=0; i<roledefs.size(); ++i)
            if (role.equals(((RoleDefinition) roledefs.get(i)).role()))
            {
                // If role is unique, check no clients connected
                if (((RoleDefinition) roledefs.get(i)).isUnique())
                    return (((RoleConnection) roles.get(role)).getNumberOfClients() == 0);

                // Otherwise accept the connection
                else
                    return (true);
            }

        return (false);
    }

    public String whoIsConnected()
    {
        String msg = "";
        for(Enumeration e = roles.elements(); e.hasMoreElements(); )
            msg += ((RoleConnection)e.nextElement()).whoIsConnected();

        return msg;
    }

    /**
     * Each open role is prefixed with a newline, so a non-empty result starts with "\n". The
     * result is empty when no role is open.
     */
    public String rolesLeft()
    {
        String res = "";
        
        for(int i = 0; i < roledefs.size(); i++)
            if(acceptRole(((RoleDefinition)roledefs.get(i)).role()))
                res += "\n" + ((RoleDefinition)roledefs.get(i)).role();

        return res;
    }

    /**
     * Ignored here; lost connections are handled by the
     * ClientConnectionHandler of each client
     *
     * @param role The role of the client
     */
    public void connectionLost(String role, int id)
    {
    }

    /**
     * Notifies the client of an actor becoming visble
     *
     * @param role The client to notify
     * @param name The name of the actor
     * @param type The type of the actor
     * @param x the x coordinate of the location
     * @param y the y coordinate of the location
     * @param actions Actions of the actor that are not blocked
     * @param blockedActions Blocked actions of the actor
     * @param properties Current values of the properties of the actor
     */
    public void unitVisible(String role, int id, String name, String type, double x,
                            double y, Set actions, Set blockedActions, Map properties)
    {
        UnitVisibleMessage uv = new UnitVisibleMessage(id, name, type, x, y,
                                                       actions, blockedActions, properties);
        ((RoleConnection)roles.get(role)).sendMessage(uv);
    }

    /**
     * Notifies the client of an actor becoming invisible
     *
     * @param role The client to notify
     * @param id Id of the actor
     */
    public void unitInvisible(String role, int id)
    {
        UnitDeletedMessage uv = new UnitDeletedMessage(id);
        ((RoleConnection)roles.get(role)).sendMessage(uv);
    }

    /**
     * Notifies the client that an actor has been deleted
     *
     * @param role The client to notify
     * @param id Id of the actor
     */
    public void unitDeleted(String role, int id)
    {
        UnitDestroyedMessage uv = new UnitDestroyedMessage(id);
        ((RoleConnection)roles.get(role)).sendMessage(uv);
    }

    /**
     * Notifies the client of an actor changing position
     *
     * @param role The client to notify
     * @param id Id of the actor
     * @param x the x coordinate of the location
     * @param y the y coordinate of the location
     */
    public void unitMoved(String role, int id, double x, double y)
    {
        UnitPositionUpdateMessage uv = new UnitPositionUpdateMessage(id, x, y);
        ((RoleConnection)roles.get(role)).sendMessage(uv);
    }

    /**
     * Notifies the client of a property of an actor changing
     *
     * @param role The client to notify
     * @param id Id of the actor
     * @param name Name of the property
     * @param value Value the property was changed to
     */
    public void unitPropertyChanged(String role, int id, String name, String value)
    {
        UnitPropertyChangedMessage uv = new UnitPropertyChangedMessage(id, name, value);
        ((RoleConnection)roles.get(role)).sendMessage(uv);
    }

    /**
     * Notifies the client of an action on an actor being either
     * enabled or disabled.
     *
     * @param role The client to notify
     * @param id Id of the actor
     * @param actn The action whose availability has changed
     * @param blocked Is the action now blocked
     */
    public void unitActionBlocked(String role, int id, ActionDefinition actn,
                                  boolean blocked)
    {
        ActionBlockedMessage uv = new ActionBlockedMessage(id, actn.name,
                                                           actn.description, actn.argumentType,
                                                           blocked);
        ((RoleConnection)roles.get(role)).sendMessage(uv);
    }

    /**
     * Notifies the client of an automaton having a new colour
     *
     * @param role The client to notify
     * @param x the x coordinate of the automaton
     * @param y the y coordinate of the automaton
     * @param color The colour that the point on the map should
     *        be drawn as
     */
    public void automatonHasState(String role, int x, int y, Color color)
    {
        MapUpdateMessage mapUpdate = new MapUpdateMessage(x, y, color);
        ((RoleConnection)roles.get(role)).sendMessage(mapUpdate);
    }

    /**
     * Notifies the client of an automaton no longer being visible
     *
     * @param role The client to notify
     * @param x the x coordinate of the automaton
     * @param y the y coordinate of the automaton
     */
    public void automatonInvisible(String role, int x, int y)
    {
        MapPointInvisibleMessage mapUpdate = new MapPointInvisibleMessage(x, y);
        ((RoleConnection)roles.get(role)).sendMessage(mapUpdate);
    }

    /**
     * Notifies the client of an action being completed
     *
     * @param role The client to send the notification to
     * @param id Id of the actor
     * @param action The name of the action
     */
    public void actionCompleted(String role, int id, String action)
    {
        ActionCompletedMessage msg = new ActionCompletedMessage(id, action);
        ((RoleConnection)roles.get(role)).sendMessage(msg);
    }

    /**
     * Notifies the client of an action failing
     *
     * @param role The role to send the notification to
     * @param id Id of the actor
     * @param action The name of the action
     */
    public void actionFailed(String role, int id, String action)
    {
        ActionFailedMessage msg = new ActionFailedMessage(id, action);
        ((RoleConnection)roles.get(role)).sendMessage(msg);
    }

	/**
	 * Sends the new colours of several map points in one message.
	 * Each point is packed as x and y (4 bytes each, big endian)
	 * followed by the RGB colour (3 bytes).
	 */
	public void automatonsHasState(String role, List mapPoints, List stateChanged) {
		// Each point takes 11 bytes: x (4), y (4), RGB (3). For two points the buffer is 22 bytes.
		// Point (1, 258) with colour 0x102030 packs as 00 00 00 01 00 00 01 02 10 20 30.
		// stateChanged must hold at least as many colours as mapPoints, or next() throws. Extra
		// colours are ignored. An empty list sends a zero-length message.
		byte[] temp = new byte[11 * mapPoints.size()];
		Color tempColor = null;
		Point tempPoint = null;
		int colorInt;
		Iterator poIter = mapPoints.iterator();
		Iterator stIter = stateChanged.iterator();
		
		int counter = 0;
		
		while(poIter.hasNext()) {
			tempPoint = (Point) poIter.next();
			tempColor = (Color) stIter.next();
			colorInt = tempColor.getRGB();
			
			temp[counter * 11 + 0] = (byte) (tempPoint.x >> 24);
			temp[counter * 11 + 1] = (byte) (tempPoint.x >> 16);
			temp[counter * 11 + 2] = (byte) (tempPoint.x >> 8);
			temp[counter * 11 + 3] = (byte) (tempPoint.x);
			temp[counter * 11 + 4] = (byte) (tempPoint.y >> 24);
			temp[counter * 11 + 5] = (byte) (tempPoint.y >> 16);
			temp[counter * 11 + 6] = (byte) (tempPoint.y >> 8);
			temp[counter * 11 + 7] = (byte) (tempPoint.y);
			// getRGB() puts alpha in the top byte, which is not sent; only the low 24 bits go out.
			temp[counter * 11 + 8] = (byte) (colorInt >> 16);
			temp[counter * 11 + 9] = (byte) (colorInt >> 8);
			temp[counter * 11 +10] = (byte) (colorInt);
			
			counter++;
		}
		
        MapUpdatesMessage mapUpdate = new MapUpdatesMessage(temp);
        ((RoleConnection)roles.get(role)).sendMessage(mapUpdate);
	}

	/**
	 * Sends several map points that are no longer visible in one
	 * message. Each point is packed as x and y (4 bytes each, big endian).
	 */
	public void automatonsInvisible(String role, List mapPoints) {
		// Each point takes 8 bytes, the same layout as the first 8 bytes of a record in
		// automatonsHasState. For three points the buffer is 24 bytes.
		byte[] temp = new byte[8 * mapPoints.size()];
		int counter = 0;
		Point tempPoint = null;
		
		for(Iterator iter = mapPoints.iterator(); iter.hasNext();) {
			tempPoint = (Point) iter.next();
			
			temp[counter * 8 + 0] = (byte) (tempPoint.x >> 24);
			temp[counter * 8 + 1] = (byte) (tempPoint.x >> 16);
			temp[counter * 8 + 2] = (byte) (tempPoint.x >> 8);
			temp[counter * 8 + 3] = (byte) (tempPoint.x);
			temp[counter * 8 + 4] = (byte) (tempPoint.y >> 24);
			temp[counter * 8 + 5] = (byte) (tempPoint.y >> 16);
			temp[counter * 8 + 6] = (byte) (tempPoint.y >> 8);
			temp[counter * 8 + 7] = (byte) (tempPoint.y);
			
			counter++;
		}
		
		MapPointsInvisibleMessage mapUpdate = new MapPointsInvisibleMessage(temp);
		((RoleConnection)roles.get(role)).sendMessage(mapUpdate);
	}

	public void unitMessage(String role, int unit, String message) {
        UnitMessageMessage msg = new UnitMessageMessage(unit, message);
        ((RoleConnection)roles.get(role)).sendMessage(msg);
    }
}
