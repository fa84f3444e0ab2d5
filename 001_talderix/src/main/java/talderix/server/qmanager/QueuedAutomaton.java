package talderix.server.qmanager;

/**
* <p>
* This class represents an {@link Automaton} which is queued for update in the {@link QManager}, 
* sorted according to the time at which the queued automaton is to be updated; if two 
* automatons have the same time stamps, they are sorted according to their location.
*/
public class QueuedAutomaton implements Comparable {
	
	//the absolute time (in milliseconds) at which the automaton is to be updated
	private long absoluteTimeToExecute;
	
	//the coordinates of the specific automaton
	private int x,y;
	
	/** 
	 * The constructor binds the QueuedAutomaton to (x,y), a point inside the 
	 * {@link AutomatonMap}, and also specifies the time at which the wrapped 
	 * automaton is to be updated
	 * 
	 * @param x_	the x-coordinate of the queued Automaton in the 
	 *				{@link AutomatonMap}
	 * @param y_	the y-coordinate of the queued Automaton in the 
	 *				{@link AutomatonMap}
	 * @param t		the time stamp of the queued event 
	 */
	public QueuedAutomaton (int x_,int y_,long t) {
		x=x_;
		y=y_;
		absoluteTimeToExecute=t;
	}

	/**
	 * Changes the sort key. While this object sits in a TreeSet, it must be removed first and
	 * re-added after, as addUpdateToQueue does.
	 */
	public void setTimeToExecute(long t) {
		
		absoluteTimeToExecute=t;
		
	}
	
	/** 
	 * Returns the x-coordinate of the {@link Automaton} represented by this 
	 * instance of QueuedAutomaton.
	 * 
	 * @return the x-coordinate of the {@link Automaton} represented by this 
	 *			instance of QueuedAutomaton.
	 */
	public int getX() {return x;};
	 
	/** 
	 * Returns the y-coordinate of the {@link Automaton} represented by this 
	 * instance of QueuedAutomaton.
	 * 
	 * @return the y-coordinate of the {@link Automaton} represented by this 
	 *			instance of QueuedAutomaton.
	 */
	
	public int getY() {return y;};
	 
	/** 
	 * Returns the time at which the {@link Automaton} represented by this 
	 * instance of QueuedAutomaton is to be updated.
	 * 
	 * @return the time at which the {@link Automaton} represented by this 
	 *			instance of QueuedAutomaton is to be updated.
	 */
	public long getTimeToExecute() {return absoluteTimeToExecute;};
		
	/**
	 * Equality follows compareTo, so two entries for the same cell and time are equal and a
	 * TreeSet keeps only one of them.
	 */
	public boolean equals (Object o) { 
		return (compareTo(o)==0);
	}
	
	// orders by execution time, then by x, then by y
	public int compareTo (Object o) {
		// Anything that is not a QueuedAutomaton sorts before this one.
		if (!(o instanceof QueuedAutomaton))
			return -1;
		QueuedAutomaton oQA=(QueuedAutomaton)o;
		long t=oQA.getTimeToExecute();
		if (absoluteTimeToExecute!=t)
			return (absoluteTimeToExecute<t ? -1 : 1);
		if (x!=oQA.getX())
			return (x<oQA.getX() ? -1 : 1);
		if (y!=oQA.getY())
			return (y<oQA.getY() ? -1 : 1);
		return 0;
	}
		
}
