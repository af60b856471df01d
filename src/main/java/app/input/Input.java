package app.input;

/**
 * Touches from the activity's thread, read by the screens once an update.
 */
public class Input {
	private final PointerState pointer = new PointerState();

	/** The finger is down, or moves, at x, y. */
	public synchronized void press(int x, int y) {
		pointer.x = x;
		pointer.y = y;
		pointer.dragY = y;
		pointer.pressed = true;
	}

	/** The finger lifts at x, y: a tap there. */
	public synchronized void release(int x, int y) {
		pointer.x = x;
		pointer.y = y;
		pointer.dragY = -500;
		pointer.pressed = false;
	}

	/**
	 * The pointer for this update. A tap is handed out once, then cleared.
	 */
	public synchronized PointerState getPointer() {
		PointerState state = pointer.copy();
		if (!pointer.pressed) {
			pointer.x = -500;
			pointer.y = -500;
		}
		return state;
	}
}
