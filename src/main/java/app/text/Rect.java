/*
 * A mutable integer rectangle; its copy constructor makes an independent copy.
 */
package app.text;

public class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect() {
	}

	public Rect(Rect other) {
		x = other.x;
		y = other.y;
		width = other.width;
		height = other.height;
	}
}
