package talderix.game.testgame;

import talderix.server.core.Action;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnRequeue;

public class MoveFastAction extends Action {
  /**
   * Never completes on its own; it requeues every 1.5 without moving the unit.
   */
  public ActionReturn checkPoint() {
    // Does not move the unit, only requeues itself.
    return new ActionReturnRequeue(1.5);
  }
}
