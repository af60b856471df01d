/*
 * Shared base for the game's screens. The constructor captures the context's player, settings,
 * sprite batch and scale; when asked to initialize, it also loads four normal and four tiny button
 * skins plus their disabled images, and takes the font renderer, effects and dialog from the
 * context. Subclasses supply update(), render() and enter(), and call the protected draw helpers
 * from render(). drawFrame() finishes each frame: it draws queued text, any fade or dialog
 * overlay, then flushes and ends the batch.
 */
package app.game;

import java.text.NumberFormat;
import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

import app.core.GameContext;
import app.text.AssetLoader;
import app.text.ColorFill;
import app.text.FontRenderer;
import app.text.GlyphQuad;
import app.text.ImageLoader;
import app.text.Motion;
import app.text.Rect;
import app.ui.Button;
import app.ui.Dialog;
import app.util.EffectManager;
import game.Player;
import game.PlayerSettings;

public abstract class BaseScreen {
	protected GlyphQuad background;
	protected GameContext context;
	protected Player gameState;
	protected PlayerSettings settings;
	protected final float scaleX;
	protected final float scaleY;
	/**
	 * Written by GameRenderer before each render with the frame count of the last full second.
	 */
	public long fps;
	protected Rect textBounds;
	protected int phase;
	protected ImageLoader imageLoader;
	private GlyphQuad[] buttonImages;
	private GlyphQuad[] tinyButtonImages;
	private GlyphQuad disabledButton;
	private GlyphQuad disabledTinyButton;
	protected FontRenderer atlas;
	protected NumberFormat numberFormat;
	protected AssetLoader batch;
	protected EffectManager effects;
	protected Dialog overlay;
	/**
	 * Picks one of the four skins in each button array. It is set only when the constructor
	 * initializes.
	 */
	private int skinIndex;

	/**
	 * With initialize false, the button images, atlas, effects and overlay stay null, so the draw
	 * helpers and drawFrame() need initialize true.
	 */
	public BaseScreen(GameContext context, AssetLoader spriteBatch, float scaleX, float scaleY, boolean initialize) {
		this.context = context;
		this.gameState = context.getPlayer();
		this.settings = context.getSettings();
		this.batch = spriteBatch;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.textBounds = new Rect();

		if (initialize) {
			imageLoader = context.getImageLoader();
			buttonImages = new GlyphQuad[4];
			for (int i = 0; i < buttonImages.length; i++) {
				buttonImages[i] = imageLoader.load("gfx/buttons/button_" + i + ".png", true);
			}

			tinyButtonImages = new GlyphQuad[4];
			for (int i = 0; i < tinyButtonImages.length; i++) {
				tinyButtonImages[i] = imageLoader.load("gfx/buttons/button_tiny_" + i + ".png", true);
			}
			disabledButton = imageLoader.load("gfx/buttons/button_disabled.png", true);
			disabledTinyButton = imageLoader.load("gfx/buttons/button_tiny_disabled.png", true);
			atlas = context.getFontRenderer();
			numberFormat = NumberFormat.getInstance();
			// Numbers format with at most one decimal, so 3.14159 becomes "3.1".
			numberFormat.setMaximumFractionDigits(1);
			effects = context.getEffects();
			overlay = context.getDialog();

			// The button skin changes with the day of the year
			Calendar c = Calendar.getInstance();
			// DAY_OF_YEAR runs from 1 to 366, so the index is always 0 to 3 and fits both
			// four-entry arrays; day 45 gives 45 % 4 = 1, which selects button_1.png.
			skinIndex = c.get(Calendar.DAY_OF_YEAR) % 4;
		}
	}

	public abstract void update();

	public abstract void render(GL10 gl);

	/**
	 * Dimmed buttons use the shared disabled image instead of the skin. The face is then drawn
	 * over either one.
	 */
	protected void drawButton(Button button) {
		if (button.dimmed) {
			batch.draw(disabledButton, button.x, button.y);
		} else {
			batch.draw(buttonImages[skinIndex], button.x, button.y);
		}

		drawButtonFace(button);
	}

	/**
	 * The batch is ended here, so nothing can be drawn through it after this call.
	 */
	protected void drawFrame(GL10 gl) {
		// Draws the text that render() queued before the overlays, so the fade and the dialog
		// dimming cover it.
		atlas.drawQueued();

		final Motion animator = gameState.getAnimator();
		if (!animator.isFinished()) {
			// Fade colour comes from red/green/blue, with progress as alpha.
			ColorFill.fill(0, 0, 800, 480, animator.red, animator.green, animator.blue, animator.progress, batch);
		}

		// Darkens the whole 800x480 area at 75% black behind the dialog.
		if (overlay.shown) {
			ColorFill.fill(0, 0, 800, 480, 0, 0, 0, 0.75f, batch);
			overlay.draw(batch);
		}

		// Second pass for any text queued after the first pass, such as while the dialog was
		// drawn, so it lands on top.
		atlas.drawQueued();
		batch.flush();
		batch.end();
		// Leaves texturing and blending off at the end of every frame.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * The face is drawn at the same origin as the background image.
	 */
	protected void drawButtonFace(Button button) {
		batch.draw(button.face, button.x, button.y);
	}

	protected void drawTinyButton(Button button) {
		if (button.dimmed) {
			batch.draw(disabledTinyButton, button.x, button.y);
		} else {
			batch.draw(tinyButtonImages[skinIndex], button.x, button.y);
		}

		drawButtonFace(button);
	}

	public abstract void enter();
}
