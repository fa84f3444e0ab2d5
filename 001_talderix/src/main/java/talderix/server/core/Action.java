package talderix.server.core;

import talderix.server.automaton.AutomatonEvent;

/**
 * One of the initiate overloads must run before getUnitHandle or canSeePosition, because both
 * dereference unit. argX and argY stay -1 and argUnit stays null unless the matching overload is
 * used.
 */
public abstract class Action {
  
	/**
     * Is this an instantaneous action?
     */ 
  private boolean isInstantaneous = false;
  
  
	/**
     * This actions handle.
     */ 
  private int actionHandle;
  
  
  /**
     * This actions <code>Unit</code>.
     */ 
  private Unit unit = null;
  
  /**
     * This actions argument <code>Unit</code>.
     */ 
  private Unit argUnit = null;
  
  
  /**
     * This actions position argument x
     */ 
  private double argX = -1;
  
  /**
     * This actions position argument y
     */
  private double argY = -1;
  
  public void setInstantaneous(boolean instantaneous) {
  	isInstantaneous = instantaneous;
  }
  
  public boolean isInstantaneous() {
  	return isInstantaneous;
  }
  
  public int getActionHandle() {
    return actionHandle;
  }
  
  public int getUnitHandle() {
    return unit.getHandle();
  }
  
  public Unit getUnit() {
    return unit;
  }
  
  public Unit getArgumentUnit() {
    return argUnit;
  }
  
  public double getArgumentX() {
    return argX;
  }
  
  public double getArgumentY() {
    return argY;
  }
  
  /**
     * Initializes this action.
     * @param actionHandle The handle of the action
     * @param unitHandle The handle of the unit
     */
  public void initiate(int actionHandle, int unitHandle) {
    
    this.actionHandle = actionHandle;
    // Looks up the unit through the UnitManager in ReferenceHolder, so that must be set first. An
    // unknown handle gives whatever getUnit returns.
    this.unit = ReferenceHolder.getUnitManager().getUnit(unitHandle);
    
  }
  
  
  
  /**
     * Initializes this action.
     * @param actionHandle The handle of the action
     * @param unitHandle The handle of the unit
     * @param argumentX The X-position of the argument.
     * @param argumentY The Y-position of the argument.
     */
  public void initiate(int actionHandle, int unitHandle,  double argumentX, double argumentY) {
    
    this.actionHandle = actionHandle;
    this.unit = ReferenceHolder.getUnitManager().getUnit(unitHandle);
    this.argX = argumentX;
    this.argY = argumentY;
  }
  
  /**
     * Initializes this action.
     * @param actionHandle The handle of the action
     * @param unitHandle The handle of the unit
     * @param argumentUnitHandle The handle of the argument unit
     */
  public void initiate(int actionHandle, int unitHandle, int argumentUnitHandle) {
    
    this.actionHandle = actionHandle;
    this.unit = ReferenceHolder.getUnitManager().getUnit(unitHandle);
    this.argUnit = ReferenceHolder.getUnitManager().getUnit(argumentUnitHandle);
  }
  
  /**
     * The checkPoint is activated when the action is run.
     * Depending on when the action has been started, blocked or finished the user
     * should return an apropriate ActionReturn.
     * @return An <code>ActionReturn</code> object to tell the ActionProcessor what to do.
     */
  public abstract ActionReturn checkPoint();
  
  /**
     * This allows actions to request the state of the <code>Automaton</code>
     * at the matrix coordinates x,y.
     * @param x The row.
     * @param y The col.
     * @return The state of the specific <code>Automaton</code>
     */
  protected int getAutomatonState(int x, int y) {
    
    // getAutomaton throws IllegalArgumentException for an index outside the map.
    return ReferenceHolder.getAutomatonMap().getAutomaton(x, y).getState();
  }
  
  /**
     * Sends an event to an <code>Automaton</code>.
     * @param x The x-coordinate of the <code>Automaton</code> the event is being sent to.
     * @param y The y-coordinate of the <code>Automaton</code> the event is being sent to.
     * @param eventName The name of the event that should be sent.
     * @param eventValue The value of the event.
     */
  protected void sendEventToAutomaton(int x, int y, String eventName, int eventValue) {
    
    AutomatonEvent event = new AutomatonEvent(eventName, eventValue);
    // The event is queued through QManager, not applied to the automaton immediately.
    ReferenceHolder.getQManager().addEventToQueue(event,x,y);
  }
  
  /**
     * Sends an event to a <code>Unit</code>.
     * @param unit The <code>Unit</code> the event is being sent to.
     * @param eventName The name of the event that should be sent.
     * @param eventValue The value of the event.
     */
  protected void sendEventToUnit(Unit unit, String eventName, int eventValue) {
    
    UnitEvent event = new UnitEvent(eventName, eventValue);
    // Delivery goes through the ActionProcessor, not straight to the unit.
    ReferenceHolder.getActionProcessor().handleUnitToUnitEvent(unit, event);
    
  }
  
  /**
     * Calls the <code>VisibilityManager</code> to get whether the owner of this action can see a specific position.
     * @param x The x-coordinate.
     * @param y The y-coordinate.
     * @return Returns <code>true</code> if the unit can see the specified position.
     */
	protected boolean canSeePosition(double x, double y) {
	    // Visibility is checked for the unit's commander, not for the unit itself.
	    return ReferenceHolder.getVisibilityManager().canSeePosition(unit.getCommander(), x, y);
	} 
}
