package app.input;

/**
 * The pointer in the 800x480 space. -500 means none.
 */
public class PointerState {
	public int x = -500;
	public int y = -500;
	/** The finger's y while it is down, for scrolling. */
	public int dragY = -500;
	/** The finger is down; when it lifts, x and y hold the tap for one update. */
	public boolean pressed;

	PointerState copy() {
		PointerState copy = new PointerState();
		copy.x = x;
		copy.y = y;
		copy.dragY = dragY;
		copy.pressed = pressed;
		return copy;
	}
}
