/*
 * Loads four explosion GIFs once, when the class is first used, and arranges them into a
 * five-frame sequence that every Explosion hands to AnimatedPiece along with its id, position,
 * name, type and animator.
 */
package talderix.client.animation;

import talderix.client.Position;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

/**
 * Animation of an explosion.
 * 
 */
public class Explosion extends AnimatedPiece {

	/**
	 * The explosion frames, loaded once for all explosions.
	 */
	static Image[] explosionFrames;
	static {
		Toolkit tk = Toolkit.getDefaultToolkit();
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		Image frame1 = tk.createImage(cl.getResource("client/icons/explosion1.gif"));
		Image frame2 = tk.createImage(cl.getResource("client/icons/explosion2.gif"));
		Image frame3 = tk.createImage(cl.getResource("client/icons/explosion3.gif"));
		Image frame4 = tk.createImage(cl.getResource("client/icons/explosion4.gif"));

		// MediaTracker needs a component to observe, so a throwaway Canvas serves; waitForAll
		// blocks class initialization until all four images finish loading or fail.
		MediaTracker tracker = new MediaTracker(new Canvas());
		tracker.addImage(frame1, 1);
		tracker.addImage(frame2, 2);
		tracker.addImage(frame3, 3);
		tracker.addImage(frame4, 4);
		try {
			tracker.waitForAll();
		} catch (Exception e) {
		}
		// Plays frame3, frame4, frame3, frame2, frame1: five entries built from four images, with
		// frame3 shown twice.
		explosionFrames = new Image[] { frame3, frame4, frame3, frame2, frame1 };
	}

	/**
	 * Constructor
	 */
	public Explosion(int id, Position position, String name, String type, Animator animator) {
		super(id, position, name, type, Explosion.explosionFrames, 100, false, animator);
	}

}
