package talderix.game.testgame;

import talderix.server.core.Action;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ActionReturnError;
import talderix.server.core.ActionReturnRequeue;

/**
 * Chases the argument unit and sends it ATTACK events while in range. Each checkpoint either
 * attacks or steps closer, then requeues.
 */
public class AttackAction extends Action {
  private final int NONE_BEHAVIOUR = 0, ATTACKING_BEHAVIOUR = 1, MOVEMENT_BEHAVIOUR = 2;
  private double addX, addY, stepLength;
  private int attackFactor, behaviourState;
  private double attackRadiusSquared;

  public AttackAction() {
    behaviourState = NONE_BEHAVIOUR;
  }

  public void initiate(int actionHandle, int unitHandle) {
    throw new IllegalArgumentException("This action must be instanciated with a point as an argument.");
  }
  public void initiate(int actionHandle, int unitHandle, int argumentUnitHandle) {
    super.initiate(actionHandle, unitHandle, argumentUnitHandle);
    // Stats are chosen by the unit type name suffix, so any type name ending in "Helicopter" or
    // "Tank" gets these values.
    if(getUnit().getUnitType().getName().endsWith("Helicopter")) {
      stepLength = 2;
      attackFactor = 1;
      // Compared with the squared distance to avoid a square root each checkpoint; a radius of 35
      // becomes 1225.
      attackRadiusSquared = 35.0 * 35.0;
    } else if(getUnit().getUnitType().getName().endsWith("Tank")) {
      stepLength = 0.9;
      attackFactor = 3;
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
    // Visibility is checked before range, so a target in range but not visible still aborts the
    // attack.
    if( ! canSeePosition(targetX, targetY)) {
      return new ActionReturnError("Target lost, aborting attack!");
    } else if(dx * dx + dy * dy <= attackRadiusSquared) {
      sendEventToUnit(getArgumentUnit(), "ATTACK", 10);
      // behaviourState only gates the message, so it is sent once per switch between attacking and
      // closing in, not on every checkpoint.
      if(behaviourState != ATTACKING_BEHAVIOUR) {
        message = "Target is withing range! Attacking!";
        behaviourState = ATTACKING_BEHAVIOUR;
      }
    } else {
      // Move closer to target...
      if(behaviourState != MOVEMENT_BEHAVIOUR) {
        message = "Target is too far away range! Closing in!";
        behaviourState = MOVEMENT_BEHAVIOUR;
      }
      // Check and update fuel.
      double fuel = getUnit().getDoubleProperty("Fuel");
      // Movement is blocked once fuel falls below 10 rather than letting it reach zero.
      if(fuel < 10) {
        // When running out of fuel - you can't do the movement...
        if(getUnit().getUnitType().getName().endsWith("Helicopter")) {
          getUnit().addBlockedAction("Fly");
        } else {
          getUnit().addBlockedAction("Move");
        }
        return new ActionReturnError("Unit out of fuel - cannot move towards target. Attack aborted!");
      } else {
        getUnit().setProperty("Fuel", fuel - 1);
      }

      // Move 1 step towards the target.
      double distance = Math.sqrt(distSquared);
      // Unit direction scaled to stepLength; e.g. dx 3, dy 4, step 2 gives addX 1.2, addY 1.6.
      // distance is positive here because distSquared exceeded attackRadiusSquared.
      addX = (dx * stepLength) / distance;
      addY = (dy * stepLength) / distance;
      double nextX = x + addX;
      double nextY = y + addY;
      // Decrease health for ground units moving through a burning area (automaton state 2).
      if( ! getUnit().getUnitType().getName().endsWith("Helicopter") && getAutomatonState((int) nextX, (int) nextY) == 2) {
        double health = getUnit().getDoubleProperty("Health");
        getUnit().setProperty("Health", health - 5);
      }
      getUnit().setPosition(nextX, nextY);
    }

    // By default - do a requeue to try again shortly, just in case the target is still out of reach...
    return new ActionReturnRequeue(0.3, message);
  }
}
