package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The grouping rules of a hand and the draw and discard piles, on Tableau itself.
 */
public class TableauTest {
	private final List<Card> stock = new ArrayList<>();
	private final List<Card> waste = new ArrayList<>();
	private final Tableau hand = new Tableau(stock, waste);

	/** Card id of a rank (0 ace .. 12 king) in a suit (0 clubs, 1 hearts, 2 spades, 3 diamonds). */
	private static int id(int rank, int suit) {
		return rank + suit * 13;
	}

	private boolean complete(int... ids) {
		hand.setup(0);
		for (int id : ids) hand.placeCard(new Card(id));
		hand.rebuildSlots();
		return hand.isComplete();
	}

	@Test
	public void setsAndRunsOfThreeOrFourMakeAHand() {
		assertTrue(complete(id(4, 0), id(4, 1), id(4, 2), id(8, 0), id(8, 1), id(8, 2), id(8, 3)));
		assertTrue(complete(id(1, 1), id(2, 1), id(3, 1), id(6, 2), id(7, 2), id(8, 2), id(9, 2)));
		assertTrue(complete(id(4, 0), id(4, 1), id(4, 2), id(6, 3), id(7, 3), id(8, 3), id(9, 3)));
		assertFalse(complete(id(4, 0), id(4, 1), id(8, 0), id(8, 1), id(1, 3), id(6, 3), id(11, 2)));
		// Five of a rank is no set, and a run needs one suit.
		assertFalse(complete(id(2, 0), id(3, 1), id(4, 0), id(9, 0), id(9, 1), id(9, 2), id(10, 3)));
	}

	@Test
	public void aRunOfSevenAndTheAceAfterTheKing() {
		assertTrue(complete(id(3, 2), id(4, 2), id(5, 2), id(6, 2), id(7, 2), id(8, 2), id(9, 2)));
		assertTrue(complete(id(10, 1), id(11, 1), id(12, 1), id(0, 1), id(5, 0), id(5, 2), id(5, 3)));
		// The ace after the king is kept as rank 13 so it sorts after the king.
		assertTrue(hand.getCards().stream().anyMatch(card -> card.getRank() == 13));
		// Aces do not wrap: king, ace, two is no run.
		assertFalse(complete(id(12, 0), id(0, 0), id(1, 0), id(5, 1), id(5, 2), id(5, 3), id(9, 3)));
	}

	@Test
	public void theJokerIsTriedAsEachHintedCard() {
		// The joker completes the run 6, 7, _ of spades or the set of nines.
		assertFalse(complete(52, id(5, 2), id(6, 2), id(9, 0), id(9, 1), id(9, 3), id(2, 2)));
		assertTrue(complete(52, id(5, 2), id(6, 2), id(9, 0), id(9, 1), id(9, 3), id(9, 2)));
		assertFalse(complete(52, id(5, 2), id(6, 2), id(1, 0), id(1, 1), id(1, 3), id(10, 1)));
		assertTrue(complete(52, id(5, 2), id(6, 2), id(1, 0), id(1, 1), id(1, 3), id(1, 2)));
		// Without a hint that completes the hand it gets its own value back.
		complete(52, id(0, 0), id(3, 1), id(6, 2), id(9, 3), id(11, 0), id(12, 2));
		assertTrue(hand.getCards().stream().anyMatch(card -> card.joker && card.getSuit() == 4 && card.getRank() == 0));
	}

	@Test
	public void theJokerStandsForNoCardAlreadyInTheHand() {
		Card five = new Card(id(4, 0));
		assertEquals(0, five.compareTo(five));
		assertEquals(0, five.compareTo(new Card(id(4, 0))));
		// Four of one suit and a pair of fives: the joker is the third five, of a suit not held.
		assertTrue(complete(52, id(4, 0), id(4, 1), id(0, 2), id(1, 2), id(2, 2), id(3, 2)));
		Card joker = hand.getCards().stream().filter(card -> card.joker).findFirst().get();
		assertEquals(4, joker.getRank());
		assertFalse(joker.getSuit() == 0 || joker.getSuit() == 1);
	}

	@Test
	public void aKeptPairWantsItsRankFromTheDiscardPile() {
		hand.setup(1);
		for (int id : new int[] {id(5, 0), id(5, 1), id(0, 2), id(2, 3), id(7, 0), id(9, 1), id(11, 2), id(12, 3)}) hand.placeCard(new Card(id));
		playTurn();
		Card wanted = new Card(id(5, 2));
		waste.add(wanted);
		stock.add(new Card(id(3, 3)));
		playTurn();
		assertTrue(hand.getCards().stream().anyMatch(card -> card == wanted));
		assertEquals(1, stock.size());
	}

	/** A computer turn: updates, with the cards moving, until the discard has landed. */
	private void playTurn() {
		for (int i = 0; i < 10000 && !hand.update(); i++) {
			hand.getCards().forEach(Card::animate);
			waste.forEach(Card::animate);
		}
	}

	@Test
	public void drawFromEachPileAndDiscard() {
		hand.setup(0);
		assertFalse(hand.drawFrom(true));
		assertFalse(hand.drawFrom(false));
		Card top = new Card(7), discarded = new Card(20);
		stock.addAll(Arrays.asList(new Card(1), top));
		waste.add(discarded);
		assertTrue(hand.drawFrom(true));
		assertEquals(top, hand.getHeldCard());
		assertTrue(hand.drawFrom(false));
		assertTrue(hand.getCards().stream().anyMatch(card -> card == discarded) && waste.isEmpty());
		// The discard goes to the discard pile by its place in the sorted hand.
		hand.pickCardAt(0);
		assertEquals(Arrays.asList(top), waste);
		assertEquals(1, hand.getCards().size());
	}

	@Test
	public void theDiscardPileGoesBackToThePickupPileWhenItRunsOut() {
		hand.setup(0);
		Card last = new Card(0), a = new Card(1), b = new Card(2), c = new Card(3);
		stock.add(last);
		waste.addAll(Arrays.asList(a, b, c));
		assertTrue(hand.drawFrom(true));
		assertEquals(Arrays.asList(c, b, a), stock);
		assertTrue(waste.isEmpty());
	}
}
