package talderix.communication.messages;

import java.util.LinkedList;

/**
 * A first in, first out queue of messages. It does no locking of its own.
 */
public class MessageQueue
{
    private LinkedList messages = new LinkedList();

    public void add(Object message)
    {
        messages.addLast(message);
    }

    public boolean isEmpty()
    {
        return messages.isEmpty();
    }

    /**
     * Removes and returns the oldest message, or null when the queue is empty.
     */
    public Object get()
    {
        return messages.isEmpty() ? null : messages.removeFirst();
    }
}
