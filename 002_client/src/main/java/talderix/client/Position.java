package talderix.client;

/**
 * A position on the game map, in map coordinates.
 */
public class Position {
	public double x, y;
	
	public Position() {
		this(0.0, 0.0);
	}
	
	public Position(double x, double y) {
		this.x=x;
		this.y=y;
	}
	
	public Position(Position p) {
		this(p.x, p.y);
	}
	
	public void translate(double dx, double dy) {
		x+=dx;
		y+=dy;
	}
	
	/** Two positions are equal when both coordinates are. */
	public boolean equals(Object o) {
		if ( !(o instanceof Position) )
			return false;
		return ((Position)o).x==x && ((Position)o).y==y;
	}
	
	public int hashCode() {
		return Double.valueOf(x).hashCode()*31+Double.valueOf(y).hashCode();
	}
}
