/*
 * Loads the font atlas through a GL11 that draws nothing, then checks how text at font index 0 is
 * measured and how it is wrapped into lines and pages.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.assets.AssetSource;
import gl.GlDevice;

/**
 * The font atlas as FontRenderer loads it, and text laid out by its glyphs.
 */
@RunWith(RobolectricTestRunner.class)
public class FontRendererTest {
	private final FontRenderer font = new FontRenderer(new AssetLoader(64, GlDevice.create()));

	@Before
	public void load() throws Exception {
		// Runs before each test because measuring and wrapping read the glyphs that load puts in
		// place.
		font.load(new Canvas(GlDevice.create()), new AssetSource(RuntimeEnvironment.getApplication().getAssets()));
	}

	@Test
	public void measuresByTheGlyphsOfEachSize() {
		int i = font.measureText(0, "i", 20), w = font.measureText(0, "W", 20);
		assertTrue(w > i && i > 10);
		// Widths add up, with the gap of 5 on each side counted once.
		assertEquals(i + w - 10, font.measureText(0, "iW", 20));
		// A larger size must give wider text and taller lines for the same font.
		assertTrue(font.measureText(0, "W", 30) > w);
		assertTrue(font.getLineHeight(0, 30) > font.getLineHeight(0, 20));
	}

	@Test
	public void wrapsIntoLinesThatFitAndPagesOfTheBoundsHeight() {
		Rect bounds = new Rect();
		bounds.width = 200;
		// Two line heights per page, so each page may hold at most two lines.
		bounds.height = font.getLineHeight(0, 20) * 2;
		String text = "The first player to build sets of three or four of a kind or a run of the same suit is the winner";
		String[] pages = font.wrapText(0, text, 20, bounds);
		assertTrue(pages.length > 1);
		StringBuilder words = new StringBuilder();
		for (String page : pages) {
			String[] lines = page.split("\n");
			assertTrue(lines.length <= 2);
			for (String line : lines) {
				// Lines are trimmed because wrapping may leave spaces at their ends; the line
				// itself is the failure message.
				assertTrue(line, font.measureText(0, line.trim(), 20) <= 200);
				words.append(line).append(' ');
			}
		}
		// Joining every line and collapsing runs of spaces must give back the original text, so no
		// word is lost, split or reordered.
		assertEquals(text, words.toString().trim().replaceAll(" +", " "));
		// A bar starts a page of its own.
		assertEquals(2, font.wrapText(0, "one|two", 20, bounds).length);
	}
}
