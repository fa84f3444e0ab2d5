package talderix.server.qmanager;

import talderix.server.automaton.AutomatonEvent;
import talderix.server.automaton.AutomatonMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class QManagerTest {
  @Test
  public void eventsOutsideTheMapAreRefused() {
    QManager qm = new QManager(new AutomatonMap(null, 4, 3));
    int[][] outside = { { 4, 0 }, { 0, 3 }, { -1, 0 }, { 0, -1 } };
    for (int[] p : outside) {
      try {
        qm.addEventToQueue(new AutomatonEvent("FIRE", 1), p[0], p[1]);
        fail(p[0] + "," + p[1]);
      } catch (IllegalArgumentException expected) {
      }
    }
    qm.addEventToQueue(new AutomatonEvent("FIRE", 1), 3, 2);
    assertEquals(1, qm.getAutomatonEventQueue().size());
  }
}
