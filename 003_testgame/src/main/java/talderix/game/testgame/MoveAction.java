package talderix.game.testgame;

import talderix.server.core.Action;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ActionReturnError;
import talderix.server.core.ActionReturnRequeue;

/**
 * Ground move toward a fixed point at 0.9 per checkpoint, spending fuel and taking fire damage.
 */
public class MoveAction extends Action {
  private double addX, addY, stepLength;

  public MoveAction() {
    stepLength = .9;
  }

  public void initiate(int actionHandle, int unitHandle, double targetX, double targetY) {
    // Always call the superclass initiate first!!
    super.initiate(actionHandle, unitHandle, targetX, targetY);

    // Calculate delta to move
    double ux = getUnit().getX();
    double uy = getUnit().getY();
    double dx = targetX - ux;
    double dy = targetY - uy;
    // E.g. 9 units away gives 10 steps of 0.9.
    double steps = Math.sqrt(dx * dx + dy * dy) / stepLength;
    addX = dx / steps;
    addY = dy / steps;
  }
  public ActionReturn checkPoint() {
    // Check and update fuel.
    double fuel = getUnit().getDoubleProperty("Fuel");
    // Below 10 fuel, Move is blocked on the unit and this move fails.
    if(fuel < 10) {
      // When running out of fuel - you can't do the movement...
      getUnit().addBlockedAction("Move");
      return new ActionReturnError("Unit out of fuel - cannot move.");
    } else {
      getUnit().setProperty("Fuel", fuel - 1);
    }

    double x = getUnit().getX();
    double y = getUnit().getY();
    double argumentX = getArgumentX();
    double argumentY = getArgumentY();

    // Both axes within one step counts as arrived, and the unit is snapped onto the target.
    if(Math.abs(x - argumentX) < stepLength && Math.abs(y - argumentY) < stepLength) {
      // If we have passed our destination - dont move further, set the last position
      // and complete.
      System.out.println("Move action! Destination reached!");
      getUnit().setPosition(argumentX, argumentY);
      return new ActionReturnCompleted();
    }

    // Move 1 step towards the target.
    double nextX = x + addX;
    double nextY = y + addY;
    // Decrease health if we're moving through a burning area (automaton state 2).
    if( getAutomatonState((int) nextX, (int) nextY) == 2) {
      double health = getUnit().getDoubleProperty("Health");
      getUnit().setProperty("Health", health - 5);
    }
    getUnit().setPosition(nextX, nextY);

    // By default - do a requeue to move 1 more step soon.
    return new ActionReturnRequeue(0.3);
  }
}
