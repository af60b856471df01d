package app.core;

/**
 * The build's flavor, a setting: the system property app.flavor, "store" unless set. The "apk"
 * flavor is sold outside the store, so it has no rate and more-games buttons.
 */
public class BuildConfig {
	private final String flavor = System.getProperty("app.flavor", "store");

	public boolean hasFlavor(String name) {
		return flavor.equals(name);
	}
}
