/*
 * Plays the card game offline the way the table screen drives it: newGame, then repeated update
 * calls, with the test acting for the local stack. One test checks the deal once state 1 is over,
 * and the other plays a whole game until state 7 and checks that every card is accounted for.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.assets.AssetSource;
import app.core.GameContext;
import e2.Random;

/**
 * Offline play against the three computer stacks, through SpiderGame as GameTableScreen drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpiderGameTest {
	private final SpiderGame game = new SpiderGame(new GameContext(
			new AssetSource(RuntimeEnvironment.getApplication().getAssets()), new PlayerSettings(), Locale.US));

	/**
	 * Capped at 100000 updates so a state that never ends stops the loop and the assertions report
	 * it instead of hanging.
	 */
	private void updateWhile(int state) {
		for (int i = 0; game.getState() == state && i < 100000; i++) game.update();
	}

	@Test
	public void theDealGivesEightToTheStartingStackAndSevenToEachOther() {
		game.resetLayout();
		game.newGame();
		updateWhile(1);
		int[] sizes = new int[4];
		for (int i = 0; i < 4; i++) sizes[i] = game.getStackCards(i).size();
		// Sorted because which stack starts, and so holds 8, varies from game to game.
		Arrays.sort(sizes);
		assertEquals("[7, 7, 7, 8]", Arrays.toString(sizes));
		assertEquals(8, game.getCurrentStack().getCards().size());
		// 7 cards to each of the 4 stacks plus 1 more to the starter is 29, so 24 of the 53 remain
		// to draw.
		assertEquals(53 - 29, game.getDrawPile().size());
	}

	@Test
	public void aWholeGameEndsWithTheWinnersHandComplete() {
		game.newGame();
		for (int i = 0; game.getState() != 7 && i < 5000000; i++) {
			// The local stack, the one not locked, plays by hand: draw, then discard at random.
			Tableau local = game.getCurrentStack();
			// Acts only in state 4 and only when no card is held, leaving the other stacks and
			// states to update.
			if (game.getState() == 4 && local.getHeldCard() == null) {
				if (local.getCards().size() == 7) {
					// Seven cards means a draw is due; true draws from the pickup pile and is
					// forced when the discard pile is empty, otherwise the pile is a coin toss.
					local.drawFrom(Random.nextInt(2) == 0 || game.getDiscardPile().isEmpty());
				} else {
					// With 8 cards one is discarded from a random place, 0 to 7.
					local.pickCardAt(Random.nextInt(8));
				}
			}
			game.update();
		}
		assertEquals(7, game.getState());
		assertTrue(game.getCurrentStack().isComplete());
		assertEquals(game.canDeal(), game.isWon());
		// Draw pile, discard pile and all four stacks together must still hold all 53 cards.
		int cards = game.getDrawPile().size() + game.getDiscardPile().size();
		for (int i = 0; i < 4; i++) cards += game.getStackCards(i).size();
		assertEquals(53, cards);
	}
}
