package app.text;

import app.assets.AssetSource;
import app.core.TextureManager;
import app.util.EffectManager;

/**
 * Loads the screens' images through the texture manager, which keeps each one once.
 */
public class ImageLoader {
	private final TextureManager textureManager;

	public ImageLoader(AssetSource assets, TextureManager textureManager, Canvas canvas, EffectManager effects) {
		this.textureManager = textureManager;
	}

	/**
	 * @param linear smooth (linear) filtering, else nearest
	 */
	public GlyphQuad load(String path, boolean linear) {
		return textureManager.get(path, linear);
	}
}
