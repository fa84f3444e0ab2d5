package talderix.server.visibility;

import org.junit.Test;

/** S9: the vision loop runs the given number of times and returns. */
public class VisibilityManagerTest {
  @Test(timeout = 10000)
  public void mainRunsItsLoopAndReturns() {
    VisibilityManager.main(new String[] { "1000" });
  }
}
