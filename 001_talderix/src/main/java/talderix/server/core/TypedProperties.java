/*
 * Stores named values in one map and a type tag for each name in a second map with the same keys,
 * so typed getters can refuse a value stored under another tag. The setProperty overloads write
 * both maps together, and the typed getters go through getPropertyOfType, which compares tags
 * before returning anything. The Map methods let the object be passed as a Map, but writes through
 * put or putAll are tagged UNDEFINED and so never satisfy a typed getter.
 */
package talderix.server.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * This is a collection class to manage typed properties. Each property
 * value is stored together with a type string.
 */
public class TypedProperties implements Map {

    /**
     * Maps names to typed values.
     */
    private Map properties;
    /**
     * Maps names to type strings.
     */
    private Map propertyTypes;

    public TypedProperties() {
        properties = new HashMap();
        propertyTypes = new HashMap();
    }

    public TypedProperties(TypedProperties properties) {
        this();
        loadProperties(properties);
    }

    public void setProperty( String name, double value ) {
        setProperty( name, new Double(value), TypedProperties.TYPE_DOUBLE );
    }

    public void setProperty( String name, int value ) {
        setProperty( name, new Integer(value), TypedProperties.TYPE_INT );
    }

    public void setProperty( String name, String value ) {
        setProperty( name, value, TypedProperties.TYPE_STRING );
    }

    /**
     * Value and tag are written together so both maps keep the same key set; a null value is
     * rejected before either map changes, while the type string itself is not checked.
     */
    public void setProperty( String name, Object value, String type ) {
        if(value == null) throw new NullPointerException("You can't add a " + "null value!");
        properties.put(name, value);
        propertyTypes.put(name, type);
    }

    public Object getProperty( String property ) {
        return properties.get(property);
    }

    public String getPropertyType( String property ) {
        return (String)propertyTypes.get(property);
    }

    /**
     * Example: after setProperty("hp", 5) the tag is INT, so getIntProperty("hp") returns 5 but
     * this method throws NoSuchElementException rather than converting.
     */
    public double getDoubleProperty( String property ) {
        return ((Double)getPropertyOfType( property, TypedProperties.TYPE_DOUBLE ))
                .doubleValue();
    }

    public int getIntProperty( String property ) {
        return ((Integer)getPropertyOfType( property, TypedProperties.TYPE_INT ))
                .intValue();
    }

    public String getStringProperty( String property ) {
        return (String)getPropertyOfType( property, TypedProperties.TYPE_STRING );
    }

    /**
     * This is a <b>deprecated variant</b>. You should rather use the type
     * unambigous {@link #getProperty} methods.
     */
    public Object get(Object key) {
        // Keys are converted with toString, so a non-String key finds the entry stored under its
        // text and a null key throws NullPointerException.
        return getProperty(key.toString());
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    /**
     * Loads another properties object into this one. Properties will be overwritten.
     */
    public void loadProperties( TypedProperties newProperties ) {
        // Entries from the other object replace same-named entries here, value and tag alike;
        // names present only here stay.
        this.properties.putAll(newProperties.properties);
        this.propertyTypes.putAll(newProperties.propertyTypes);
    }

    public Object removeProperty(String key) {
        Object oldValue = getProperty(key);
        properties.remove(key);
        propertyTypes.remove(key);
        return oldValue;
    }

    public void clear() {
        properties.clear();
        propertyTypes.clear();
    }

    public boolean containsKey(Object key) {
        return properties.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return properties.containsValue(value);
    }

    public Set entrySet() {
        return properties.entrySet();
    }

    public boolean equals(Object obj) {
        if(obj instanceof TypedProperties){
            TypedProperties other = ( TypedProperties )obj;
            return other.properties.equals(this.properties)
                && other.propertyTypes.equals(this.propertyTypes);
        }
        else return false;
    }

    /**
     * XOR of both maps' hash codes is consistent with equals, which requires both the values and
     * the tags to match.
     */
    public int hashCode() {
        return properties.hashCode() ^ propertyTypes.hashCode();
    }

    public Set keySet() {
        return properties.keySet();
    }

    /**
     * This is a <b>deprecated variant</b>. You should rather use the type
     * unambigous {@link #setProperty} methods, which also allow to define the
     * property types.
     */
    public Object put(Object key, Object value) {
        // The previous value is read before the overwrite so it can be returned as the Map
        // contract expects; the new entry always gets the UNDEFINED tag, even if the name had a
        // typed tag before.
        String index = key.toString();
        Object oldObject = getProperty(index);
        setProperty(index, value, TypedProperties.TYPE_UNDEFINED);
        return oldObject;
    }

    public void putAll(Map map) {
        Iterator i = map.entrySet().iterator();
        Map.Entry currentEntry = null;
        while(i.hasNext()){
            currentEntry = (Map.Entry)i.next();
            put(currentEntry.getKey(), currentEntry.getValue());
        }
    }

    public Object remove(Object key) {
        return removeProperty(key.toString());
    }

    public int size() {
        return properties.size();
    }

    public Collection values() {
        return properties.values();
    }

    private Object getPropertyOfType( String property, String type ) {
        // A missing name yields a null tag, which never equals the requested type, so absent and
        // mistyped properties both throw the same exception.
        if ( type.equals(getPropertyType(property)) ) {
            return getProperty(property);
        }
        else {
            throw new NoSuchElementException("There was no property named "
                    + property + " of type " + type + ".");
        }
    }
    
    public static final String TYPE_DOUBLE = "DOUBLE";
    public static final String TYPE_INT = "INT";
    public static final String TYPE_STRING = "STRING";
    public static final String TYPE_UNDEFINED = "UNDEFINED";
}
