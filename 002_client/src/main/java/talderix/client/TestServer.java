package talderix.client;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Test interface which does quite a lot. Is used to test the client against.
 */
public class TestServer implements Server {
    /**
     * id number of the last action that was started.
     */
    long actionId = 0;
    /**
     * @clientCardinality 1
     * @link aggregationByValue
     * @supplierCardinality 1
     */
    Client client;
    /**
     * Handles are 0 to 99 and index positions and shouldRest. Any other handle passed to doAction
     * throws ArrayIndexOutOfBoundsException.
     */
    final int numOfPieces = 100;
    Position[] positions = new Position[numOfPieces];
    boolean[] shouldRest = new boolean[numOfPieces];
    Hashtable stateMap;
    TestThread serverThread;
    
    /**
     * The height matches the 800 rows the test thread darkens on each tick.
     */
    Dimension size = new Dimension(2000, 800);
    Image map;
    
    public TestServer(Client client) {
        this.client = client;
        // The client must also be a Game, since MediaTracker needs it as its component.
        Game game = (Game)client;
        // Load map.
        ClassLoader cl = ClassLoader.getSystemClassLoader();
        map = Toolkit.getDefaultToolkit().createImage
            (cl.getResource("talderix/client/icons/map.gif"));
        MediaTracker mediaTracker = new MediaTracker(game);
        mediaTracker.addImage(map, 0);
        try {
            // Blocks until the map has loaded or failed. An interruption is ignored.
            mediaTracker.waitForAll();
        }
        catch(Exception ignored) { }
        
        // Load symbols.
        Symbols.addPieceSymbol
            ("1", new ImageIcon(cl.getResource("talderix/client/icons/type1.gif")).getImage());
        Symbols.addPieceSymbol
            ("2", new ImageIcon(cl.getResource("talderix/client/icons/type2.gif")).getImage());
        Symbols.addPieceSymbol
            ("3", new ImageIcon(cl.getResource("talderix/client/icons/type3.gif")).getImage());
    }
    
    /**
     * Get a list of roles from the server.
     *
     * @return a tokenizer with all available roles (comma separated)
     */
    public StringTokenizer getAvailableRoles() {
        return new StringTokenizer
            ( "Red team leader,Red team commander,Red observer,"
            + "Green team,Green observer,The eye of God", ",");
    }
    
    /**
     * Get the current top left corner of the game map.
     *
     * @return the pixel coordinates of the map's upper left corner
     */
    public Point getMapUpperLeft() {
        return new Point(0, 0);
    }
    
    /**
     * Get the size of the game map.
     *
     * @return the size of the map
     */
    public Dimension getMapSize() {
        return size;
    }
    
    /**
     * Gets the currently loaded map as an <code>Image</code>.
     *
     * @return the loaded map
     */
    public Image getMap() {
        client.mapLoadingProgressUpdate(1);
        return map;
    }

    /**
     * Pretend to connect to the server.
     *
     * @param host the host part of the server address
     * @param port the port part of the server address
     * @return always true
     */
    public boolean connect(String host, int port) {
        return true;
    }
    
    /**
     * Disconnect from the game server.
     *
     */
    public void disconnect() {
        // Does nothing if startGame has not run.
        if(serverThread != null) {
            serverThread.safeStop();
        }
    }
    
    /**
     * Declare that this agent is entering the game as the given role.
     *
     * @param role the role this client will play
     *
     * @return always true
     */
    public boolean joinAsRole(String role) {
        return true;
    }
    
    /**
     * Send start game message to the server. Adds the test pieces to the
     * client and starts the test thread.
     */
    public void startGame() {
        // Define actions that the piece should be able to do.
        Vector actions = new Vector();
        actions.add(new Action("testpos", "Test action Position",
                               Action.POSITION, false));
        actions.add(new Action("testpiece", "Test action Piece",
                               Action.PIECE, false));
        actions.add(new Action("rest", "Rest", Action.VOID, true));
        actions.add(new Action("moveagain", "Move again", Action.VOID, true));
        
        // Define properties for the piece.
        for(int i = 0; i < numOfPieces; i++) {
            Vector properties = new Vector();
            // Values range from 0 to 100 percent.
            properties.add(new Property("Health", "" + (int)Math.rint(Math.random() * 100) + "%"));
            properties.add(new Property("Fuel", "" + (int)Math.rint(Math.random() * 100) + "%"));
            
            // x starts at 0 and y falls in [50, 750), inside the 800-pixel height.
            positions[i] = new Position(0.0, (Math.random() * 700.0) + 50.0);
            
            // A piece.
            client.addPiece(i, "Piece " + i, positions[i],
                            actions.elements(), properties.elements(),
                            "" + (int)Math.ceil(Math.random() * 3));
            shouldRest[i] = false;
        }
        
        // Test thread.
        serverThread = new TestThread(this);
        // Started only after every position is set, so the thread never sees a null position.
        serverThread.start();
    }
    
    /**
     * Trigger the specified action in the piece with the specified handle.
     *
     * @param action The action that should be triggered.
     * @return the action id server side.
     */
    public long doAction(int handle, Action action) {
        
        // Ids grow by one per call, so the first call returns 1.
        actionId++;
        if(action.getType().equals("rest")) {
            shouldRest[handle] = true;
        }
        else if(action.getType().equals("moveagain")) {
            shouldRest[handle] = false;
        }
        else if(action.getType().equals("testpos")) {
            // The parameter's class depends on the action type. A mismatch throws
            // ClassCastException.
            Position p = (Position)action.getParameter();
            System.out.println("Action on position " + p.x + "," + p.y);
        }
        else if(action.getType().equals("testpiece")) {
            Piece p = (Piece)action.getParameter();
            System.out.println("Action on piece " + p.getHandle() + " named " + p.getName());
        }
        
        // Replied later on the Swing thread, so the client has recorded the returned id by then.
        final long replyId = actionId;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                client.actionReply(replyId, true, "");
            }
        });
        return actionId;
    }
    
    /**
     * Abort a started action. Does nothing.
     *
     * @param actionId the action that should be aborted
     */
    public void abortAction(long actionId) {
        
    }

    /**
     * Runs the client against this test server.
     */
    public static void main(String[] args) {
        Game game = new Game("TALDERIX");
        game.server = new TestServer(game);
        game.setVisible(true);
        game.connectToGame();
    }

    public static class TestThread extends Thread {
	volatile boolean run;
        /**
         * @link aggregation
         */
        private final TestServer testServer;

	public TestThread(TestServer parent) {
	    testServer = parent;
	    run = true;
	}

	public void safeStop() {
	    run = false;
	}

	public void run() {
	    Point right = new Point(-1, 0);
	    while(run) {
		try {
		    // 1000 / 24 is integer division, so each tick sleeps 41 ms, about 24 ticks per second.
		    sleep(1000 / 24);
		}
		catch(Exception ignored) { }
		// Checks again after sleeping, so a stop requested during the sleep takes effect before
		// another tick.
		if(!run) return;
		// Darken the next column of the map, marking it as no
		// longer visible.
		for(int y = 0; y < 800; y++) {
		    // right.x starts at -1, so the first tick darkens column 0. One column per tick
		    // reaches the 2000-pixel width after 2000 ticks, about 82 s.
		    Point toLeft = new Point(right.x + 1, right.y + y);
		    testServer.client.invisibilizeMapPoint(toLeft);
		}
		right.translate(1, 0);
		// Let pieces wander to the right while drifting randomly
		// up and down.
		for(int i = 0; i < testServer.numOfPieces; i++) {
		    // Resting pieces neither move nor send updates.
		    if(!testServer.shouldRest[i]) {
			// Each tick moves x by 0 to 4 and y by -1 to 1. Positions are not bounded to the map.
			testServer.positions[i].translate
			    (Math.random() * 4.0, Math.random() * 2.0 - 1);
			testServer.client.updatePiece
			    (i, testServer.positions[i]);
		    }
		}
	    }
	}
    }
    
}
