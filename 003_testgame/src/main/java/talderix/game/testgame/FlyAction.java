/*
 * Flies a unit in straight steps of stepLength toward a target point, spending fuel on each
 * checkpoint. initiate works out a per-step offset once, from the start position. Each checkPoint
 * then spends one fuel and moves by that offset, requeueing itself until the unit is within one
 * step on both axes; it then snaps to the target and completes. Only the point form of initiate is
 * accepted.
 */
package talderix.game.testgame;

import talderix.server.core.Action;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ActionReturnError;
import talderix.server.core.ActionReturnRequeue;

public class FlyAction extends Action {
  private double addX, addY, stepLength;

  public FlyAction() {
    stepLength = 2.5;
  }

  public void initiate(int actionHandle, int unitHandle) {
    throw new IllegalArgumentException("This action must be instanciated with a point as an argument.");
  }
  public void initiate(int actionHandle, int unitHandle, int argumentUnitHandle) {
    throw new IllegalArgumentException("This action must be instanciated with a point as an argument.");
  }
  public void initiate(int actionHandle, int unitHandle, double targetX, double targetY) {
    // Always call the superclass initiate first!!
    super.initiate(actionHandle, unitHandle, targetX, targetY);
    double ux = getUnit().getX();
    double uy = getUnit().getY();
    double dx = targetX - ux;
    double dy = targetY - uy;
    // An offset of (6, 8) is 10 long, which gives 4 steps, so addX is 1.5 and addY is 2.0, a step
    // of length 2.5.
    double steps = Math.sqrt(dx * dx + dy * dy) / stepLength;
    addX = dx / steps;
    addY = dy / steps;
  }
  public ActionReturn checkPoint() {
    // Check and update fuel.
    double fuel = getUnit().getDoubleProperty("Fuel");
    // The fuel check comes before the arrival check, so even the final snapping checkpoint costs
    // one fuel.
    if(fuel < 10) {
      // When running out of fuel - you can't do the movement...
      getUnit().addBlockedAction("Fly");
      return new ActionReturnError("Unit out of fuel - cannot move.");
    } else {
      getUnit().setProperty("Fuel", fuel - 1);
    }
    // Get flight destination
    double x = getUnit().getX();
    double y = getUnit().getY();
    double argumentX = getArgumentX();
    double argumentY = getArgumentY();

    // The test is a box on each axis, so the last move lands exactly on the target and may be
    // shorter than a full step.
    if(Math.abs(x - argumentX) < stepLength && Math.abs(y - argumentY) < stepLength ) {
      // If we have passed our destination - dont move further, set the last position
      // and complete.
      System.out.println("Fly action! Destination reached!");
      getUnit().setPosition(argumentX, argumentY);
      return new ActionReturnCompleted();
    } else {
      getUnit().setPosition(x + addX, y + addY);
    }
    return new ActionReturnRequeue(0.3);
  }
}
