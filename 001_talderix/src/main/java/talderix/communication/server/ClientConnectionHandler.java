package talderix.communication.server;

import talderix.communication.messages.MessageQueue;
import talderix.communication.messages.ServerMessage;
import talderix.server.core.Server;

/**
 * ClientConnectionHandler is responsible for a being in-between the
 * server and the data exchange handlers. Its prime responsibility is
 * to give the server object access to proxies that it can interact
 * with on the server's side of the client communication. The actual
 * data output and input parts run in separate threads to decouple the
 * execution of the separate parts. The messages received from the
 * server are passed directly on to the sendMessage() method in the
 * output data exchange handler. The messages that are send to the
 * server are handled by the input data exchange handler. They are
 * decoded and a call is then made from that class to execute the
 * right types of functions on the server.
 */

public class ClientConnectionHandler
{
    // The client connection is provided for the DEHs
    private ClientConnection    connection;

    // They need a reference to the role connection to be able to remove
    // them in case the connection dies.
    private RoleConnection      roleconnection;

    // The server should send its Message's via this DEH
    private DataOutputExchangeHandler DEHOutput;

    // And to be able to call the server correctly the input DEH
    // needs a reference as well
    private DataInputExchangeHandler  DEHInput;

    // The two runnables are run in different threads
    private Thread              outputThread;
    private Thread              inputThread;

    /**
     * @param c the ClientConnection of the client that this
     * ClientConnectionHandler is handling
     *
     * @param srv A reference to the server is needed for the DEHs to
     * make server requests
     *
     * @param role The role connection that the client is connected to.
     * This handler removes itself from it when the connection is lost
     */
    public ClientConnectionHandler(ClientConnection c, Server srv, RoleConnection role)
    {
        connection = c;
        roleconnection = role;
        // The output handler is built first because the input handler needs it to wake the ping
        // wait when a reply arrives.
        DEHOutput = new DataOutputExchangeHandler(new MessageQueue(), c, srv, this);
        outputThread = new Thread(DEHOutput);
        DEHInput = new DataInputExchangeHandler(c, srv, this, DEHOutput);
        inputThread = new Thread(DEHInput);
    }

    /**
     * @return The ClientConnection that this ClientConnectionHandler
     * was made with
     */
    public ClientConnection getClientConnection()
    {
        return connection;
    }

    /**
     * Starts the DEHs that are used to transfer messages between the
     * server and the client
     */
    public void startThreads()
    {
        // Call only once. Starting a Thread a second time throws IllegalThreadStateException.
        inputThread.start();
        outputThread.start();
    }

    /**
     * @param msg The Message to be added to the list of messages that
     * will be sent to the client
     */
    public void sendMessage(ServerMessage msg)
    {
        // Only queues the message. The output thread writes it, so this call does not wait on the
        // network.
        DEHOutput.addMessageToQueue(msg);
    }

    /**
     * Passes on the notice to the roleConnection (since it is
     * responsible for administrating which clients connect and
     * disconnect to an role) and notifies the DEHs to shut down
     */
    public void connectionLost(String role, int id)
    {
        // Removing the handler first keeps further role messages from being queued here. The role
        // and id arguments are not used.
        roleconnection.remove(this);
        // kill() only sets a flag. The input loop ends after its current step returns.
        DEHInput.kill();
        DEHOutput.kill();
    }
}
