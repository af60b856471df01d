package app.core;

import app.text.ImageLoader;

/**
 * Keeps the image loader that the screens share.
 */
public class ResourceManager {
	private final ImageLoader imageLoader;

	public ResourceManager(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}
}
