package app.input;

import app.collision.HitTest;
import app.ui.Button;
import app.ui.TouchPoint;

public class ButtonHit {
	/**
	 * @return true when this update's tap lands on the button and the button is not dimmed
	 */
	public static boolean wasPressed(Button button, TouchPoint touch) {
		return !touch.dragging && !button.dimmed && HitTest.overlaps(touch.x, touch.y, 1, 1,
				button.x, button.y, button.face.width, button.face.height);
	}
}
