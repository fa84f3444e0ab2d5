/*
 * Checks that CommandLineProperties returns the argument that follows a flag unchanged, and the
 * given default, here null, for a flag that was not passed.
 */
package talderix.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CommandLinePropertiesTest {
  @Test
  public void stringPropertiesAreReturnedAsGiven() {
    CommandLineProperties props = new CommandLineProperties(new String[] { "-game", "games/test" });
    assertEquals("games/test", props.getStringProperty("-game", null));
    assertNull(props.getStringProperty("-map", null));
  }
}
