/*
 * Tests QManager: an event for a cell off the map is refused with IllegalArgumentException, and a
 * cell that an event makes ask for its own update is updated once, even when a second event
 * arrives before that update is due.
 */
package talderix.server.qmanager;

import talderix.server.automaton.Automaton;
import talderix.server.automaton.AutomatonEvent;
import talderix.server.automaton.AutomatonMap;
import talderix.server.automaton.AutomatonReturn;
import talderix.server.automaton.AutomatonReturnNoAction;
import talderix.server.automaton.AutomatonReturnQueueSelf;

import org.junit.Test;

import java.io.StringReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class QManagerTest {
  @Test
  public void eventsOutsideTheMapAreRefused() {
    QManager qm = new QManager(new AutomatonMap(null, 4, 3));
    // The map is 4 by 3, so the valid cells are x 0 to 3 and y 0 to 2; each point here lies one
    // step past an edge.
    int[][] outside = { { 4, 0 }, { 0, 3 }, { -1, 0 }, { 0, -1 } };
    for (int[] p : outside) {
      try {
        qm.addEventToQueue(new AutomatonEvent("FIRE", 1), p[0], p[1]);
        fail(p[0] + "," + p[1]);
      } catch (IllegalArgumentException expected) {
      }
    }
    // 3,2 is the last valid cell, so this event is queued.
    qm.addEventToQueue(new AutomatonEvent("FIRE", 1), 3, 2);
    assertEquals(1, qm.getAutomatonEventQueue().size());
  }

  /** Asks for an update of itself a second after each event, and counts its updates. */
  public static class Counting extends Automaton {
    /**
     * Static so the test can read it after the loop thread runs; volatile because that thread
     * writes it.
     */
    static volatile int updates;

    public void initialize(int state) {
      super.initialize(state);
      setCurrentColor(0, 0, 0);
    }

    public AutomatonReturn update(int[][] neighbourStates) {
      updates++;
      return new AutomatonReturnNoAction();
    }

    public AutomatonReturn handleEvent(AutomatonEvent event) {
      return new AutomatonReturnQueueSelf(1.0);
    }
  }

  @Test
  public void aCellWaitingForItsUpdateIsNotQueuedTwice() throws Exception {
    QManager qm = new QManager(new AutomatonMap(Counting.class, 1, 1, new StringReader("0")));
    Thread loop = new Thread(qm);
    // A daemon thread does not keep the JVM running after the test ends.
    loop.setDaemon(true);
    loop.start();
    qm.addEventToQueue(new AutomatonEvent("FIRE", 1), 0, 0);
    Thread.sleep(100);
    qm.addEventToQueue(new AutomatonEvent("FIRE", 1), 0, 0);
    // The first event asks for an update at about 1.0 s, and the second would ask for one at about
    // 1.1 s; waiting until about 1.7 s lets both fall due, so a count of 1 shows the second was
    // not queued.
    Thread.sleep(1600);
    assertEquals(1, Counting.updates);
  }
}
