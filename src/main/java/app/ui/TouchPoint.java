package app.ui;

/**
 * One update's pointer as a screen reads it: a tap at x, y unless the finger is still down.
 */
public class TouchPoint {
	public final int x;
	public final int y;
	/** The finger is still down (pressing or dragging), so this is no tap. */
	public final boolean dragging;

	public TouchPoint(int x, int y, boolean dragging) {
		this.x = x;
		this.y = y;
		this.dragging = dragging;
	}
}
