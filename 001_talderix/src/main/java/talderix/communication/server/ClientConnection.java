package talderix.communication.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The socket of a client that has started the game, with its role and id. The output is
 * buffered, so a sender flushes after each message.
 */
public class ClientConnection
{
    private String role;
    private int id;
    private DataInputStream in;
    private DataOutputStream out;

    public ClientConnection(Socket s, String role, int id) throws IOException
    {
        this.role = role;
        this.id = id;
        in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
    }

    public String getRole()
    {
        return role;
    }

    public int getId()
    {
        return id;
    }

    public DataInputStream getDataInputStream()
    {
        return in;
    }

    public DataOutputStream getDataOutputStream()
    {
        return out;
    }
}
