/*
 * Checks that a TreeSet of acts keeps two acts due at the same time, puts the earliest first, and
 * can still remove a single act.
 */
package talderix.server.actsofgod;

import talderix.server.automaton.AutomatonEvent;

import org.junit.Test;

import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActTest {
  @Test
  public void actsDueAtOnceAreAllKeptEarliestFirstAndRemovable() {
    TreeSet acts = new TreeSet();
    Act later = new Act(new AutomatonEvent("FIRE", 1), 1, 1, 2000);
    Act first = new Act(new AutomatonEvent("FIRE", 1), 2, 2, 1000);
    // same and first share time 1000, so only their making order separates them; compareTo is not
    // 0, so the set holds all three.
    Act same = new Act(new AutomatonEvent("FIRE", 1), 3, 3, 1000);
    acts.add(later);
    acts.add(first);
    acts.add(same);
    assertEquals(3, acts.size());
    assertEquals(first, acts.first());
    assertTrue(acts.remove(first));
    // same was made after first, so it heads the set once first is gone.
    assertEquals(same, acts.first());
  }
}
