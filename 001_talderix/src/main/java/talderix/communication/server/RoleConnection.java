/*
 * Groups the client handlers for one role: add wraps a new connection in a ClientConnectionHandler
 * and starts its threads, remove drops a handler, and sendMessage passes one message to every
 * handler in the list.
 */
package talderix.communication.server;

import talderix.communication.messages.ServerMessage;
import talderix.server.core.Server;

import java.util.Vector;

public class RoleConnection
{
	private Vector clients;
	private String role_name;

	private Server server;
	
	public RoleConnection(String name,Server server)
	{
		clients= new Vector();
		role_name = new String(name);
		this.server=server;
	}

	public int getNumberOfClients()
	{
		return clients.size();
	}

	public int getAvailableId()
	{
		// Ids run from 0 to 999: ids in use are marked, then the lowest free id is returned. With
		// 0, 1 and 3 taken it returns 2, and it returns -1 when all 1000 are taken.
		boolean a_id[] = new boolean[1000];
		
		for(int i=0; i<1000; i++)
			a_id[i] = true;

		for(int i=0; i < clients.size(); i++)
		{
			a_id[((ClientConnectionHandler)clients.get(i)).getClientConnection().getId()] = false;
		}

		for(int i=0; i < 1000; i++)
		{
			if(a_id[i])
			{
				return i;
			}
		}

		return -1;
	}

	public void add(ClientConnection cc)
	{
		// make a clientconnectionhandler for this clientconnection
		// this CCH will also do the threading

		// store the clientconnectionhandler in the list
		ClientConnectionHandler cch = new ClientConnectionHandler(cc,server,this);
		clients.add(cch);

		// start the CCH-threads
		cch.startThreads();
	}

	// called when the client has disconnected
	public void remove(ClientConnectionHandler cch)
	{
		clients.remove(cch);
	}
	
	public String whoIsConnected(){
		String ret = "";
		for(int i = 0; i < clients.size(); i++){
			ClientConnection cc = ((ClientConnectionHandler)clients.get(i)).getClientConnection();
			// Each entry is the role, the id and a space, so two clients of role A give "A0 A1 "
			// with a trailing space.
			ret += cc.getRole() + Integer.toString(cc.getId()) + " ";
		}
		return ret;
	}

	public void sendMessage(ServerMessage msg)
	{
		for(int i = 0; i < clients.size(); i++)
		{
			((ClientConnectionHandler)clients.get(i)).sendMessage(msg);
		}
	}
}
