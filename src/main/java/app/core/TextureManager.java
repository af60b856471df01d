/*
 * Turns asset images into textures on first request and serves later requests for the same path
 * from a map. get decodes the asset, uploads it through the manager's own Canvas on the given GL,
 * and wraps it in a quad of the image's pixel size that covers the whole texture. get is
 * synchronized, so concurrent callers for one path share one upload.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

import app.assets.AssetSource;
import app.text.Canvas;
import app.text.Glyph;
import app.text.GlyphQuad;

/**
 * Loads each image once as a texture and hands out a quad of its size.
 */
public class TextureManager {
	private final AssetSource assets;
	private final Canvas canvas;
	/**
	 * Keyed by path only, so the linear flag of the first call holds for all later calls.
	 */
	private final Map<String, GlyphQuad> textures = new HashMap<>();

	public TextureManager(AssetSource assets, GL11 gl) {
		this.assets = assets;
		this.canvas = new Canvas(gl);
	}

	/**
	 * @throws IllegalStateException when the image is missing or unreadable
	 */
	public synchronized GlyphQuad get(String path, boolean linear) {
		GlyphQuad quad = textures.get(path);
		if (quad == null) {
			Bitmap bitmap;
			try (InputStream in = assets.getAssets().open(path)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot load " + path, e);
			}
			if (bitmap == null) throw new IllegalStateException("Not an image: " + path);
			Glyph glyph = new Glyph();
			glyph.width = bitmap.getWidth();
			glyph.height = bitmap.getHeight();
			// u and v run to 1, covering the whole texture.
			glyph.u2 = 1;
			glyph.v2 = 1;
			glyph.textureId = canvas.upload(bitmap, linear);
			quad = new GlyphQuad(glyph);
			textures.put(path, quad);
		}
		return quad;
	}
}
