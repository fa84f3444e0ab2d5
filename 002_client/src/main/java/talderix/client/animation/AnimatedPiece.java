package talderix.client.animation;

import talderix.client.Piece;
import talderix.client.Position;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * A piece whose symbol is a sequence of frames, shown in turn on the Swing event thread.
 */
public class AnimatedPiece extends Piece {
	Image[] frames;
	int frame=0;
	boolean loop;
	Animator animator;
	Timer timer;
	
	public AnimatedPiece(int id, Position position, String name, String type,
		Image[] frames, int delayMillis, boolean loop, Animator animator) {
		super(id, position, name, type);
		this.frames=frames;
		this.loop=loop;
		this.animator=animator;
		timer=new Timer(delayMillis, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextFrame();
			}
		});
	}
	
	/** Starts showing the frames, one every delay. */
	public void startAnimation() {
		frame=0;
		timer.start();
	}
	
	/** Returns the frame being shown. */
	public Image getSymbol() {
		return frames[frame];
	}
	
	void nextFrame() {
		if (frame+1<frames.length) {
			frame++;
		} else if (loop) {
			frame=0;
		} else {
			timer.stop();
			animator.animationDone(this);
			return;
		}
		animator.repaintAnimation(this);
	}
}
