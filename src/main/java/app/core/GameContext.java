/*
 * Holds one of each shared service for the screens and games. The parts that need no GL are made
 * together with the context or passed to its constructor. The texture manager, image loader, font
 * renderer and dialog stay null until their setters run, so their getters give null before that.
 * The canvas and resource manager are set here but have no getter.
 */
package app.core;

import java.util.Locale;

import app.assets.AssetSource;
import app.highscores.HighscoreTable;
import app.input.Input;
import app.net.Connection;
import app.text.Canvas;
import app.text.FontRenderer;
import app.text.ImageLoader;
import app.ui.Dialog;
import app.util.EffectManager;
import e2.Logger;
import game.Player;
import game.PlayerSettings;
import licence.TokenChecker;

/**
 * Everything the screens and games share. The activity makes it with its parts; the renderer
 * adds the GL parts when the surface is ready.
 */
public class GameContext {
	/**
	 * Made here, so the activity reads it back through getPlayer rather than passing it in.
	 */
	private final Player player = new Player();
	private final PlayerSettings settings;
	private final AssetSource assets;
	private final Locale locale;
	private final EffectManager effects;
	private final Input input = new Input();
	private final Logger log = new Logger();
	private final Connection connection = new Connection();
	private final HighscoreTable highscoreTable = new HighscoreTable();
	private final BuildConfig buildConfig = new BuildConfig();
	private final TokenChecker tokenChecker = new TokenChecker();
	private Canvas canvas;
	private TextureManager textureManager;
	private ImageLoader imageLoader;
	private ResourceManager resourceManager;
	private FontRenderer fontRenderer;
	private Dialog dialog;

	public GameContext(AssetSource assets, PlayerSettings settings, Locale locale) {
		this.assets = assets;
		this.settings = settings;
		this.locale = locale;
		// Built from the same locale that is kept in locale.
		this.effects = new EffectManager(locale);
	}

	public Player getPlayer() { return player; }
	public PlayerSettings getSettings() { return settings; }
	public AssetSource getAssets() { return assets; }
	public Locale getLocale() { return locale; }
	public EffectManager getEffects() { return effects; }
	public Input getInput() { return input; }
	public Logger getLog() { return log; }
	public Connection getConnection() { return connection; }
	public HighscoreTable getHighscoreTable() { return highscoreTable; }
	public BuildConfig getBuildConfig() { return buildConfig; }
	public TokenChecker getTokenChecker() { return tokenChecker; }
	/**
	 * Null until setTextureManager runs.
	 */
	public TextureManager getTextureManager() { return textureManager; }
	public ImageLoader getImageLoader() { return imageLoader; }
	public FontRenderer getFontRenderer() { return fontRenderer; }
	/**
	 * Null until setDialog runs.
	 */
	public Dialog getDialog() { return dialog; }

	public void setCanvas(Canvas canvas) { this.canvas = canvas; }
	public void setTextureManager(TextureManager textureManager) { this.textureManager = textureManager; }
	public void setImageLoader(ImageLoader imageLoader) { this.imageLoader = imageLoader; }
	public void setResourceManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }
	public void setFontRenderer(FontRenderer fontRenderer) { this.fontRenderer = fontRenderer; }
	public void setDialog(Dialog dialog) { this.dialog = dialog; }
}
