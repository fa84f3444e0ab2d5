package talderix.client.animation;

/**
 * Is told when an animated piece shows a new frame and when its animation is done.
 */
public interface Animator {
	/** The piece shows a new frame. */
	public void repaintAnimation(AnimatedPiece piece);
	
	/** The piece has shown its last frame. */
	public void animationDone(AnimatedPiece piece);
}
