package talderix.game.testgame;

import talderix.server.core.Action;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;

/**
 * Attacks once if the target is visible and within the radius. Every outcome completes; it never
 * moves or requeues.
 */
public class InstantAttackAction extends Action {
  private double addX, addY, stepLength;
  private int attackFactor;
  private boolean isAttacking = false;
  private double attackRadiusSquared;

  public void initiate(int actionHandle, int unitHandle) {
    throw new IllegalArgumentException("This action must be instanciated with a point as an argument.");
  }
  public void initiate(int actionHandle, int unitHandle, int argumentUnitHandle) {
    super.initiate(actionHandle, unitHandle, argumentUnitHandle);
    // The radius is chosen by the unit type name suffix: 35 for helicopters, 25 for tanks, and none
    // for other units.
    if(getUnit().getUnitType().getName().endsWith("Helicopter")) {
      stepLength = 2;
      attackFactor = 2;
      attackRadiusSquared = 35.0 * 35.0;
    } else if(getUnit().getUnitType().getName().endsWith("Tank")) {
      stepLength = .9;
      attackFactor = 8;
      attackRadiusSquared = 25.0 * 25.0;
    } else {
      // For now, only tanks and helicopters are allowed to attack: no distance is within a
      // negative radius.
      stepLength = 1.0;
      attackFactor = 3;
      attackRadiusSquared = -1;
    }
  }
  public void initiate(int actionHandle, int unitHandle, double targetX, double targetY) {
    throw new IllegalArgumentException("This action must be instanciated with a unit as an argument.");
  }
  public ActionReturn checkPoint() {
    // If target is destroyed - inform of successful attack!
    if(getArgumentUnit().isDestroyed()) {
      return new ActionReturnCompleted("Attack successful! Target destroyed!");
    }
    String message = null;

    double x = getUnit().getX();
    double y = getUnit().getY();
    double targetX = getArgumentUnit().getX();
    double targetY = getArgumentUnit().getY();
    double dx = targetX - x;
    double dy = targetY - y;
    double distSquared = dx * dx + dy * dy;
    // Losing sight and being out of range still return Completed, not an error. Only the message
    // differs.
    if( ! canSeePosition(targetX, targetY)) {
      message = "Target lost, instant attack aborted.";
    } else if(dx * dx + dy * dy <= attackRadiusSquared) {
      sendEventToUnit(getArgumentUnit(), "ATTACK", 10);
      message = "Instant attack performed OK.";
    } else {
      message = "Target outside the attack radius. Instant attack aborted.";
    }

    // When done, return a new completed action.
    return new ActionReturnCompleted(message);
  }
}
