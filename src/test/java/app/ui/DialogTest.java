/*
 * Drives the dialog with touch points after showing it with a message and a reason, then checks
 * which touches close it and which choice they leave.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.assets.AssetSource;
import app.core.TextureManager;
import app.text.AssetLoader;
import app.text.FontRenderer;
import app.text.ImageLoader;
import app.util.EffectManager;
import gl.GlDevice;

/**
 * The overlay's input: yes, no and back choose and close it, anything else leaves it open.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	@Test
	public void aTapOnYesOrNoOrBackChooses() {
		AssetSource assets = new AssetSource(RuntimeEnvironment.getApplication().getAssets());
		Dialog dialog = new Dialog(new ImageLoader(assets, new TextureManager(assets, GlDevice.create()), null, null),
				new FontRenderer(new AssetLoader(16, GlDevice.create())), new EffectManager(Locale.US));
		// The reason passed here, 1, is what getReason returns after the choice.
		dialog.show("Watch an advert?", 1);
		// A point far off the dialog, a press at 130,310 with the third argument true, and a point
		// at 400,310 all leave it open with no choice.
		dialog.handleInput(new TouchPoint(-500, -500, false), false);
		dialog.handleInput(new TouchPoint(130, 310, true), false);
		dialog.handleInput(new TouchPoint(400, 310, false), false);
		assertTrue(dialog.shown);
		assertEquals(Dialog.CHOICE_NONE, dialog.choice);
		// The same point, 130,310, with the third argument false chooses yes and closes the
		// dialog.
		dialog.handleInput(new TouchPoint(130, 310, false), false);
		assertFalse(dialog.shown);
		assertEquals(Dialog.CHOICE_YES, dialog.choice);
		assertEquals(1, dialog.getReason());

		dialog.show("Quit?", 2);
		// Showing again resets the choice to none.
		assertEquals(Dialog.CHOICE_NONE, dialog.choice);
		dialog.handleInput(new TouchPoint(470, 310, false), false);
		assertEquals(Dialog.CHOICE_NO, dialog.choice);
		dialog.show("Quit?", 2);
		// With the second argument true the off-dialog point still closes the dialog, choosing no.
		dialog.handleInput(new TouchPoint(-500, -500, false), true);
		assertFalse(dialog.shown);
		assertEquals(Dialog.CHOICE_NO, dialog.choice);
	}
}
