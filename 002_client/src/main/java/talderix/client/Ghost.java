package talderix.client;

/**
 * A piece that the user placed to remember something, or that was left
 * where a piece went out of view. It exists in this client only.
 */
public class Ghost extends Piece {
	public Ghost(int handle, Position pos, String name, String type) {
		super(handle, pos, name, type);
	}
}
