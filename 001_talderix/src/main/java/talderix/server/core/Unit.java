package talderix.server.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This is the base class for all units.
 */
public abstract class Unit implements Comparable{

    protected int handle;
    protected Action activeAction;
    protected String name;
    protected String type;
    protected UnitType unitType;
    protected boolean isDestroyed = false;
    
    protected String commander;
    /**
     * Holds the user names that see this unit; setCommander adds the commander here.
     */
    protected HashSet observers = new HashSet();
    protected double x;
    protected double y;
    protected int intX;
    protected int intY;
    protected TypedProperties properties = new TypedProperties();
    /**
     * Maps changed property names to their new value as text, pending until
     * resetUpdatedProperties.
     */
    protected HashMap updatedProperties = new HashMap();
    protected HashSet blockedActions = new HashSet();
    /**
     * Names of actions whose blocked state changed, whether they were blocked or unblocked.
     */
    protected HashSet updatedActions = new HashSet();

    public void setName(String name){
        this.name = name;
    }

    public void setUnitType(String type){
        this.type = type;
        this.unitType = ReferenceHolder.getUnitManager().
            getUnitType(this.type);
        // Type defaults overwrite same-named values already set, and they are not recorded in
        // updatedProperties.
        properties.loadProperties(unitType.getProperties());
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
        // The cast truncates toward zero: 2.7 gives 2 and -0.5 gives 0. The vision check works on
        // these values.
        intX = (int)x;
        intY = (int)y;
    }

    public void setCommander(String commander) {
        // A previous commander is not removed from the observers.
        this.commander = commander;
        observers.add(commander);
        ReferenceHolder.getUnitManager().reportObserverForUnit(
            this.commander, this);
    }

    public void setActiveAction(Action activeAction){
        this.activeAction = activeAction;
    }

    public void setProperty(String name, double value){
        properties.setProperty(name, value);
        // Stored as the double's string form, so 3.0 becomes "3.0".
        updatedProperties.put(name, "" + value);
    }
    
    public void setProperty(String name, int value){
        properties.setProperty(name, value);
        updatedProperties.put(name, "" + value);
    }

    public void setProperty(String name, String value){
        properties.setProperty(name, value);
        updatedProperties.put(name, value);
    }

    public String getName(){
        return name;
    }

    public UnitType getUnitType(){
        return unitType;
    }

    public int getHandle() {
        return handle;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public int getIntX() {
        return intX;
    }

    public int getIntY() {
        return intY;
    }

    public String getCommander() {
        return commander;
    }

    public Action getActiveAction() {
        return activeAction;
    }

    public boolean isObserver(String user) {
        return observers.contains(user);
    }

    public Set getObservers() {
        return observers;
    }

    public Map getProperties() {
        return properties;
    }

    public Object getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getPropertyType( String key ) {
        return properties.getPropertyType(key);
    }

    public double getDoubleProperty(String key) {
        return properties.getDoubleProperty(key);
    }

    public int getIntProperty(String key) {
        return properties.getIntProperty(key);
    }

    public String getStringProperty(String key) {
        return properties.getStringProperty(key);
    }

    public HashMap getUpdatedProperties() {
        return updatedProperties;
    }

    public Set getUpdatedActions(){
        return updatedActions;
    }

    public Set getBlockedActions() {
        return blockedActions;
    }

    /**
     * Used to check if a unit is ready to be removed from the application.
     * @return true The unit has been destroyed and can be removed, false the
     *     unit is still active / operational.
     */
    public boolean isDestroyed(){
        return isDestroyed;
    }
    
    public void addObserver(String user) {
        observers.add(user);
        ReferenceHolder.getUnitManager().reportObserverForUnit(user, this);
    }

    public boolean removeObserver(String user) {
        return observers.remove(user);
    }

    /**
     * Should be called after all potential changes propagated to the clients.
     * So all pending updates necessary are done.
     */
    public void resetUpdatedProperties(){
        updatedProperties.clear();
    }

    /**
     * Called after all serve updates for actions are sent reliably.
     */
    public void resetUpdatedActions(){
        updatedActions.clear();
    }

    /**
     * Adds a new action to the blocked action list.
     * @param action The name of the blocked action.
     */
    public void addBlockedAction(String action){
        blockedActions.add(action);
        // The name is recorded as updated on both adding and removing, so either change reaches
        // clients until resetUpdatedActions.
        updatedActions.add(action);
    }

    /**
     * Removes an action from the blocked actions.
     * @param action The name of the no longer blocked action.
     */
    public void removeBlockedAction(String action){
        blockedActions.remove(action);
        updatedActions.add(action);
    }
    
    /**
     * Checks whether a map position lies within the unit's circular vision
     * area, using the per-row vision bounds precomputed by the unit type.
     * @param x The horizontal map coordinate.
     * @param y The vertical map coordinate.
     */
    public boolean canSeeAutomatonAtPosition(int x, int y) {
        int range = unitType.getRange();
        // The square test also keeps row within 0 to 2*range, the size of the vision arrays.
        if (x < intX - range || x > intX + range
                || y < intY - range || y > intY + range)
            return false;
        else{
            // For example, range 2 gives row bounds [-1,1], [-2,2], [-2,2], [-2,2], [-1,1] as
            // offsets from intX. For a unit at (10,10) and the point (12,8), row is 0 and the
            // bounds are 9 to 11, so the point is not visible.
            int row = range + (y - intY);
            int currentStart = unitType.getVisionStart()[row] + intX;
            int currentStop = unitType.getVisionStop()[row] + intX;
            if(currentStart <= x && x <= currentStop) return true;
            else return false;
        }
    }

    /**
     * Called by actions or the manager to indicate that the unit has been
     * destroyed.
     */
    public void markAsDestroyed(){
        isDestroyed = true;
    }

    /**
     * Identity rests on the handle alone: equals, compareTo and hashCode ignore every other field.
     */
    public boolean equals(Object obj) {
        if(!(obj instanceof Unit)) return false;
        else return this.handle == ((Unit)obj).getHandle();
    }

    public int compareTo(Object o) {
        // This unit sorts before any non-Unit.
        if(!(o instanceof Unit)) return -1;
        else return (new Integer(this.handle)).compareTo(new Integer(((Unit)o).getHandle()));
    }

    public int hashCode(){
        return (new Integer(handle)).hashCode();
    }
}
