package talderix.server.core;

/**
 * An event sent to a unit, handled by the <code>EventHandler</code> of its type.
 */
public class UnitEvent {
	private String name;
	private int factor;

	public UnitEvent(String name, int factor) {
		this.name = name;
		this.factor = factor;
	}

	public String getName() {
		return name;
	}

	public int getFactor() {
		return factor;
	}
}
