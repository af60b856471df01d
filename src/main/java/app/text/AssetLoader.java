package app.text;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The sprite batch: gathers quads of one texture and colour and draws them together.
 */
public class AssetLoader {
	/** Two triangles from the quad's corners (0,0), (w,0), (0,h), (w,h). */
	private static final int[] CORNERS = {0, 1, 2, 2, 1, 3};
	private final GL11 gl;
	private final int capacity;
	private final FloatBuffer vertices;
	private final FloatBuffer uvs;
	private int count;
	private int texture = -1;
	private float offsetX, offsetY, rotation;
	private float red = -1, green, blue, alpha;
	private boolean clipping;
	private final int[] viewport = new int[4];

	/**
	 * @param capacity the most quads drawn at once
	 */
	public AssetLoader(int capacity, GL11 gl) {
		this.capacity = capacity;
		this.gl = gl;
		vertices = ByteBuffer.allocateDirect(capacity * 12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		uvs = ByteBuffer.allocateDirect(capacity * 12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void begin() {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		offsetX = offsetY = rotation = 0;
		red = -1;
		setColor(255, 255, 255, 1);
	}

	public void end() {
		flush();
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Draws what is gathered and ends the clip band of fillRect.
	 */
	public void flush() {
		render();
		if (clipping) {
			gl.glDisable(GL10.GL_SCISSOR_TEST);
			clipping = false;
		}
	}

	private void render() {
		if (count == 0) return;
		vertices.position(0);
		uvs.position(0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvs);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count * CORNERS.length);
		vertices.clear();
		uvs.clear();
		count = 0;
	}

	public void setOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
	}

	/** Degrees, about the centre of each quad drawn after it. */
	public void setRotation(float degrees) {
		rotation = degrees;
	}

	/**
	 * @param r 0-255, as g and b
	 * @param a 0-1
	 */
	public void setColor(float r, float g, float b, float a) {
		if (r == red && g == green && b == blue && a == alpha) return;
		render();
		red = r;
		green = g;
		blue = b;
		alpha = a;
		gl.glColor4f(r / 255f, g / 255f, b / 255f, a);
	}

	/** Draws an image in plain white light, so it keeps its own colours. */
	public void draw(GlyphQuad quad, float x, float y) {
		setColor(255, 255, 255, 1);
		drawQuad(quad, x, y);
	}

	/** Draws a quad in the current colour. */
	public void drawQuad(GlyphQuad quad, float x, float y) {
		if (quad.getTextureId() != texture || count == capacity) {
			render();
			texture = quad.getTextureId();
		}
		double angle = Math.toRadians(rotation);
		float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		float cx = quad.width / 2f, cy = quad.height / 2f;
		for (int corner : CORNERS) {
			float px = quad.positions[corner * 3] - cx, py = quad.positions[corner * 3 + 1] - cy;
			vertices.put(x + offsetX + cx + px * cos - py * sin);
			vertices.put(y + offsetY + cy + px * sin + py * cos);
			uvs.put(quad.uvs[corner * 2]);
			uvs.put(quad.uvs[corner * 2 + 1]);
		}
		count++;
	}

	/**
	 * Clips what is drawn next to this band of the surface, in pixels from the top left, until
	 * the next flush.
	 */
	public void fillRect(int x, int y, int width, int height) {
		render();
		gl.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
		gl.glEnable(GL10.GL_SCISSOR_TEST);
		gl.glScissor(x, viewport[3] - y - height, width, height);
		clipping = true;
	}
}
