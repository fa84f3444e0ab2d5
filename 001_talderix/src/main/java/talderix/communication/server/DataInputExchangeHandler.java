package talderix.communication.server;

import talderix.server.core.Server;

/**
 * DataInputExchangeHandler has the prime responsibility of receiving
 * and decoding the messages sent from the client to the given server.
 * It is derived from Runnable and is used in a thread of its own. It
 * uses the Server interface object to be able to call the
 * appropriate functions on the server in a dynamic way.
 */

public class DataInputExchangeHandler implements Runnable
{
    // All communication is done with the client passed to the
    // constructor
    private ClientConnection connection;

    // All actions will be executed on this server
    private Server server;

    private ClientConnectionHandler i_am_working_for;

    /**
     * Set by kill(). run() checks it before reading each message type.
     */
    private boolean disconnect;
    private DataOutputExchangeHandler DEHOutput;

    /**
     * The constructor of the class. Saves the references and defaults
     * the killswitch
     *
     * @param c Reference to the ClientConnection that this
     * DataInputExchangeHandler reciever the messages from
     *
     * @param s Reference to the server that will have its functions
     * called according to the messages
     *
     * @param handler Reference to the ClientConnectionHandler that is
     * notified when the connection is lost
     *
     * @param d The output data exchange handler whose ping object is
     * notified when a ping reply arrives
     */
    public DataInputExchangeHandler(ClientConnection c, Server s,
				    ClientConnectionHandler handler,
				    DataOutputExchangeHandler d)
    {
	connection = c;
	server = s;
	i_am_working_for = handler;
	disconnect = false;
	DEHOutput = d;
    }

    /**
     * Called by the receiveMessage-function and will run the
     * actionOnVoid-method on the server after the message have
     * been received and decoded
     *
     * @throws Exception Required to abort the loop in the run() method
     * in case of error
     */
    public void getActionOnVoid() throws Exception
    {
	// The field order must match the client's writes: timestamp long, actor int, UTF message.
	// Reading in another order desynchronises the stream for every later message.
	try
	{
	    // Get the timestamp
	    long currentTime = connection.getDataInputStream().readLong();

	    int id = connection.getDataInputStream().readInt();
            String message = connection.getDataInputStream().readUTF();

            server.actionOnVoid(connection.getRole(), currentTime, id, message);
	}
	catch (Exception e)
	{
	    throw e;
	}
    }

    /**
     * Called by the receiveMessage-function and will run the
     * actionOnUnit-method on the server after the message have
     * been received and decoded
     *
     * @throws Exception Required to abort the loop in the run() method
     * in case of error
     */
    public void getActionOnUnit() throws Exception
    {
	// Payload order: timestamp long, actor int, UTF action, target unit int.
	try
	{
	    // Get the timestamp
	    long currentTime = connection.getDataInputStream().readLong();

	    // Get the unitid
	    int id = connection.getDataInputStream().readInt();
	    // Get the action string
	    String actionStr = connection.getDataInputStream().readUTF();
	    // And the unit id of the unit the action is directed towards
	    int unitId = connection.getDataInputStream().readInt();

	    server.actionOnUnit(connection.getRole(), currentTime, id, actionStr, unitId);
	}
	catch (Exception e)
	{
	    throw e;
	}
    }

    /**
     * Called by the receiveMessage-function and will run the
     * actionOnPosition-method on the server after the message
     * have been received and decoded
     *
     * @throws Exception Required to abort the loop in the run() method
     * in case of error
     */
    public void getActionOnPosition() throws Exception
    {
	// Payload order: timestamp long, actor int, UTF action, then x and y as doubles.
	try
	{
	    // Get the timestamp
	    long currentTime = connection.getDataInputStream().readLong();

	    // Get the unitid that attains the action
	    int id = connection.getDataInputStream().readInt();
	    // The action string
	    String actionStr = connection.getDataInputStream().readUTF();
	    // Finally read the position of the action
	    double x = connection.getDataInputStream().readDouble();
	    double y = connection.getDataInputStream().readDouble();

	    server.actionOnPosition(connection.getRole(), currentTime, id, actionStr, x,y);
	}
	catch (Exception e)
	{
	    throw e;
	}
    }

    /**
     * Calls the abortAction-method on the server
     *
     * @throws Exception Required to abort the loop in the run() method
     * in case of error
     */
    public void getAbortAction() throws Exception
    {
	// This message carries only a timestamp after its type.
	long currentTime = connection.getDataInputStream().readLong();

	server.abortAction(connection.getRole(), currentTime);
    }

    public void run()
    {
	while(!disconnect)
	{
	    try{
		// Every message starts with an int type, and its payload follows directly.
		receiveMessage(connection.getDataInputStream().readInt());
	    }
	    catch (Exception e)
	    {
		// A failed type read, such as end of stream on a closed socket, reports the lost
		// connection once and ends the thread.
		i_am_working_for.connectionLost(connection.getRole(), connection.getId());
		return;
	    }
	    Thread.yield();
	}
    }

    /**
     * A client has just issued a disconnect; it is handled as a lost
     * connection
     */
    public void abortGame()
    {
	// connectionLost() kills this handler, so run() stops after this message.
	i_am_working_for.connectionLost(connection.getRole(), connection.getId());
    }

    /**
     * Simple set-method that sets the killswitch to true
     */
    public void kill()
    {
	disconnect = true;
    }

    // Asks the server to start the game for this client's role
    private void getStartGame() throws Exception
    {
	server.startGame(connection.getRole());
    }

    /**
     * Looks at the message type read at the beginning of every message
     * sent by the client to the server and calls the right method
     * according to it
     *
     * @param messagetype The value that determines what type of
     * message that has been sent by the client
     */
    private void receiveMessage(int messagetype)
    {
	try
	{
	    // Codes are 0 action on void, 1 on unit, 2 on position, 5 disconnect, 6 abort action, 8
	    // start game, 24 ping reply. Unknown codes read no payload, so the next int read is taken
	    // as the following message type.
	    switch(messagetype)
	    {
		case 0:
		getActionOnVoid();
		break;

		case 1:
		getActionOnUnit();
		break;

		case 2:
		getActionOnPosition();
		break;

		case 5:
		abortGame();
		break;

		case 6:
		getAbortAction();
		break;

		case 8:
		getStartGame();
		break;

        case 24:
        acknowledgePingReply();
        break;

		default:
	    }
	}
	catch (Exception e)
	{
	    // Payload errors are reported here instead of being rethrown. connectionLost() sets
	    // disconnect, so run() exits after this returns.
	    i_am_working_for.connectionLost(connection.getRole(), connection.getId());
	}
    }

    /**
     * Called when a ping reply is received from the client
     */
    private void acknowledgePingReply() throws Exception
    {
        // Simply ping the object that the output data exchange handler
        // is waiting on
        synchronized(DEHOutput.pingSyncObject)
        {
            // Wakes every thread waiting on the ping object. notifyAll() needs its monitor held,
            // hence the synchronized block.
            DEHOutput.pingSyncObject.notifyAll();    
        }
    }
}
