package talderix.server.qmanager;

import talderix.server.automaton.Automaton;
import talderix.server.automaton.AutomatonEvent;
import talderix.server.automaton.AutomatonMap;
import talderix.server.automaton.AutomatonReturn;
import talderix.server.automaton.AutomatonReturnNoAction;
import talderix.server.automaton.AutomatonReturnQueueNeighbours;
import talderix.server.automaton.AutomatonReturnQueueSelective;
import talderix.server.automaton.AutomatonReturnQueueSelf;
import talderix.server.automaton.AutomatonReturnQueueSelfAndNeighbours;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.UnitEvent;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;

/**
 * This class is responsible for managing the queues of automaton events
 * and scheduled automaton updates.
 *
 */
public class QManager implements Runnable {
	
	//The map of Automatons
	AutomatonMap aMap;
	
	//a treeset of all Automatons that have or are to be updated
	private TreeSet automatonQueue;

	//a map of position-indexed Automatons to be updated
	private HashMap timeToAutomatonMap;
	
	//the queue of AutomatonEvents
	private LinkedList eventQueue;
	
	/**
	 * The constructor binds the QManager to an AutomatonMap
	 * 
	 * @param a the AutomatonMap which this QManager will manage
	 * 
	 */
	public QManager (AutomatonMap a) {
		aMap=a;
		automatonQueue=new TreeSet();
		eventQueue=new LinkedList();
		timeToAutomatonMap=new HashMap();
	}
	
  /**
   * Returns the live set itself, not a copy. Code that reads or changes it should hold its
   * monitor, as run() and addUpdateToQueue() do.
   */
  public TreeSet getAutomatonQueue() {
    return automatonQueue;
  }
  
  public LinkedList getAutomatonEventQueue() {
    return eventQueue;
  }
	
	/**
	 * Returns the current time in milliseconds.
	 */
	public long getCurrentTime() {
	  // This is wall-clock time. Queued execution times are absolute values on this same clock.
	  return System.currentTimeMillis();
	}
	
	/**
	 * Queues an event for cell (x,y). Coordinates are checked here, so the run loop never looks up
	 * an invalid cell. The run loop sleeps on automatonQueue's monitor, which is why that object
	 * is notified rather than eventQueue.
	 */
	public void addEventToQueue (AutomatonEvent event, int x, int y) {
		log("Lagger till event...");
    if (!aMap.areValidCoordinates(x,y)) {
      throw new IllegalArgumentException("Invalid coordinates...");
    }
    QueuedEvent qe=new QueuedEvent (event,x,y);
		synchronized (eventQueue) {
		  eventQueue.addLast(qe);
		}
    synchronized (automatonQueue) {
      automatonQueue.notifyAll();
    }
	}

	/**
	 * The method run() is called when the QManager object is started.
	 * This is the internal run-loop, which should never be called from
	 * other threads 
	 */
	public void run () {
		// Each pass handles at most one item. A pending event always goes before scheduled
		// updates, and an update is taken only once its time has passed.
		QueuedEvent qe;
		QueuedAutomaton qa;
		while (true) {
			qe=null;
			qa=null;
			long now;
			long timeOfNextUpdate=0;
			synchronized (eventQueue) {
				if (eventQueue.size()>0)
					qe=(QueuedEvent) eventQueue.removeFirst();
			}
      log("In QManager:Run");
			if (qe!=null) {
        log("QManager:Run, process event");
				int x=qe.getX(), y=qe.getY();
				//Retrieve the Automaton in question
				Automaton automaton=aMap.getAutomaton(x,y);
				AutomatonReturn r = automaton.handleEvent(qe.getAutomatonEvent());
				if (automaton.hasChanged()) {
					Color clr=automaton.getCurrentColor();
					// notify visibility manager
					ReferenceHolder.getVisibilityManager().updateAutomatonState (x, y, clr);
				}
				//Let the "action processor" handle the AutomatonReturn from the
				//automaton
				checkAutomatonReturn (r,x,y);
			} else {
        log("QManager:Run, eventqueue empty, update automaton");
        synchronized (automatonQueue) {
          now=this.getCurrentTime();
          if (automatonQueue.size()>0) {
            // The set is ordered by execution time, so first() is the earliest update.
            qa=(QueuedAutomaton) automatonQueue.first();
            //Ok, vi skall börja uppdatera automaten som ligger först.
            //Vi leder upp dess position i cellspace...
            Integer keyi=new Integer(qa.getX()*aMap.getYBound()+qa.getY());

            //Ok, nu tar vi ut uppdateringen ur kön om det är dags!
            if (qa.getTimeToExecute()<=now) {
              // The update is due, so it leaves the queue and the index and runs below.
              automatonQueue.remove(qa);
              synchronized (timeToAutomatonMap) {
                timeToAutomatonMap.remove(keyi);
              }
            } else {
              // The update is not yet due, so it stays queued and its time sets the sleep length.
              timeOfNextUpdate=qa.getTimeToExecute();
              qa=null;
            }
          }
        }
        if (qa!=null) {
          log("QManager:Run, updating automaton");
          int x=qa.getX(), y=qa.getY();

          //Retrieve the Automaton in question
          Automaton automaton=aMap.getAutomaton(x,y);
          AutomatonReturn r = automaton.update(aMap.getNeighbourStates(x,y));

          //Since the update is made explicitly for an automaton, we'll check
          //to see if the stat of che automaton has changed as a result of the
          //update: if so, it is appropriate to inform interested parties!
          if (automaton.hasChanged()) {
            Color clr=automaton.getCurrentColor();
            // notify visibility manager
		ReferenceHolder.getVisibilityManager().updateAutomatonState(qa.getX(), qa.getY(), clr);
          }
          //Let the "action processor" handle the AutomatonReturn from the
          //automaton
          checkAutomatonReturn (r,qa.getX(),qa.getY());
        }
			}
			if ((qe==null)&&(qa==null)) {
				// Sleeps until the next update is due. A wait of 0 means waiting until notified,
				// so a due time now or in the past is clamped to 1 ms. For example, due in 250 ms
				// waits 250 ms, and overdue waits 1 ms.
				now=timeOfNextUpdate-this.getCurrentTime();
				if (now<=0)
					now=1;
        synchronized (automatonQueue) {
          try {
            //an empty queue waits until notified
            if (automatonQueue.size()==0)
              now=0;
            // An event queued since the check at the top of the loop has notified before this
            // wait, so it is handled now instead of waited for.
            synchronized (eventQueue) {
              if (eventQueue.size()>0)
                continue;
            }
            log("Tråden borjar sova i "+now+" ms..., ko-storlek="+automatonQueue.size());
            // Waiting releases the monitor, so addEventToQueue and addUpdateToQueue can enter and
            // notify to wake this thread early.
            automatonQueue.wait(now);
          } catch (InterruptedException e) {};
          continue;
        }
			}
			// Gives other threads a turn between back-to-back items.
			Thread.yield();
		}
	}
	
	/**
	 * Schedules an update of (x,y) howLong ms from now. Each cell has at most one queued entry,
	 * found under key x*yBound+y. With yBound 50, cell (3,7) gets key 157. A request only moves an
	 * existing entry earlier: an entry queued at now+500 moves to now+200 on a 200 ms request,
	 * while an 800 ms request is dropped.
	 */
	private void addUpdateToQueue (int x, int y, long howLong) {
		Integer keyi=new Integer(x*aMap.getYBound()+y);
		long now=this.getCurrentTime();
		long time_to_exec=now+howLong;
    synchronized (automatonQueue) {
  		QueuedAutomaton automatonToRemove=
  			(QueuedAutomaton) timeToAutomatonMap.get(keyi);
  		QueuedAutomaton q;
  		if (automatonToRemove!=null) {
  			//Ok, den Automaton för vilken vi har fått en anmodan om update
  			//hade redan en update i kön. Stämmer tiden från som anmodan om
  			//uppdatering kom med tiden som redan fanns...? Isåfall är allt ok,
  			//och den skall inte updateras igen fören om en kallare tid, dvs.
  			//time_to_exec, har passerat!
  			if (automatonToRemove.getTimeToExecute()>=time_to_exec) {
  				// The entry must leave the TreeSet before its time changes, because the time
  				// decides its place in the ordering. Changing it in place would leave it where
  				// remove() and first() cannot rely on it.
  				automatonQueue.remove(automatonToRemove);
  				q=automatonToRemove;
  				q.setTimeToExecute(time_to_exec);
  				automatonQueue.add(q);
  			}
  		} else {
  			q=new QueuedAutomaton(x,y,time_to_exec);
  			automatonQueue.add(q);
  			timeToAutomatonMap.put(keyi,q);
  		}
      // Wakes the run loop so it recomputes its sleep for a possibly earlier due time.
      automatonQueue.notifyAll();
    }
	}
	
	/**
	 * Forwards any unit event, then schedules updates as the return type asks.
	 */
	private void checkAutomatonReturn (AutomatonReturn r,int x, int y) {

		// The unit event is forwarded for every return type, including AutomatonReturnNoAction,
		// before the early return.
		UnitEvent ue = r.getUnitEvent();
		if (ue != null) {
			// notify action processor
			ReferenceHolder.getActionProcessor()
				.handleAutomatonUnitEvent(x, y, ue);
		}
		
		if (r instanceof AutomatonReturnNoAction)
			return;
		if (r instanceof AutomatonReturnQueueSelective) {
			AutomatonReturnQueueSelective ars=
				(AutomatonReturnQueueSelective) r;
			// tim is a 3x3 grid around (x,y): [i][i2] is offset (i-1, i2-1), so [1][1] is the cell
			// itself. Non-positive entries mean no update, and cells off the map are skipped.
			long[][] tim=ars.getTimeToExecutions();
			for (int i=0;i<3;i++)
				for (int i2=0;i2<3;i2++) {
					if (tim[i][i2]<=0)
						continue;
					int newX=x+i-1;
					int newY=y+i2-1;
					if (newX<0||newY<0||newX>=aMap.getXBound()||newY>=aMap.getYBound())
						continue;
					addUpdateToQueue (newX, newY, tim[i][i2]);
				}
		} else {
			//Now there are four cases: queue self only, queue neighbours only,
			//queue self and neighbours, queue no one. There would be other
			//possibilities, but this class is a true instance of AutomatonReturn!
			if ((r instanceof AutomatonReturnQueueSelf)||
				(r instanceof AutomatonReturnQueueSelfAndNeighbours)) {
				addUpdateToQueue (x, y, r.getSelfTimeToExecution()); 
			}
			if ((r instanceof AutomatonReturnQueueNeighbours)||
				(r instanceof AutomatonReturnQueueSelfAndNeighbours)) {
				// This is the box around (x,y), clipped to the map; at x=0 it spans columns 0..1.
				// The cell itself is skipped, so a corner cell queues 3 neighbours and an inner
				// cell queues 8.
				int fromX=(x-1>=0) ? (x-1) : 0;
				int fromY=(y-1>=0) ? (y-1) : 0;
				int toX=(x+1<aMap.getXBound()) ? (x+1) : aMap.getXBound()-1;
				int toY=(y+1<aMap.getYBound()) ? (y+1) : aMap.getYBound()-1;
				for (int i=fromX;i<=toX;i++)
					for (int i2=fromY;i2<=toY;i2++) {
						if ((i==x)&&(i2==y))
							continue;
						addUpdateToQueue (i, i2, r.getNeighboursTimeToExecution());
					}
			}
			
			//NOTE: I don't take care of the fact that AutomatonReturn can post
			// world-events!
		}
	}
	
  /**
   * Logging is a no-op. debug() prints to standard output.
   */
  public static void log(String a) {
  }
  
  public static void debug(String a) {
    System.out.println(a);
  }
	
}
