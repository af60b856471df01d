package game;

import app.core.GameContext;

import e2.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class is designed to store the entirety of the game state -- where all the cards are, how many players there are, etc.
 * There is a LOT of game logic in here.
 *
 */
public class CardGame {
	/** Stores every card in the game */
	private final List<Card> deck;
	/** Stores where the cards are before they get put down */
	private final List<Card> drawPile;
	/** Stores where the current discards go */
	private final List<Card> discardPile;
	/** Stores each player's details */
	private final Tableau[] players;
	/** Stores a reference to the app's global context */
	private final GameContext host;
	/** The game state */
	private int state;
	/** The number of the current player */
	private int currentPlayer;
	/** The number of players that are playing */
	private int playerCount;
	/** Has the deal finished and play started? */
	private boolean ready;
	/** The number of cards dealt so far */
	private int dealtCount;
	/** The number of cards to be dealt */
	private int dealLimit;
	/** The number of turns ticks to wait before dealing the next card / collecting the trick */
	private int delayTicks;
	/** How many moves have been made */
	private int turnCount;
	
	/**
	 * All four tableaus always exist, whatever the player count, and all share the one draw and
	 * discard list.
	 */
	public CardGame(GameContext context) {
		this.host = context;
		this.players = new Tableau[4];
		this.deck = new ArrayList<Card>(52);
		this.drawPile = new ArrayList<Card>(52);
		this.discardPile = new ArrayList<Card>(52);
		for (int i = 0; i < 4; i++) {
			this.players[i] = new Tableau(drawPile, discardPile);
		}
		this.state = 0;
	}
	
	/**
	 * This is called during each turn to manage dealing actions.
	 */
	private void dealCards() {
		// Once every card is dealt, play waits until no card in the deck is still moving or
		// spinning.
		if (dealtCount >= dealLimit) {
			boolean ready = true;
			for (Card card : deck) {
				if (card.getAnimState() != 0) {
					ready = false;
					break;
				}
			}
			if (ready) {
				for (int player = 0; player < playerCount; player++) {
					players[player].layoutCards(false);
					this.state = 2; // Dealing is done
				}
			}
			return;
		}
		// Right after set-up delayTicks is 0, so the first card deals at once; after that the
		// reset to 3 gives one card every 3 updates.
		if (--delayTicks > 0) {
			return;
		}
		// Give the next card to the current player
		final Card card = drawPile.remove(drawPile.size() - 1);
		// The local player's cards are dealt face up
		if (currentPlayer == 0) {
			card.setFaceUp(true);
		}
		players[currentPlayer].placeCard(card);
		dealtCount++;
		// The current player does not advance after the last card. With 7 per player plus one, the
		// extra card goes to the starting seat: 29 cards for 4 players, 8 to the starter.
		if (dealtCount < dealLimit) {
			currentPlayer++;
			if (currentPlayer >= playerCount) {
				currentPlayer = 0;
			}
			delayTicks = 3;
		}
	}

	/**
	 * Called after the cards in the hand complete their animations to determine if the game is ready to start.
	 */
	private void beginPlay() {
		for (Card card : deck) {
			if (card.getAnimState() != 0) {
				return; // Still animating
			}
		}
		turnCount = 0;
		// Only the starting seat holds 8 cards, so this tells whether the local player starts.
		state = players[0].getCards().size() == 8 ? 4 : 3;
		ready = true;
	}
	/**
	 * Advances the game state once all cards have finished animating after the current player's cards were flipped.
	 */
	private void finishTurn() {
		for (Card card : deck) {
			if (card.getAnimState() != 0) {
				return; // Still animating
			}
		}
		players[currentPlayer].flipCards();
		state = 5;
	}
	
	/**
	 * Checks whether every player's cards have stopped animating; if so, the game is over and no more turns happen.
	 */
	private void endGame() {
		boolean allDone = true;
		for (int p = 0; p < playerCount; p++) {
			for (Card card : players[p].getCards()) {
				if (card.getAnimState() != 0) {
					allDone = false;
					break;
				}
			}
		}
		final Logger log = host.getLog();
		if (allDone) {
			log.log("Ended after " + turnCount);
			for (int p = 0; p < playerCount; p++) {
				log.log("Player " + p + " had " + players[p].getCards());
			}
			state = 7;
		}
	}
	
	/**
	 * Check to see if the trick that was just played is done animating. If it is, it will be cleaned up a second or so later.
	 */
	private void settleTrick() {
		for (Card card : players[currentPlayer].getCards()) {
			if (card.getAnimState() != 0) {
				// Each update with a card still moving restarts the wait, so cleanup comes 60
				// updates after the trick goes still.
				delayTicks = 60;
				return;
			}
		}
		if (--this.delayTicks <= 0) {
			for (int p = 0; p < playerCount; p++) {
				players[p].flipCards();
			}
			this.state = 6;
		}
	}

	/**
	 * Only movement counts here; a card that is spinning is not reported.
	 */
	public boolean isAnimating() {
		for (Card card : deck) {
			if (card.getAnimState() == 1) {
				return true;
			}
		}
		return false;
	}

	public void update() {
		// Cards animate before the state step, so the checks below see this update's positions.
		for (Card card : deck) {
			card.animate();
		}
		switch (state) {
		case 0:
			// No action while loading
			break;
		case 1:
			dealCards();
			break;
		case 2:
			beginPlay();
			break;
		case 5:
			settleTrick();
			break;
		case 6:
			endGame();
			break;
		case 8:
			finishTurn();
			break;
		}
	}
	public boolean isReady() {
		return ready;
	}
	
	/**
	 * Resets the game state ready for another load.
	 */
	public void reset() {
		this.deck.clear();
		this.drawPile.clear();
		this.discardPile.clear();
		// The pile lists are cleared, not replaced, so the new tableaus still share them with this
		// game.
		for (int i = 0; i < 4; i++) {
			this.players[i] = new Tableau(drawPile, discardPile);
		}
		ready = false;
		this.state = 0;
	}
	
	/**
	 * Sets up the game state for a new game to be started.
	 * @param firstPlayer The player number (0 to n) of the player who should get the first turn)
	 * @param playerCount The number of players
	 * @param names The list of player names
	 * @param list The list of shuffled cards
	 */
	public void setUpGame(int firstPlayer, int playerCount, String[] names, List<Card> list) {
		this.playerCount = playerCount;
		// 4 players give 29 cards: seven each plus one extra for the starting seat.
		this.dealLimit = 7 * playerCount + 1;
		int position = 0; // Represents which position the player called is in
		for (int p = 0; p < playerCount; p++) {
			players[p].setup(position);
			players[p].setFaceUpOnDraw(p == 0);
			// Side seats 1 and 3 get one character per line, so "Ann" becomes "A\nn\nn".
			if (position == 1 || position == 3) {
				// Side positions get the name written vertically, one character per line
				StringBuilder sb = new StringBuilder();
				for (int k = 0; k < names[p].length(); k++) {
					if (sb.length() != 0) {
						sb.append("\n");
					}
					sb.append(names[p].charAt(k));
				}
				players[p].setName(sb.toString());
			} else {
				players[p].setName(names[p]);
			}
			// Two players take seats 0 and 2, facing each other; otherwise seats run 0, 1, 2, 3.
			position += playerCount == 2 ? 2 : 1; // 2 player is special case
		}
		deck.clear();
		discardPile.clear();
		drawPile.clear();
		for (Card card : list) {
			deck.add(card);
			drawPile.add(card);
			card.setFaceUp(false);
			// Cards start on the draw pile's spot, the same point loadState sends draw-pile cards
			// to.
			card.posX = 291f;
			card.posY = 192f;
		}
		final Logger log = host.getLog();
		if (firstPlayer == 0) {
			log.log("Local player will go first.");
		}
		log.log("Local player will go " + firstPlayer);
		// Maps the first player's number onto local seat order: with 4 players, 1 becomes 3 and 3
		// becomes 1.
		this.currentPlayer = firstPlayer == 0 ? 0 : playerCount - firstPlayer;
		log.log("Setting current player to " + this.currentPlayer);
		this.dealtCount = 0;
		this.delayTicks = 0;
		this.state = 1; // Dealing
	}

	/**
	 * Restores the saved game.
	 * @param data the loaded data from the disc
	 */
	public void loadState(String[] data) {
		// Empty the piles and hands before refilling them from the save
		drawPile.clear();
		discardPile.clear();
		// Entries before any marker go to the draw pile.
		int current = -1;
		int player = 3;
		for (Tableau tableau : players) {
			tableau.getCards().clear();
		}
		// Entry 0 is skipped. Any entry that is not a number makes parseInt throw.
		for (int k = 1; k < data.length; k++) {
			int cardId = Integer.parseInt(data[k]);
			if (cardId < 0) {
				// Marker telling which pile or player the following cards belong to
				current = cardId;
				// Markers -3 to -6 select players 0 to 3; -1 is the draw pile and -2 the discard
				// pile.
				player = Math.abs(cardId + 3);
				continue;
			}
			// Cards are looked up in the existing deck, so the deck must already hold them; an ID
			// with no match is dropped.
			for (Card card : deck) {
				if (card.id == cardId) {
					if (current == -1) {
						// Move it to the draw pile
						drawPile.add(card);
						card.moveTo(291, 192);
					} else if (current == -2) {
						// Move it to the discard pile
						discardPile.add(card);
						card.moveTo(440, 192);
					} else {
						// Into the player's cards
						players[player].placeCard(card);
					}
				} // if deck
			} // for deck
		} // for cards
		for (Tableau tableau : players) {
			tableau.layoutCards(false);
		}
	}

	/**
	 * @return the current player's tableau
	 */
	public Tableau getCurrentPlayer() {
		return players[currentPlayer];
	}

	public List<Card> getDiscardPile() {
		return discardPile;
	}
	public List<Card> getDrawPile() {
		return drawPile;
	}
	public Set<Card> getHandOf(int p) {
		return players[p].getCards();
	}

	public String getPlayerName(int player) {
		return players[player].getName(); 
	}
	public boolean isLocalTurn() {
		return currentPlayer == 0;
	}

	/**
	 * @return true when the game is over and the local player won it
	 */
	public boolean isWon() {
		return state == 7 && isLocalTurn();
	}

	public int getState() {
		return state;
	}

	public void requestDraw() {
		state = 3;
	}

	/**
	 * Handles an action taken by the current player.
	 * @param type the type of the selected function
	 */
	public void handleAction(int type) {
		// Every call counts as a move, even a type that leaves the state unchanged.
		turnCount++;
		switch (type) {
		case 11:
			state = 3;
			break;
		case 12:
			state = 4;
			break;
		case 13:
			players[currentPlayer].flipCards();
			state = 8;
			break;
		}

		// Next player
		players[currentPlayer].reset();
		// Type 13 keeps the same player so finishTurn resets that player's cards; every other type
		// passes the turn on.
		if (state != 8) {
			currentPlayer++;
			if (currentPlayer >= playerCount) {
				currentPlayer = 0;
			}
		}
	}
}
