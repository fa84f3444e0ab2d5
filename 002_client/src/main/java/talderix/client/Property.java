package talderix.client;

/**
 * A named property of a piece, such as its fuel, with its value as text.
 * Properties sort by name.
 */
public class Property implements Comparable {
	final String name;
	final String value;
	
	public Property(String name, String value) {
		this.name=name;
		this.value=value;
	}
	
	/** Copies a property; a null property throws NullPointerException. */
	public Property(Property p) {
		this(p.name, p.value);
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
	public int compareTo(Object o) {
		return name.compareTo(((Property)o).getName());
	}
}
