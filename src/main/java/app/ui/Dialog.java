/*
 * Holds a yes/no question over the screen. show stores the text and the caller's reason code,
 * clears the choice and marks the dialog shown. handleInput then records yes or no and hides the
 * dialog, and the owner reads choice and getReason afterwards. draw queues the question text and
 * draws the shared skin under each face at fixed positions.
 */
package app.ui;

import app.collision.HitTest;
import app.text.AssetLoader;
import app.text.FontRenderer;
import app.text.GlyphQuad;
import app.text.ImageLoader;
import app.text.Rect;
import app.util.EffectManager;

/**
 * A question over the screen with yes and no. It keeps why it was asked and what was chosen.
 */
public class Dialog {
	public static final int CHOICE_NONE = 0;
	public static final int CHOICE_YES = 1;
	public static final int CHOICE_NO = 2;
	private static final int YES_X = 125, NO_X = 464, BUTTON_Y = 300;

	public boolean shown;
	public int choice;
	private int reason;
	private String text;
	private final GlyphQuad skin;
	private final GlyphQuad yesFace;
	private final GlyphQuad noFace;
	private final FontRenderer font;
	private final EffectManager effects;
	private final Rect bounds = new Rect();

	public Dialog(ImageLoader images, FontRenderer font, EffectManager effects) {
		this.font = font;
		this.effects = effects;
		skin = images.load("gfx/buttons/button_0.png", true);
		yesFace = images.load("gfx/game/yes_button.png", true);
		noFace = images.load("gfx/game/no_button.png", true);
	}

	public void show(String text, int reason) {
		this.text = text;
		this.reason = reason;
		choice = CHOICE_NONE;
		shown = true;
	}

	public int getReason() {
		return reason;
	}

	/**
	 * A tap on yes or no, or the back key (no), chooses and closes the dialog.
	 */
	public void handleInput(TouchPoint touch, boolean back) {
		// Yes is tested first. A touch counts only once the finger is up, but back chooses no even
		// while dragging.
		if (!touch.dragging && hits(touch, YES_X, yesFace)) {
			choice = CHOICE_YES;
		} else if (back || !touch.dragging && hits(touch, NO_X, noFace)) {
			choice = CHOICE_NO;
		} else {
			// Input that hits neither button leaves the dialog shown and the choice at
			// CHOICE_NONE.
			return;
		}
		shown = false;
	}

	private static boolean hits(TouchPoint touch, int x, GlyphQuad face) {
		// The touch is treated as a 1x1 box, so a hit means the point lies within the face's width
		// and height at x, BUTTON_Y.
		return HitTest.overlaps(touch.x, touch.y, 1, 1, x, BUTTON_Y, face.width, face.height);
	}

	public void draw(AssetLoader batch) {
		bounds.x = 100;
		bounds.y = 60;
		bounds.width = 600;
		bounds.height = 220;
		// Only the first wrapped line is queued, laid out at size 30 in the 600x220 box starting
		// at 100, 60.
		font.queueText(0, 1, font.wrapText(0, effects.translate(text), 30, bounds)[0], 30, bounds, 1, 1, 0, null);
		batch.draw(skin, YES_X, BUTTON_Y);
		batch.draw(yesFace, YES_X, BUTTON_Y);
		batch.draw(skin, NO_X, BUTTON_Y);
		batch.draw(noFace, NO_X, BUTTON_Y);
	}
}
