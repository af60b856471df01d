/*
 * Starts a game from the title through GameStart, then reads the table screen's private fields by
 * name through GameStart.field. The helpers tap by pressing and releasing on the input and then
 * update the screen. playUntil plays the local stack until the screen reaches a chosen state.
 */
package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.GameTableScreen;
import app.input.Input;
import game.Card;
import game.PlayerSettings;
import game.SpiderGame;
import game.Tableau;

/**
 * A game against the three computer stacks, begun from the title through the start command's
 * host and then played on the game screen's own updates (behind the licence check), by taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OfflineGameTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	private final GameStart host = new GameStart();
	private GameTableScreen screen;
	private SpiderGame game;

	@Before
	public void startAGame() throws Exception {
		host.storage = storage.getRoot().toPath();
		host.start();
		host.restartOnTitle();
		host.script("wait 20", "tap 230 185", "wait 20");
		screen = (GameTableScreen) host.currentScreen();
		// localTable is read by name, so renaming that field breaks this setup.
		game = (SpiderGame) GameStart.field(GameTableScreen.class, screen, "localTable");
	}

	private void tap(int x, int y) throws Exception {
		Input input = host.context().getInput();
		input.press(x, y);
		// Pressing and releasing at one point, then updating once, lets the screen see a single
		// tap.
		input.release(x, y);
		screen.update();
	}

	private int state() throws Exception {
		return (Integer) GameStart.field(GameTableScreen.class, screen, "state");
	}

	/** Plays the local stack's turns by taps until the screen reaches the given state. */
	private void playUntil(int state) throws Exception {
		// The 3,000,000-iteration cap ends a game that never reaches the state instead of hanging;
		// the later assertions then fail.
		for (int i = 0; state() != state && i < 3000000; i++) {
			Tableau local = game.getCurrentStack();
			// The test acts only in screen state 3 with game state 4 and no held card; otherwise
			// it just updates.
			if (state() == 3 && game.getState() == 4 && local.getHeldCard() == null) {
				if (local.getCards().size() == 7) {
					// With seven cards the test taps 320, 240. Otherwise it taps 30, 40 into the
					// first card.
					tap(320, 240);
				} else {
					Card card = local.getCards().iterator().next();
					tap((int) card.posX + 30, (int) card.posY + 40);
				}
			}
			screen.update();
		}
	}

	@Test
	public void aGameIsPlayedToItsEndAndTheResultIsSaved() throws Exception {
		playUntil(4);
		PlayerSettings settings = host.context().getSettings();
		assertTrue(game.getCurrentStack().isComplete());
		tap(400, 280);
		assertEquals(7, state());
		// The saved settings must hold exactly one win or one loss, depending on isWon.
		assertTrue(settings.toXml(), settings.toXml().contains(game.isWon() ? "<wins>1</wins><losses>0" : "<wins>0</wins><losses>1"));
		host.script("wait 20");
		assertTrue(host.screen().startsWith("TitleScreen"));
	}

	@Test
	public void theExitButtonOrBackAsksWhetherToQuit() throws Exception {
		playUntil(3);
		tap(770, 20);
		// The tap at 770, 20 should raise the quit prompt.
		assertTrue((Boolean) GameStart.field(GameTableScreen.class, screen, "quitPrompt"));
		tap(400, 330);
		assertFalse((Boolean) GameStart.field(GameTableScreen.class, screen, "quitPrompt"));
		// The tap at 400, 330 closes the prompt and play stays in state 3.
		assertEquals(3, state());
		host.script("back");
		tap(400, 240);
		// After back, the tap at 400, 240 moves the screen to state 7, and a wait returns to the
		// title.
		assertEquals(7, state());
		host.script("wait 20");
		assertTrue(host.screen().startsWith("TitleScreen"));
	}
}
