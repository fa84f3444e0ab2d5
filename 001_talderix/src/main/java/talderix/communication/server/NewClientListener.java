/*
 * Accepts clients on one ServerSocket and takes each through a setup exchange before the game
 * starts. Clients are handled one at a time, because the streams live in fields that each accept()
 * replaces. run() reads int commands and answers them with the map size, the map with unit icons,
 * the free roles, or a reply to a role request. Code 8 with an accepted role hands the socket to
 * ClientAmbassador as a ClientConnection, while 8 without a role, or 14, closes the socket. The
 * loop then accepts the next client.
 */
package talderix.communication.server;

import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;

class NewClientListener implements Runnable 
{
	private DataInputStream data_in;
	private DataOutputStream data_out;
	private ClientAmbassador started_by;
	private ServerSocket server;
	
	public NewClientListener(ClientAmbassador started_by, int port) throws IOException 
	{
		this.started_by = started_by;
	
		try 
		{
			server = new ServerSocket(port);
		} 
		catch (IOException e) 
		{
			System.out.println("NewClientListener(): Could not create ServerSocket");
			// Rethrown so the creator learns that the port could not be bound.
			throw e;
		}
	}
	
	
	public void run() 
	{
		while(true) 
		{
			// Reset for each client, so a role accepted earlier never carries over.
			String my_role = null;
			Socket s = null;
			
			try 
			{
				s = accept();
				
				// Now, read messages and send replies, until the client
				// starts the game or leaves.
				
				boolean no_game_yet = true;
				while(no_game_yet)
				{
					// Codes not listed here are ignored, and the next int is read.
					switch(data_in.readInt()) 
					{
						case 3: 
							sendMapSize();
							break;
	
						case 4:
							sendMap();
							break;
	
						case 12:
							sendAvailableRoles(s);
							break;	
								
						case 13:
							// The role name follows the code as a UTF string. my_role is set only
							// if the ambassador accepts the role, and a later 13 may replace it.
							String requested_role = data_in.readUTF();
							if(connectToKrigsspel(s, requested_role))
								my_role = requested_role;
							break;
							
						case 8:
							// Sending 8 without an accepted role ends the exchange without
							// starting a game, and closes the socket.
							if(my_role != null)
								startGame(s,my_role);
							else
								s.close();
							no_game_yet = false;
						break;

						case 14:
							s.close();
							no_game_yet = false;
						break;
					}
				}
			} 
			catch (Exception e) 
			{
				// The client left or failed during setup, so its socket is closed.
				try { s.close(); } catch (Exception e2) { }
			}
		}
	}
	
	
	public Socket accept() 
	{
		try 
		{
			Socket s = server.accept();
			data_in = new DataInputStream(s.getInputStream());
			data_out = new DataOutputStream(s.getOutputStream());
			return s;
		} 
		catch (Exception e) 
		{
			return null;
		}
	}
	
	
	public void sendMapSize() throws Exception 
	{
		try 
		{
			Dimension size = started_by.getMapSize();
			data_out.writeInt(size.width);
			data_out.writeInt(size.height);
			data_out.flush();
		} 
		catch (Exception e) { throw e; }
	}
	
	
	/**
	 * The map bytes go out with no length prefix. They are followed by the icon count and then,
	 * for each unit type, its name, byte length and icon bytes.
	 */
	public void sendMap() throws Exception 
	{
		try 
		{
			byte[] map = started_by.getMap();
			data_out.write(map);
			
			Map icons = started_by.getUnitTypeIcons();
			Iterator iter = icons.keySet().iterator();
			data_out.writeInt(icons.size());
	
			while (iter.hasNext()) 
			{
				String unit_type = (String) iter.next();
				byte[] icon = (byte[]) icons.get(unit_type);
				data_out.writeUTF(unit_type);
				data_out.writeInt(icon.length);
				data_out.write(icon);
			}
	
			data_out.flush();
		} 
		catch (Exception e) { throw e; }
	}


	private void sendAvailableRoles(Socket s) throws Exception
	{	
		data_out.writeUTF(started_by.rolesLeft());
		data_out.flush();
	}
	
	
	private boolean connectToKrigsspel(Socket s, String role)
	{
		try
		{
			if(!started_by.acceptRole(role))
			{
				// A rejected role is answered with false, and the client may ask again with
				// another 13.
				data_out.writeBoolean(false);
				data_out.flush();
				return false;
			}
			else
			{
				data_out.writeBoolean(true);
				return true;
			}
		}
		catch(IOException e)
		{
			return false;
		}
	}
	
	
	private void startGame(Socket s, String role)
	{
		try
		{
			int id = started_by.getAvailableId(role);
			ClientConnection cc = new ClientConnection(s,role,id);
			started_by.addClient(cc);
		
		}
		catch(Exception e)
		{
		}	
	}
}
