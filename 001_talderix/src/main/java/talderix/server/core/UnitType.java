/*
 * Holds what is defined for one kind of unit: image bytes, event handler, unit class, vision
 * range, action definitions keyed by action name, and default typed properties. Classes named by
 * strings are loaded through the game class loader and instantiated once, so a wrong type fails
 * while the type is being set up rather than during play. setRange precomputes, for each row of a
 * circular vision area, the leftmost and rightmost column offsets, which setRow fills in and which
 * units read back with their own position added to test visibility.
 */
package talderix.server.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * This is a wrapper class for all data objects related to unit profiles.
 */
public class UnitType {
    String name;
    byte imageData[];
    EventHandler eventHandler;
    Class unitClass;
    int range;
    double rangeSquare;
    int visionStart[];
    int visionStop[];
    HashMap actionDefs;
    /**
     * Default values for this type; Unit.setUnitType copies them into each unit's own properties,
     * so later changes here do not reach units already set up.
     */
    private TypedProperties properties;

    public UnitType(String name) {
        this.name = name;
        actionDefs = new HashMap();
        properties = new TypedProperties();
        this.eventHandler = null;
        this.unitClass = null;
        this.imageData = null;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
    
    /**
     * Both arrays get 2 * range + 1 entries, one per row from range above the centre to range
     * below, and start at MAX_VALUE and MIN_VALUE so the first setRow call for a row always
     * replaces them; a negative range makes the size negative and throws
     * NegativeArraySizeException.
     */
    public void setRange(int range) {
        this.range = range;
        this.rangeSquare = this.range * this.range;
        visionStart = new int[2 * this.range + 1];
        visionStop = new int[2 * this.range + 1];
        for(int i = 0; i < visionStart.length; i++){
            visionStart[i] = Integer.MAX_VALUE;
            visionStop[i] = Integer.MIN_VALUE;
        }
        // midpoint circle algorithm, recording the horizontal extent of
        // each row of the vision circle
        int centerX = 0;
        // Column offsets are relative to the unit, but the centre row sits at index range so row
        // indices start at 0; Unit.canSeeAutomatonAtPosition reverses this with range + (y -
        // intY).
        int centerY = this.range;
        // Each pass mirrors point (a, b) into all octants and widens four rows at once. Worked
        // example for range 1: d starts at 1, the first pass sets row 1 to [-1, 1] and rows 0 and
        // 2 to [0, 0], then d becomes 7, a becomes 1 and b 0, and the loop stops, leaving a plus
        // shape.
        int a = 0, b = this.range, d = 3 - (2 * b);
        while (a <= b) {
            setRow(centerX - b, centerX + b, centerY + a);
            setRow(centerX - b, centerX + b, centerY - a);
            setRow(centerX - a, centerX + a, centerY + b);
            setRow(centerX - a, centerX + a, centerY - b);
            if (d < 0) {
                d = d + (4 * a++) + 6;
            } else {
                d = d + (4 * (a++ - b--)) + 10;
            }
        }
    }

    /**
     * The handler instance created here is kept and shared by every user of this type; a class
     * that is not an EventHandler throws IllegalArgumentException and leaves any earlier handler
     * in place.
     */
    public void setEventHandler(String handler) {
        try{
            Object o = Class.forName(handler,
                true, ReferenceHolder.getGameClassLoader()).newInstance();
            if(o instanceof EventHandler)
                eventHandler = (EventHandler)o;
            else throw new IllegalArgumentException("Not an EventHandler subclass!");
        }catch(ClassNotFoundException e){
            throw new RuntimeException("Class not found\n" + e.getMessage());
        }catch(IllegalAccessException e){
            throw new RuntimeException("Not allowed to instanciate class\n" + e.getMessage());
        }catch(InstantiationException e){
            throw new RuntimeException("Couldn't instanciate class\n" + e.getMessage());
        }
    }

    /**
     * Only the Class is stored; the instance made here just proves the class has a usable
     * no-argument constructor and extends Unit.
     */
    public void setUnitClass(String unitClass) {
        try{
            Class cls = Class.forName(unitClass, true,ReferenceHolder.getGameClassLoader());
            Object o = cls.newInstance();
            if(o instanceof Unit)
                this.unitClass = cls;
            else throw new IllegalArgumentException("Not a Unit subclass!");
        }catch(ClassNotFoundException e){
            throw new RuntimeException("Class not found\n" + e.getMessage());
        }catch(IllegalAccessException e){
            throw new RuntimeException("Not allowed to instanciate class\n" + e.getMessage());
        }catch(InstantiationException e){
            throw new RuntimeException("Couldn't instanciate class\n" + e.getMessage());
        }
    }
    
    public void setProperty(String key, double value){
        properties.setProperty(key, value);
    }

    public void setProperty(String key, int value){
        properties.setProperty(key, value);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public String getName(){
        return name;
    }

    public byte[] getImageData(){
        return imageData;
    }

    public int getRange() {
        return range;
    }

    public double getRangeSquare(){
        return rangeSquare;
    }

    public int[] getVisionStart(){
        return visionStart;
    }

    public int[] getVisionStop(){
        return visionStop;
    }

    public EventHandler getEventHandler() {
        return eventHandler;
    }

    public Class getUnitClass() {
        return unitClass;
    }

    public Set getActionNames(){
        return actionDefs.keySet();
    }

    public Collection getActionDefinitions(){
        return actionDefs.values();
    }

    public ActionDefinition getActionDefinition( String actionName ){
        return (ActionDefinition)actionDefs.get(actionName);
    }

    public boolean isActionInstantaneous(String name){
        // An unknown action name makes the get return null and this line throw
        // NullPointerException, as in the other action lookups below, so callers such as
        // ServerImpl.initiateAction check getActionNames first.
        return ((ActionDefinition)actionDefs.get(name)).isInstantaneous;
    }

    public Class getActionClass(String actionName){
        return ((ActionDefinition)actionDefs.get(actionName)).actionClass;
    }

    public String getActionDescription(String actionName){
        return ((ActionDefinition)actionDefs.get(actionName)).description;
    }

    public String getActionArgumentType(String actionName){
        return ((ActionDefinition)actionDefs.get(actionName)).argumentType;
    }

    public TypedProperties getProperties() {
        return properties;
    }

    public Object getProperty(String key){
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

    public void addAction(String actionName, String description,
            String argumentType, String className){
        // Duplicates are rejected before any class is loaded, so the first definition for a name
        // stays.
        if(actionDefs.containsKey(actionName))
                throw new IllegalArgumentException(
                    "Duplicate definition of action " +
                    actionName + " found.");
        else try{
            Class actionClass = Class.forName(className, true,
                ReferenceHolder.getGameClassLoader());
            Object o = actionClass.newInstance();
            if(o instanceof Action){
                ActionDefinition actionDef = new ActionDefinition(actionName,
                    actionClass, description, argumentType);
                actionDefs.put(actionName, actionDef);
            }else throw new IllegalArgumentException("Not a subclass of Action");
        }catch(ClassNotFoundException e){
            throw new RuntimeException("Class not found\n" + e.getMessage());
        }catch(IllegalAccessException e){
            throw new RuntimeException("Not allowed to instanciate class\n" + e.getMessage());
        }catch(InstantiationException e){
            throw new RuntimeException("Couldn't instanciate class\n" + e.getMessage());
        }
    }

    /**
     * sets the maximum and minimum bounds for the vision matrix
     */
    private void setRow(int xMin, int xMax, int yCoord) {
        // Several octant calls hit the same row, so each bound only moves outward, keeping the
        // widest span seen.
        if(visionStart[yCoord] > xMin)
            visionStart[yCoord] = xMin;
        if(visionStop[yCoord] < xMax)
            visionStop[yCoord] = xMax;
    }
}
