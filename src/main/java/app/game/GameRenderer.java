/*
 * Drives the game on the GL thread. onSurfaceCreated() sets fixed GL state. onSurfaceChanged()
 * sets a pixel projection, and the first time it runs it builds the shared drawing objects and
 * every screen. onDrawFrame() paces frames, updates and draws the current screen, keeps a
 * per-second frame count, and swaps screens when the player's screen number changes. Frames do
 * nothing until initialization has finished.
 */
package app.game;

import android.opengl.GLSurfaceView;
import android.util.Base64;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.json.JSONException;

import app.activity.MainActivity;
import app.core.GameContext;
import app.core.ResourceManager;
import app.core.TextureManager;
import app.text.AssetLoader;
import app.text.Canvas;
import app.text.FontRenderer;
import app.text.ImageLoader;
import app.ui.Dialog;
import e2.Random;
import game.Player;
import game.PlayerSettings;

public class GameRenderer implements GLSurfaceView.Renderer {
	private BaseScreen currentScreen;
	private BaseScreen titleScreen;
	private BaseScreen gameScreen;
	private BaseScreen moreGamesScreen;
	private BaseScreen highscoresScreen;
	private AssetLoader spriteBatch;
	private final GameContext context;
	private final float scaleX, scaleY;
	/**
	 * Starts true and is cleared only after initialize() succeeds. While it is true, onDrawFrame()
	 * returns early.
	 */
	private boolean needsInit;
	private BaseScreen tutorialScreen;
	private BaseScreen creditsScreen;
	private long frameCount;
	private long fps;
	/**
	 * Start time of the last frame that got past the init check. Used to space frames 16 ms apart.
	 */
	private long frameStart;
	/**
	 * Start of the current one-second window for counting frames.
	 */
	private long fpsWindowStart;

	public GameRenderer(GameContext context, final float scaleX, final float scaleY) {
		this.context = context;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.needsInit = true;
	}

	/**
	 * The objects are stored in the context before any screen is built, because the BaseScreen
	 * constructor reads the image loader, font renderer, effects and dialog from the context.
	 */
	private void initialize(final GL10 gl) throws IOException, JSONException {
		Canvas drawer = new Canvas((GL11) gl);
		context.setCanvas(drawer);

		TextureManager textureManager = new TextureManager(this.context.getAssets(), (GL11) gl);
		context.setTextureManager(textureManager);

		ImageLoader imageLoader = new ImageLoader(this.context.getAssets(), textureManager, drawer, context.getEffects());
		context.setImageLoader(imageLoader);

		ResourceManager resourceManager = new ResourceManager(imageLoader);
		context.setResourceManager(resourceManager);

		this.spriteBatch = new AssetLoader(1024, (GL11) gl);

		FontRenderer atlas = new FontRenderer(this.spriteBatch);
		atlas.load(drawer, context.getAssets());
		context.setFontRenderer(atlas);

		Dialog overlay = new Dialog(imageLoader, atlas, context.getEffects());
		context.setDialog(overlay);

		this.gameScreen = new GameTableScreen(context, spriteBatch, scaleX, scaleY);
		this.tutorialScreen = new TutorialScreen(context, spriteBatch, scaleX, scaleY);
		this.titleScreen = new TitleScreen(context, spriteBatch, scaleX, scaleY);
		this.creditsScreen = new CreditsScreen(context, spriteBatch, scaleX, scaleY);
		this.moreGamesScreen = new MoreGamesScreen(context, spriteBatch, scaleX, scaleY);
		this.highscoresScreen = new HighscoresScreen(context, spriteBatch, scaleX, scaleY);

		final PlayerSettings settings = this.context.getSettings();

		// The tutorial is shown only on the first run. The flag is cleared right away, so later
		// starts open the title screen.
		if (settings.isFirstRun()){
			this.currentScreen = this.tutorialScreen;
			settings.setFirstRun(false);
		} else {
			this.currentScreen = this.titleScreen;
		}

		// Only the first screen is entered here. Other screens are entered when onDrawFrame()
		// switches to them.
		this.currentScreen.enter();

		this.frameCount = 0;
		this.fpsWindowStart = System.currentTimeMillis();
		this.frameStart = System.currentTimeMillis();

		this.scheduleDelayedMessage();
	}

	// Sends -1 to the activity handler after a random delay when the token check reports 1
	private void scheduleDelayedMessage() {
	    if (!this.context.getSettings().getToken().equals(new String(Base64.decode("Y29tLnBhcmFsbGVscmVhbGl0aWVzLnVsdHJhcnVtbXk=", Base64.DEFAULT)))) {
	        if (this.context.getTokenChecker().check(this.context.getSettings().getToken()) == 1) {
		        new Thread() {
		            public void run() {
		            	// The delay is in milliseconds: a draw of 12 gives 12000 ms.
		            	final long delay = Random.between(8, 30) * 1000;

		            	try {
							sleep(delay);
						} catch (InterruptedException e) {
						}

		            	// An interrupted sleep is ignored, so the message is still sent.
		            	MainActivity.handler.sendEmptyMessage(-1);
        		    }
        		}.start();
	        }
	    }
	}

	@Override
	public void onDrawFrame(final GL10 gl) {
		// Time since the previous frame started. For example, 5 ms elapsed means a sleep of 11 ms,
		// which caps the rate near 60 frames per second.
		long elapsed = System.currentTimeMillis() - this.frameStart;

		if (elapsed < 16){
			try {
				Thread.sleep(16 - elapsed);
			} catch (InterruptedException e1) {
			}
		}

		// The sleep above still runs before this check, so an uninitialized renderer idles at the
		// same pace.
		if (this.needsInit) {
			return;
		}

		this.frameStart = System.currentTimeMillis();
		final Player gameState = this.context.getPlayer();
		// The screen is captured before update(). If update() changes it, this frame skips render() and
		// the new screen is entered afterwards. Values outside 1..6 keep the current screen but
		// still call enter() on it.
		final int screen = gameState.getScreen();
		this.currentScreen.update();
		this.currentScreen.fps = this.fps;

		if (gameState.getScreen() == screen) {
			this.currentScreen.render(gl);
		}

		// Runs even when render() was skipped, so overlays are drawn and the batch is ended every
		// frame.
		this.currentScreen.drawFrame(gl);

		frameCount++;

		// Once a window reaches 1000 ms, its frame count becomes fps: 58 frames in 1003 ms gives
		// fps 58.
		if (System.currentTimeMillis() - this.fpsWindowStart >= 1000) {
			this.fps = frameCount;
			this.frameCount = 0;
			this.fpsWindowStart = System.currentTimeMillis();
		}

		if (gameState.getScreen() != screen) {
			// Maps screen numbers 1 to 6 to title, game, tutorial, credits, more games and
			// highscores.
			switch (gameState.getScreen()) {
			case 1:
				this.currentScreen = this.titleScreen;
				break;
			case 2:
				this.currentScreen = this.gameScreen;
				break;
			case 3:
				this.currentScreen = this.tutorialScreen;
				break;
			case 4:
				this.currentScreen = this.creditsScreen;
				break;
			case 5:
				this.currentScreen = this.moreGamesScreen;
				break;
			case 6:
				this.currentScreen = this.highscoresScreen;
				break;
			}

			this.currentScreen.enter();
		}
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Swapping the bottom and top arguments puts the origin at the top-left with y growing
		// downward, in surface pixels.
		gl.glOrthof(0, width, height, 0, 1, -1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// needsInit is cleared only after initialize() succeeds, and failures are rethrown
		// unchecked on the GL thread. Later surface changes only reset the projection, while the
		// screens keep the scale they were made with.
		synchronized (this.context.getPlayer()) {
			if (this.needsInit) {
				try {
					initialize(gl);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

				this.needsInit = false;
			}
		}
	}

	@Override
	public void onSurfaceCreated(final GL10 gl, EGLConfig config) {
		gl.glClearColor(0.1f, 0.1f, 0.1f, 0);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}
}
