/*
 * Decodes images into Android bitmaps and uploads each one as a new GL texture, returning the
 * generated texture id. loadTexture decodes a stream and hands the bitmap to upload, which can
 * also be called directly with a bitmap already in hand.
 */
package app.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Uploads images to the GL device as textures.
 */
public class Canvas {
	private final GL11 gl;

	public Canvas(GL11 gl) {
		this.gl = gl;
	}

	/**
	 * @param linear smooth (linear) filtering, else nearest
	 * @return the texture id
	 */
	public int loadTexture(InputStream in, boolean linear) throws IOException {
		// The finally closes the stream whether decoding succeeds, fails or throws, so callers
		// must not reuse it.
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream returns null for data it cannot decode; this turns that into an
			// IOException before a null can reach upload.
			if (bitmap == null) throw new IOException("Not an image");
			return upload(bitmap, linear);
		} finally {
			in.close();
		}
	}

	public int upload(Bitmap bitmap, boolean linear) {
		int[] ids = new int[1];
		// Each call creates a new texture name, so uploading the same bitmap twice makes two
		// textures.
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		int filter = linear ? GL10.GL_LINEAR : GL10.GL_NEAREST;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
		// Uploads the bitmap as mip level 0, with no border, into the texture bound just above.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		return ids[0];
	}
}
