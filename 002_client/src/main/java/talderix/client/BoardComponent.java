package talderix.client;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * The component that manages drawing the game board.
 */
class BoardComponent extends JComponent {
	private final Board owner;
	
	BoardComponent(Board owner) {
		super();
		this.owner = owner;
	}
	
	/** returns the preferred size of the game board area. */
	public Dimension getPreferredSize() {
		// Preferred, minimum and maximum sizes are equal, so layouts never resize the board away
		// from the buffer size.
		return new Dimension(Board.WIDTH, Board.HEIGHT);
	}
	
	/** Returns the maximum size of this component. */
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}
	
	/** Returns the minimum size of this component. */
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
	
	public void paint(Graphics g) {
		// Each paint redraws the full board into the buffer regardless of g's clip, then copies
		// the buffer.
		owner.repaintBoardArea(new Rectangle(0,0,Board.WIDTH,Board.HEIGHT));
		if (owner.offscreenBuffer!=null) {
			g.drawImage(owner.offscreenBuffer,0,0,this);
		}
	}
}
