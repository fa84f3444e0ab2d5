package talderix.game.testgame;

import talderix.server.automaton.Automaton;
import talderix.server.automaton.AutomatonEvent;
import talderix.server.automaton.AutomatonReturn;
import talderix.server.automaton.AutomatonReturnNoAction;
import talderix.server.automaton.AutomatonReturnQueueSelective;
import talderix.server.automaton.AutomatonReturnQueueSelfAndNeighbours;
import talderix.server.core.UnitEvent;

/* States: 1 forest, 2 fire, 3 burned forest, 4-6 other terrain. */
public class AutomatonImpl extends Automaton {
  /**
   * Event name shared with TestUnitEventHandler and ServerTest, so it must match in all of them.
   */
  static final String FIRE = "FIRE";

  public AutomatonImpl() {
  }
  /**
   * Only burning cells emit a unit event; stateName is not used.
   */
  public UnitEvent getUnitEventForCurrentState(String stateName) {
    if(getState() != 2) { return null; }
    return new UnitEvent(FIRE, 10);
  }

  public void initialize(int state) {
    super.initialize(state);
    setColor(state);
  }
  /**
   * stateArray is the 3x3 neighbourhood with [1][1] taken as this cell, as fireReturn assumes.
   */
  public AutomatonReturn update(int[][] stateArray) {
    // See if we have a state change
    switch(getState()) {
      case 1 : {
        // Iterate all my neighbours to check if there is a fire in any of them
        if( ! checkNeighbourstatesForState(stateArray, 2))  {
          break;
        }
        // Ok, I have caught on fire! Change state and color to FIRE
        if(Math.random() < 0.75) {
          setState(2);
          setColor(2);
        }
        return new AutomatonReturnQueueSelfAndNeighbours(2.0, 2.0, new UnitEvent(FIRE, 10));
      }
      case 2 : {
        // Should we continue burning?
        if(Math.random() > 0.1) {
          return fireReturn(stateArray);
        } else {
          // Finished burning, change state and image to burned forest
          setState(3);
          setColor(3);
        }
      }
    }
    return new AutomatonReturnNoAction();
  }
  public AutomatonReturn handleEvent(AutomatonEvent event) {
    if(event.getEventName().equals(FIRE)) {
      // A fire event reaching a forest cell sets it on fire
      if(getState() == 1) {
        // Ok, I have caught on fire!
        setColor(2);
        setState(2);
        // Spread the fire to myself and my neighbours
        return new AutomatonReturnQueueSelfAndNeighbours(3.0, 2.0, new UnitEvent(FIRE, 10));
      }
    }
    return new AutomatonReturnNoAction();
  }
  /**
   * Colours for states 1 to 6; any other state shows red.
   */
  private void setColor(int state) {
    switch(state) {
      case 1 :
        setCurrentColor(10, 170, 10); break;
      case 2 :
        setCurrentColor(250, 90, 0); break;
      case 3 :
        setCurrentColor(20, 45, 20); break;
      case 4 :
        setCurrentColor(180, 180, 180); break;
      case 5 :
        setCurrentColor(120, 100, 75); break;
      case 6 :
        setCurrentColor(30, 30, 200); break;
      default :
        setCurrentColor(200, 0, 0); break;
    }
  }
  /**
   * Forest neighbours are queued after 1.0 to 3.0, and -1 marks cells not to queue. The centre is
   * always requeued after 1.5 to 3.5, so a burning cell keeps updating.
   */
  private AutomatonReturn fireReturn(int[][] stateArray) {
    double[][] returnArray = new double[3][3];
    for(int i = 0; i < 3; i++) {
      for(int j = 0; j < 3; j++) {
        if(stateArray[i][j] == 1) {
          returnArray[i][j] = 1.0 + Math.random() * 2.0;
        } else {
          returnArray[i][j] = -1;
        }
      }
    }
    returnArray[1][1] = 1.5 + Math.random() * 2.0;
    return new AutomatonReturnQueueSelective(returnArray, new UnitEvent(FIRE, 10));
  }
  /**
   * The centre cell is included, so the cell's own state also counts.
   */
  private boolean checkNeighbourstatesForState(int[][] stateArray, int state) {
    for(int i = 0; i < 3; i++)
      for(int j = 0; j < 3; j++)
        if(stateArray[i][j] == state) {
          return true;
        }
    return false;
  }
}
