package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import app.core.GameContext;
import e2.Logger;

public class CardGameTest {
	/** A context whose log stays quiet off Android. */
	public static final GameContext CONTEXT = new GameContext(null, null, Locale.ROOT) {
		@Override
		public Logger getLog() {
			return new Logger() {
				@Override
				public void log(String message) {
				}
			};
		}
	};

	/** A game dealt from the unshuffled deck, ready to play. */
	private static CardGame deal(int players, int first) {
		List<Card> cards = new ArrayList<Card>();
		for (int i = 0; i < 53; i++) {
			cards.add(new Card(i));
		}
		CardGame game = new CardGame(CONTEXT);
		game.setUpGame(first, players, new String[] {"A", "B", "C", "D"}, cards);
		while (!game.isReady()) {
			game.update();
		}
		return game;
	}

	@Test
	public void loadStateSortsCardsByMarker() {
		CardGame game = deal(4, 0);
		// Before any marker: draw pile; -2 discard pile; -3 to -6 players 0 to 3; -1 draw pile again
		game.loadState("14:5:-2:7:-3:0:1:-1:6:-4:2:-6:3".split(":"));
		assertEquals("[C6, C7]", game.getDrawPile().toString());
		assertEquals("[C8]", game.getDiscardPile().toString());
		assertEquals("[C1, C2]", game.getHandOf(0).toString());
		assertEquals("[C3]", game.getHandOf(1).toString());
		assertEquals("[]", game.getHandOf(2).toString());
		assertEquals("[C4]", game.getHandOf(3).toString());
	}

	@Test
	public void handleActionPassesTheTurnRound() {
		// First player 1 of 3 is local seat 2, which gets the eighth card and starts
		CardGame game = deal(3, 1);
		assertEquals(8, game.getHandOf(2).size());
		assertEquals(3, game.getState());
		game.handleAction(12);
		assertTrue(game.isLocalTurn());
		assertEquals(4, game.getState());
		game.handleAction(11);
		assertFalse(game.isLocalTurn());
		assertEquals(3, game.getState());
		assertSame(game.getHandOf(1), game.getCurrentPlayer().getCards());
	}
}
