package talderix.server.actsofgod;

import talderix.server.automaton.AutomatonEvent;
import talderix.server.qmanager.QManager;

import java.util.NoSuchElementException;
import java.util.TreeSet;

public class ActsOfGod extends Thread {
    private TreeSet acts;
    private QManager qm;
    private Act next;

  public ActsOfGod(QManager qm) {
    super("Acts of God");
    acts = new TreeSet();
    next = null;
    this.qm = qm;
  }

  public void addAct(String e, int factor, double x, double y, double delay) {
    AutomatonEvent a = new AutomatonEvent(e,factor);
    // The delay is in seconds and is rounded to milliseconds, so 1.5 means 1500 ms from now.
    long nextOccurence = System.currentTimeMillis() + Math.round(delay*1000);

    Act act = new Act(a,x,y,nextOccurence);
    synchronized (acts) {
      acts.add(act);
    }
    // Wakes run() from its sleep so that a newly added earlier act is picked up.
    this.interrupt();
  }

  public void run() {
    while (true) {
      try { // grab next in line
        synchronized (acts) {
          next = (Act)acts.first();
        }
      } catch (NoSuchElementException e) { // sleep a while
        // With the set empty, poll again after one second.
        try { Thread.sleep(1000); } catch (InterruptedException ex) {}
        continue;
      }

      // we have an act. Now wait for it to occur.
      long wait = next.getTime() - System.currentTimeMillis();
      // An interrupt that arrives while the thread is not sleeping stays pending, so the next
      // sleep returns at once and the loop rechecks.
      if (wait > 0) {
        // an interrupt means a new act was added; start over with the first one
        try { Thread.sleep(wait); } catch (InterruptedException e) { continue; }
      }

      // Effect act and remove from queue
      AutomatonEvent a = next.getAct();
      // Truncated toward zero, so 2.7 gives 2 and -0.5 gives 0.
      int x = (int)next.getX();
      int y = (int)next.getY();
      qm.addEventToQueue(a, x, y);
      synchronized (acts) {
        acts.remove(next);
      }

      System.out.println("Act of God '"+a.getEventName()+"' effected.");
      System.out.println("\tFactor = "+a.getFactor()+", position = ("+x+","+y+").");
    }
  }
}
