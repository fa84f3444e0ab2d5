package talderix.client;

import java.util.Vector;

/**
 * A FIFO queue of actions.
 */
public class ActionQueue { 
	/**
	 * Invariant: first and last are either both null or both set; last is the tail node.
	 */
	private QueueNode first;
	private QueueNode last;
	
	private class QueueNode {
		public Action action;
		public QueueNode next;
		
		public QueueNode(Action action) {
			this.action=action;
			next=null;
		}
		
		public void setNext(QueueNode next) {
			this.next=next;
		}
		
		public Action getAction() {
			return action;
		}
		
		public QueueNode getNext() {
			return next;
		}
	}
	
	public ActionQueue() {
		first=null;
		last=null;
	}
	
	/** Removes an action from the queue and returns it. */
	public Action get() {
		// Null actions can be queued too, so a null result does not prove the queue is empty; use
		// isEmpty for that.
		if (first==null)
			return null;
		QueueNode node=first;
		first=node.getNext();
		if (first==null)
			last=null;
		return node.getAction();
	}
	
	public boolean isEmpty() {
		return first==null;
	}
		
	/** Returns the next action in the queue, does not remove it. */
	public Action peek() {
		if (first==null)
			return null;
		return first.getAction();
	}
	
	/** Appends an action to the queue. */
	public void put(Action action) {
		QueueNode node=new QueueNode(action);
		if (last==null) {
			last=node;
			first=node;
		} else {
			last.setNext(node);
			last=node;
		}
	}	
		
	/** Removes a action from the queue. */
	public void remove(Action action) {
		QueueNode queueNode, queueNodeParent;
		
		if (action==null || first==null)
			return;
		
		// Matching is by identity, not equals, and only the first matching node is removed.
		if (action==first.getAction()) {
			first=first.getNext();
			if (first==null)
				last=null;
			return;
		}
		
		queueNodeParent=first;
		queueNode=first.getNext();
		
		while (queueNode!=null && queueNode.getAction()!=action) {
			queueNodeParent=queueNode;
			queueNode=queueNode.getNext();
		}
		
		if (queueNode!=null) {
			queueNodeParent.setNext(queueNode.getNext());
			// When the tail is removed, last must move back to its parent, or later puts would
			// link past the end.
			if (queueNode==last)
				last=queueNodeParent;
		}
	}
	
	/** Empties the queue. */
	public void empty() {
		first=null;
		last=null;
	}
	
	/** Returns the actions as a java.util.Vector object. */
	public Vector actions() {
		// Returns a snapshot; later queue changes do not affect it.
		Vector v=new Vector();
		QueueNode tmp=first;
		
		while (tmp!=null) {
			v.addElement(tmp.getAction());
			tmp=tmp.getNext();
		}
		
		return v;
	}
}
