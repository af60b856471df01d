package app.assets;

import android.content.res.AssetManager;

/**
 * Where the game's files under assets/ (images, font atlas) are read from.
 */
public class AssetSource {
	private final AssetManager assets;

	public AssetSource(AssetManager assets) {
		this.assets = assets;
	}

	public AssetManager getAssets() {
		return assets;
	}
}
