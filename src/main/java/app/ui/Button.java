package app.ui;

import app.core.TextureManager;
import app.text.GlyphQuad;

/**
 * A button: its face image at x, y, which is also the area a tap hits.
 */
public class Button {
	public int x;
	public int y;
	public final GlyphQuad face;
	/** Drawn greyed, and taps do not press it. */
	public boolean dimmed;

	public Button(String facePath, TextureManager textures) {
		face = textures.get(facePath, true);
	}
}
