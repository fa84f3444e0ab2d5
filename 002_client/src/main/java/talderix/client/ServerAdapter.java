package talderix.client;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.util.StringTokenizer;

/**
 * An adapter that implements the Server interface with methods that do
 * nothing.
 */
public class ServerAdapter implements Server {
    /**
     * Get a list of roles from the server.
     * @return null
     */
    public StringTokenizer getAvailableRoles() {
        // Callers must handle a null tokenizer.
        return null;
    }
    
    /**
     * Receive the Image representing the current game map.
     * @return null
     */
    public Image getMap() {
        // No map image is available, so callers get null.
        return null;
    }

    /**
     * Get the current top left corner of the game map.
     * @return the origin
     */
    public Point getMapUpperLeft() {
        return new Point(0, 0);
    }
    
    /**
     * Get the size of the game map.
     * @return a 1 by 1 size
     */
    public Dimension getMapSize() {
        // A 1 by 1 size stays usable for a BufferedImage, which rejects zero dimensions.
        return new Dimension(1, 1);
    }
    
    /**
     * Connect to the server.
     *
     * @param host the host part of the server address
     * @param port the port part of the server address
     * @return false
     */
    public boolean connect(String host, int port) {
        // Always false, so callers see every connection attempt fail.
        return false;
    }
    
    /**
     * Disconnect from the game server.
     */
    public void disconnect() {
        /* No-op. */
    }
    
    /**
     * Declare that this agent is entering the game as the given role.
     *
     * @param role the role this client will play
     * @return false
     */
    public boolean joinAsRole(String role) {
        return false;
    }
    
    /**
     * Send start game message to the server.
     */
    public void startGame() {
        /* No-op. */
    }
    
    /**
     * Trigger the specified action in the piece with the specified handle.
     *
     * @param action The action that should be triggered.
     * @return 0
     */
    public long doAction(int handle, Action action) {
        // Returns 0 because no action is started.
        return 0;
    }

    /**
     * Abort a started action.
     *
     * @param actionId the action that should be aborted
     */
    public void abortAction(long actionId) {
        /* No-op. */
    }
    
}
