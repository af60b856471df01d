package app.collision;

public class HitTest {
	/**
	 * @return true when the rectangle at x, y of w by h overlaps the one at x2, y2 of w2 by h2
	 */
	public static boolean overlaps(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
		return x < x2 + w2 && x2 < x + w && y < y2 + h2 && y2 < y + h;
	}
}
