/*
 * Runs as a per-client sender thread: addMessageToQueue puts a message on the shared MessageQueue
 * and wakes run(), and run() takes one message at a time and hands it to sendMessage. sendMessage
 * picks a writer by the message's runtime class. Each writer puts a fixed int code and then the
 * message's fields on the connection's DataOutputStream, and the stream is flushed after every
 * message. Any exception while waiting or writing reports the connection as lost to the owning
 * ClientConnectionHandler and ends the loop.
 */
package talderix.communication.server;

import talderix.communication.messages.ActionBlockedMessage;
import talderix.communication.messages.ActionCompletedMessage;
import talderix.communication.messages.ActionFailedMessage;
import talderix.communication.messages.MapPointInvisibleMessage;
import talderix.communication.messages.MapPointsInvisibleMessage;
import talderix.communication.messages.MapUpdateMessage;
import talderix.communication.messages.MapUpdatesMessage;
import talderix.communication.messages.MessageQueue;
import talderix.communication.messages.UnitDeletedMessage;
import talderix.communication.messages.UnitDestroyedMessage;
import talderix.communication.messages.UnitMessageMessage;
import talderix.communication.messages.UnitPositionUpdateMessage;
import talderix.communication.messages.UnitPropertyChangedMessage;
import talderix.communication.messages.UnitVisibleMessage;
import talderix.server.core.ActionDefinition;
import talderix.server.core.Server;

import java.util.Set;

/**
 * This class is responsible for managing the sending of
 * data (messages) to the client in question. For every
 * message that arrives, it looks at what kind of message
 * that is received and sends accordingly.
 * Messages are added to the queue through addMessageToQueue().
 * As soon as this object finds that the queue isn't empty,
 * it sends the messages that are received one by one.
 */
public class DataOutputExchangeHandler implements Runnable
{
	/**
	 * ping() waits on this object's monitor after writing its code, so it returns only when
	 * something calls notify on this object. new Boolean gives a distinct instance, so this
	 * monitor is not shared with Boolean.TRUE.
	 */
	public Boolean pingSyncObject;
	
	/**
	 * The queue is passed in by the constructor's caller. Its own monitor guards add and get, and
	 * its notifyAll is what wakes run() from wait().
	 */
	private MessageQueue messages_to_send;

	private ClientConnection connection;
	private Server server;
	private ClientConnectionHandler i_am_working_for;

	/**
	 * Set by kill() and tested only at the top of each run() loop pass, so a thread blocked in
	 * wait() on an empty queue stays there until a message is added.
	 */
	private boolean disconnect;
	
	public DataOutputExchangeHandler(MessageQueue messages_to_send, ClientConnection connection, Server server, ClientConnectionHandler i_am_working_for)
	{
		this.messages_to_send = messages_to_send;

		this.connection = connection;
		this.server = server;
		this.i_am_working_for = i_am_working_for;
		disconnect = false;
		pingSyncObject = new Boolean(true);
	}



	/**
	 * Adds and notifies under the queue's monitor, so run() cannot test isEmpty and start waiting
	 * between the add and the notify.
	 */
	public void addMessageToQueue(Object message)
	{
		synchronized(messages_to_send)
		{
			messages_to_send.add(message);
			messages_to_send.notifyAll();
		}
	}

	public void run()
	{
		while(!disconnect)
		{
			try
			{
				Object obj = null;
				
				synchronized (messages_to_send)
				{
					// If the queue is empty, waits for the notifyAll from addMessageToQueue; get()
					// may still return null, which is skipped below.
					if(messages_to_send.isEmpty())
					{
						messages_to_send.wait();
					}
						obj = messages_to_send.get();
				}
				
				// Writing outside the lock lets producers keep adding while the socket write is in
				// progress.
				if(obj != null)
				{
					sendMessage(obj);
				}	
				
				Thread.yield();
			}
			catch(Exception e)
			{	
				// Any exception lands here, such as a failed write or an interrupted wait; the
				// handler is told the connection is gone and this thread ends.
				i_am_working_for.connectionLost(connection.getRole(),connection.getId());
				break;
			}
		}
		
	}

	/**
	 * Reports the loss the same way run() does on an error, but does not itself set disconnect.
	 */
	public void abortGame(){
		i_am_working_for.connectionLost(connection.getRole(),connection.getId());
	}
	
	
	public void kill()
	{
		disconnect = true;
	}
	/**
	 * A message that matches none of the listed classes writes nothing, but the stream is still
	 * flushed.
	 */
	private void sendMessage(Object obj) throws Exception{
	
		if(obj instanceof UnitPositionUpdateMessage)
		{ sendUnitPositionUpdate((UnitPositionUpdateMessage) obj);
		}
		else if(obj instanceof UnitPropertyChangedMessage)
		{
			sendUnitPropertiesUpdate((UnitPropertyChangedMessage) obj);
		}
		else if(obj instanceof UnitVisibleMessage){
			sendUnitVisible((UnitVisibleMessage) obj);
		}
		else if(obj instanceof UnitMessageMessage){
			sendUnitMessage((UnitMessageMessage) obj);
		}
		else if(obj instanceof UnitDeletedMessage){
			sendUnitDeleted((UnitDeletedMessage) obj);
		}
		else if(obj instanceof UnitDestroyedMessage){
			sendUnitDestroyed((UnitDestroyedMessage) obj);
		}
		else if(obj instanceof ActionBlockedMessage){
			sendActionBlocked((ActionBlockedMessage) obj);
		}
		else if(obj instanceof MapUpdateMessage){
			sendMapUpdate((MapUpdateMessage) obj);
		}
		else if(obj instanceof MapUpdatesMessage){
			sendMapUpdates((MapUpdatesMessage) obj);
		}
		else if(obj instanceof MapPointInvisibleMessage){
			sendMapPointInvisible((MapPointInvisibleMessage) obj);
		}
		else if(obj instanceof MapPointsInvisibleMessage){
			sendMapPointsInvisible((MapPointsInvisibleMessage) obj);
		}
		else if(obj instanceof ActionCompletedMessage){
			sendActionCompleted((ActionCompletedMessage) obj);
		}
		else if(obj instanceof ActionFailedMessage){
			sendActionFailed((ActionFailedMessage) obj);
		}
		// Flushing after each message pushes it to the client at once, rather than leaving it
		// buffered until later messages arrive.
		connection.getDataOutputStream().flush();	
	}
	
	/**
	 * Writes 24 bytes: code 9 (4), handle (4), then x and y as doubles (8 each).
	 */
	private void sendUnitPositionUpdate(UnitPositionUpdateMessage msg) throws Exception
	{
		connection.getDataOutputStream().writeInt(9);
		
		connection.getDataOutputStream().writeInt(msg.getUnitHandle());
		
    	connection.getDataOutputStream().writeDouble(msg.getX());
    	connection.getDataOutputStream().writeDouble(msg.getY());
    	
	}

	/**
	 * writeUTF sends each string as a 2-byte length followed by modified UTF-8. It throws if the
	 * string is null or encodes to more than 65535 bytes, and run() treats that as a lost
	 * connection.
	 */
	private void sendUnitPropertiesUpdate(UnitPropertyChangedMessage msg) throws Exception
	{
		
		connection.getDataOutputStream().writeInt(11);
		
		connection.getDataOutputStream().writeInt(msg.handle);
	
		connection.getDataOutputStream().writeUTF(msg.key);
		connection.getDataOutputStream().writeUTF(msg.newValue);
		
	}
	/**
	 * Layout is code 15, handle, name, type, x, y, then an action count followed by each action's
	 * name, description, argument code and instant flag, then a property count followed by
	 * key/value strings. For one action and two properties the client reads 15, h, name, type, x,
	 * y, 1, four action fields, 2, k1, v1, k2, v2.
	 */
	private void sendUnitVisible(UnitVisibleMessage msg) throws Exception
	{
	
		connection.getDataOutputStream().writeInt(15);
	
		connection.getDataOutputStream().writeInt(msg.handle);
		
		// send name
		if(msg.name == null)
			connection.getDataOutputStream().writeUTF(new String());
		else
			connection.getDataOutputStream().writeUTF(msg.name);
		
		// send type
		connection.getDataOutputStream().writeUTF(msg.type);

		//send x,y
		
		connection.getDataOutputStream().writeDouble(msg.x);
		connection.getDataOutputStream().writeDouble(msg.y);
		
		//send unblockedactions
		if(msg.unblockedActions != null){
			
			// A null set is sent as count 0, so the client sees it exactly as an empty set; the
			// count must match the number of entries that follow.
			connection.getDataOutputStream().writeInt(msg.unblockedActions.size());
			for(ActionDefinition def : (Set<ActionDefinition>) msg.unblockedActions){
				connection.getDataOutputStream().writeUTF(def.name);
				
				connection.getDataOutputStream().writeUTF(def.description);
				
				// argument type code: 2 = unit, 1 = point, 0 = void
				if(def.argumentType.equals("UNIT")) 
					connection.getDataOutputStream().writeInt(2);
				else if(def.argumentType.equals("POINT")) 
					connection.getDataOutputStream().writeInt(1);
				else if(def.argumentType.equals("VOID")) 
					connection.getDataOutputStream().writeInt(0);
				else if(def.argumentType.equals("INSTANT_UNIT")) 
					connection.getDataOutputStream().writeInt(2);
				else if(def.argumentType.equals("INSTANT_POINT")) 
					connection.getDataOutputStream().writeInt(1);
				else if(def.argumentType.equals("INSTANT_VOID")) 
					connection.getDataOutputStream().writeInt(0);
				// Here the instant flag comes from def.isInstantaneous, whereas sendActionBlocked
				// derives it from the INSTANT_ prefix of argumentType.
				connection.getDataOutputStream().writeBoolean(def.isInstantaneous);
			}
		}
		else connection.getDataOutputStream().writeInt(0);

		//send properties
		if(msg.properties != null){
			
			// Uses the same count-then-entries rule as the actions; values go through toString(),
			// so the client always receives strings.
			connection.getDataOutputStream().writeInt(msg.properties.keySet().size());
			for(String key : (Set<String>) msg.properties.keySet()){
				connection.getDataOutputStream().writeUTF(key);
				connection.getDataOutputStream().writeUTF(msg.properties.get(key).toString());
			}
		}
		else connection.getDataOutputStream().writeInt(0);
	}
	private void sendUnitDeleted(UnitDeletedMessage msg) throws Exception
	{
		connection.getDataOutputStream().writeInt(16);
	
		connection.getDataOutputStream().writeInt(msg.handle);
	}
	
	private void sendUnitMessage(UnitMessageMessage msg) throws Exception
	{
		connection.getDataOutputStream().writeInt(26);
	
		connection.getDataOutputStream().writeInt(msg.handle);
			
		connection.getDataOutputStream().writeUTF(msg.message);
	}
	private void sendUnitDestroyed(UnitDestroyedMessage msg) throws Exception
	{
		connection.getDataOutputStream().writeInt(25);
	
		connection.getDataOutputStream().writeInt(msg.handle);
	}
	
	/**
	 * Sends the same action fields as sendUnitVisible, followed by isBlocked. The argument code
	 * comes from the type without its INSTANT_ prefix, and the instant flag from whether that
	 * prefix is present: INSTANT_POINT gives 1 and true, VOID gives 0 and false.
	 */
	private void sendActionBlocked(ActionBlockedMessage msg) throws Exception
	{
		connection.getDataOutputStream().writeInt(17);
	
		connection.getDataOutputStream().writeInt(msg.handle);
		connection.getDataOutputStream().writeUTF(msg.name);
		connection.getDataOutputStream().writeUTF(msg.description);
		if(msg.argumentType.equals("UNIT")) {
			connection.getDataOutputStream().writeInt(2);
			connection.getDataOutputStream().writeBoolean(false);
		}
		else if(msg.argumentType.equals("POINT")) { 
			connection.getDataOutputStream().writeInt(1);
			connection.getDataOutputStream().writeBoolean(false);
		}
		else if(msg.argumentType.equals("VOID")) { 
			connection.getDataOutputStream().writeInt(0);
			connection.getDataOutputStream().writeBoolean(false);
		}
		else if(msg.argumentType.equals("INSTANT_UNIT")) {
			connection.getDataOutputStream().writeInt(2);
			connection.getDataOutputStream().writeBoolean(true);
		}
		else if(msg.argumentType.equals("INSTANT_POINT")) { 
			connection.getDataOutputStream().writeInt(1);
			connection.getDataOutputStream().writeBoolean(true);
		}
		else if(msg.argumentType.equals("INSTANT_VOID")) { 
			connection.getDataOutputStream().writeInt(0);
			connection.getDataOutputStream().writeBoolean(true);
		}
		connection.getDataOutputStream().writeBoolean(msg.isBlocked);
	}
	
	/**
	 * Sends one map point: code 18, x, y, then the colour as the int returned by getRGB().
	 */
	private void sendMapUpdate(MapUpdateMessage msg) throws Exception
	{
		connection.getDataOutputStream().writeInt(18);
	
		connection.getDataOutputStream().writeInt(msg.x);
		connection.getDataOutputStream().writeInt(msg.y);
		connection.getDataOutputStream().writeInt(msg.color.getRGB());
	}
	
	/**
	 * The length prefix tells the client how many raw bytes follow; the bytes go out unchanged,
	 * with no framing per point.
	 */
	private void sendMapUpdates(MapUpdatesMessage msg) throws Exception
	{
		
		connection.getDataOutputStream().writeInt(22);
		
		connection.getDataOutputStream().writeInt(msg.changes.length);

		connection.getDataOutputStream().write(msg.changes,0,msg.changes.length);
	}
	
	private void sendMapPointsInvisible(MapPointsInvisibleMessage msg) throws Exception
	{
		connection.getDataOutputStream().writeInt(23);
		
		connection.getDataOutputStream().writeInt(msg.invisible.length);

		connection.getDataOutputStream().write(msg.invisible);
	}
	private void sendMapPointInvisible(MapPointInvisibleMessage msg) throws Exception
	{
		connection.getDataOutputStream().writeInt(19);
		
		connection.getDataOutputStream().writeInt(msg.x);
		connection.getDataOutputStream().writeInt(msg.y);
	}
	
	/**
	 * Here and in sendActionFailed the handle is written as an 8-byte long, unlike the 4-byte int
	 * handles of the unit messages, so the client must read a long.
	 */
	private void sendActionCompleted(ActionCompletedMessage msg) throws Exception
	{
		connection.getDataOutputStream().writeInt(20);
	
		connection.getDataOutputStream().writeLong(msg.handle);
		connection.getDataOutputStream().writeUTF(msg.message);
	}
	
	private void sendActionFailed(ActionFailedMessage msg) throws Exception
	{
		connection.getDataOutputStream().writeInt(21);
	
		connection.getDataOutputStream().writeLong(msg.handle);
		connection.getDataOutputStream().writeUTF(msg.errorMessage);
	}

	
	/**
	 * Writes code 10 and flushes, then blocks until pingSyncObject is notified. The wait must sit
	 * inside synchronized on that object, or it throws IllegalMonitorStateException.
	 */
	private void ping() throws Exception
	{
		connection.getDataOutputStream().writeInt(10);
		
		connection.getDataOutputStream().flush();
		synchronized(pingSyncObject)
		{
			pingSyncObject.wait();
		}
	}
}
