package talderix.client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds on to the game state for an object and draws it. A piece keeps track of
 * everything about one object.
 */
public class Piece {
    /**
     * This pieces handle. This is its unique identificator.
     */
    final int handle;
    /**
     * Position on map.
     */
    Position position = new Position();
    /**
     * @supplierCardinality 1
     * @supplierQualifier piece
     */
    String name;
    /**
     * This pieces type. What type of symbol should be drawn?
     *
     * @supplierCardinality 1
     * @supplierQualifier type
     */
    String type;
    /**
     * Is this piece selected by the user?
     */
    boolean selected = false;
    /**
     * Properties: key is property name and value is property value.
     */
    Hashtable properties = new Hashtable();
    /**
     * Messages received by this piece.
     */
    Vector messages = new Vector();
    /**
     * List of actions that this piece can perform.
     */
    Vector actions = new Vector();
    /**
     * The queue where issued actions are put while the server waits to process
     * them.
     *
     * @link aggregationByValue
     */
    ActionQueue actionQueue = new ActionQueue();
    /**
     * The action that appears to be executed by the piece right now.
     */
    Action currentAction = null;
    
    /**
     * Maximum number of stored messages.
     */
    public static final int MAX_MESSAGES = 40;
    
    /**
     * Create a piece with default values.
     */
    public Piece (int handle) {
        this(handle, new Position(0.0, 0.0), "", "");
    }
    
    /**
     * Create a piece with specified values.
     *
     * @param pos position on the map
     */
    public Piece (int handle,
                  Position pos,
                  String name,
                  String type) {
        this.handle = handle;
        setPosition(pos);
        setName(name);
        setType(type);
    }
    
    /**
     * Sets a pieces position on the map.
     *
     * @param pos the position on the map
     */
    public void setPosition(Position pos) {
        position = new Position(pos);
    }
    
    /**
     * Sets a pieces name.
     *
     * @param name the name
     */
    public void setName(String name) {
        // A null name throws NullPointerException here.
        this.name = new String(name);
    }
    
    /**
     * Set a pieces type.
     *
     * @param type the type
     */
    public void setType(String type) {
        this.type = new String(type);
    }

    /**
     * Make this piece selected/deselected.
     *
     * @param selected the desired state of the piece
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    /**
     * Sets a property of the piece
     */
    public void setProperty(Property p) {
        // Properties are keyed by name, so a property with an existing name replaces the old one.
        properties.put(p.getName(), p);
    }
    
    /**
     * Sets a property of the piece
     */
    public void setProperty(String name, String value) {
        setProperty(new Property(name, value));
    }
    
    /**
     * Return the handle of this object.
     */
    public int getHandle() {
        return handle;
    }
    
    /**
     * Return a copy of this pieces position on the map.
     */
    public Position getPosition() {
        return new Position(position);
    }
    
    /**
     * Get the symbol for this piece.
     */
    public Image getSymbol() {
        return Symbols.getPieceSymbol(getType());
    }
    
    /**
     * Returns a copy of this objects name.
     */
    public String getName() {
        return new String(name);
    }
    
    /**
     * Returns a copy of this pieces type.
     */
    public String getType() {
        return new String(type);
    }
    
    /**
     * Has this piece are been selected by the user?
     *
     * @return true if the piece is selected
     */
    public boolean isSelected() {
        return selected;
    }

    public Enumeration getActions() {
        // The enumeration is backed by the live Vector, not by a snapshot.
        return actions.elements();
    }
    
    public Property getProperty(String key) {
        Property p = null;
        try {
            // Returns a copy, or null whenever the lookup or the copy throws, including for an
            // unknown key.
            p = new Property((Property)properties.get(key));
        }
        catch(Exception e) {
            // The property does not exist or has 'null' as value and finding
            // out which case it is is too much work.
        }
        return p;
    }
    
    public Enumeration getMessages() {
	return messages.elements();
    }

    public int getNumberOfMessages() {
        return messages.size();
    }
    
    /**
     * Get *all* the properties of the given piece, sorted.
     */
    public Property[] getProperties() {
        // Hashtables cannot be sorted, gather all properties into an array
        // first.
        Property[] properties = new Property[this.properties.size()];
        Enumeration enumeration = this.properties.elements();
        for(int i = 0; i < properties.length; i++) {
            try {
                // A property whose copy throws leaves a null slot in the array that gets sorted.
                properties[i] = new Property((Property)enumeration.nextElement());
            }
            catch(Exception e) {
                // A property could not be copied, set the reference to null.
                properties[i] = null;
            }
        }

        // The array is now sorted.
        Arrays.sort(properties);

        return properties;
    }

    /**
     * Vector of all the queued actions.
     */
    public Vector getAllQueuedActions() {
        return actionQueue.actions();
    }

    /**
     * Get the executing action.
     *
     * The currently executing action may well be null.
     *
     * @return the currently executing action
     */
    public Action getExecutingAction() {
        return currentAction;
    }
    
    /*
     ***************************************************************************
     * HELPER METHODS * **************************************************************************
     */
    
    public boolean equals(Object o) {
        // Anything that is not a Piece (including null) is not equal.
        try {
            // Equality is by handle alone, consistent with hashCode. A null or a non-Piece
            // argument throws inside the try and yields false.
            return ((Piece)o).getHandle() == handle;
        }
        catch(Exception e) {
            return false;
        }
    }
    
    public int hashCode() {
        return handle;
    }
    
    /**
     * Add an action to this pieces list of available actions.
     *
     * @param action the action to add
     */
    public void addAction(Action action) {
        // Duplicates, as judged by Action.equals, are not added twice.
        if(!actions.contains(action))
            actions.addElement(action);
    }
    
    /**
     * Remove an action from this pieces list of available actions.
     *
     * @param action the action object to remove
     */
    public void removeAction(Action action) {
        actions.removeElement(action);
    }
    
    /**
     * Remove all the actions that this pieces has.
     */
    public void removeAllActions() {
        actions.removeAllElements();
    }
    
    /**
     * Removes a property that exists on this piece.
     *
     * @param name the name of the property
     */
    public void removeProperty(String name) {
        properties.remove(name);
    }
    
    /**
     * Add a message to the pieces list of recently received messages. This is
     * also where the old messages will die as new ones are added.
     *
     * @param mess the received message
     */
    public void addMessage(String mess) {
        // Null and empty messages are ignored and never push out older ones.
        if((mess == null) || mess.equals("")) {
            return;
        }
	// Keeps at most MAX_MESSAGES messages and drops the oldest, at index 0, first. With 40 stored,
	// adding one removes one, so the count stays at 40.
	while (messages.size() >= MAX_MESSAGES)
	    messages.removeElementAt(0);
	messages.add(mess);
    }
    
    /**
     * Queue an action for later execution.
     *
     * @param action the action to be queued
     */
    public void queue(Action action) {
        actionQueue.put(action);
    }

    /**
     * Abort the queued action.
     *
     * @param action the queued action to abort
     */
    public void abortQueuedAction(Action action) {
        actionQueue.remove(action);
    }
    
    /**
     * Abort all executing actions in this piece.
     *
     * This empties the action queue and clears the executing action.
     */
    public void abortAllExecutingActions() {
        actionQueue.empty();
        currentAction = null;
    }
    
    /**
     * Set the queued action to be the executing action and return it.
     *
     * @return the top-most queued action
     */
    public Action executeNextAction() {
        Action action = actionQueue.get();
        // currentAction is replaced by whatever the queue returns.
        currentAction = action;
        return action;
    }

    public void paint(Graphics g, Rectangle r) {
        Image symbol = getSymbol();
        // A piece with no symbol is not drawn at all, not even its selection border.
        if(symbol == null) return;
        // Draw the symbol for the unit.
        g.drawImage(symbol, r.x, r.y, r.width, r.height, null);
        // Draw a border if the unit is selected.
        if(isSelected()) {
            // Draw two nested rectangles, giving a border two pixels wide.
            Color original = g.getColor();
            g.setColor(Color.red);
            // drawRect covers width + 1 pixels, so the outline is shrunk to stay inside r. For a
            // 32x32 square, the outer ring spans offsets 0..31 and the inner ring 1..30.
            g.drawRect(r.x, 
                       r.y, 
                       r.width - 1,
                       r.height - 1);
            g.drawRect(r.x + 1, 
                       r.y + 1, 
                       r.width - 3,
                       r.height - 3);
            // Restores the caller's color so that painting leaves the Graphics state as it was.
            g.setColor(original);
        }
    }
    
}
