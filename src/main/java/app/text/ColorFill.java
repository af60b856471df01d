package app.text;

/**
 * Fills a rectangle with one colour (0-1 components) through the sprite batch.
 */
public class ColorFill {
	private static final GlyphQuad quad = new GlyphQuad();
	private static final Glyph shape = new Glyph();

	public static void fill(float x, float y, int width, int height, float red, float green, float blue,
			float alpha, AssetLoader batch) {
		// Texture 0 is no texture, so the quad takes the plain colour.
		shape.width = width;
		shape.height = height;
		quad.setGlyph(shape);
		batch.setColor(red * 255, green * 255, blue * 255, alpha);
		batch.drawQuad(quad, x, y);
	}
}
