package app.text;

/**
 * One image in a texture: its place in the atlas, its size and its texture coordinates.
 */
public class Glyph {
	public int atlasX;
	public int atlasY;
	public int width;
	public int height;
	public float u1;
	public float v1;
	public float u2;
	public float v2;
	public int textureId;
}
