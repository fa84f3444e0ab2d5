package talderix.client;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.util.StringTokenizer;

/**
 * Interface to the game server.
 */
public interface Server {
    /**
     * Connect to the server.
     *
     * @param host the host part of the server address
     * @param port the port part of the server address
     * @return true if the connection was successfully established
     */
    public boolean connect(String host, int port);
    
    /**
     * Disconnect from the game server.
     */
    public void disconnect();
    
    /**
     * Get a list of roles from the server.
     * @return a tokenizer with all available roles
     * @link dependency
     */
    public StringTokenizer getAvailableRoles();
    
    /**
     * Declare that this agent is entering the game as the given role.
     *
     * @param role the role this client will play
     * @return true if the agent may enter the game using the role
     */
    public boolean joinAsRole(String role);
    
    /**
     * Get the current top left corner of the game map.
     * @return the upper left corner of the map
     */
    public Point getMapUpperLeft();
    
    /**
     * Get the size of the game map.
     * @return the size of the map
     */
    public Dimension getMapSize();
    
    /**
     * Receive the Image representing the current game map.
     * @return the current game map
     */
    public Image getMap();
    
    /**
     * Send start game message to the server.
     */
    public void startGame();
    
    /**
     * Trigger the specified action in the piece with the specified handle.
     *
     * @param action The action that should be triggered.
     * @return the action id server side.
     */
    public long doAction(int handle, Action action);
    
    /**
     * Abort a started action.
     *
     * @param actionId the action that should be aborted
     */
    public void abortAction(long actionId);
}
