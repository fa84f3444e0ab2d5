package talderix.communication.messages;

import talderix.server.core.Message;

/**
 * A message from the server to the clients of a role.
 */
public abstract class ServerMessage extends Message
{
}
