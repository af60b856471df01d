package game;

/**
 * Contains all the details for one card for which the game engine is managing
 */
public class Card implements Comparable<Card> {
	/** Animation state: 0 = not animating, 1 = moving, 2 = flipping */
	private int animState;
	/** Which suit does this card belong to? */
	private int suit;
	/** Which rank (position) is this card in the suit? */
	private int rank;
	/** Is this card a joker? */
	public boolean joker;
	/** Is its face shown? */
	private boolean faceUp;
	/** The index in the deck */
	public int id;
	/** The position for ordering when drawing. */
	public int drawOrder;
	/** The z-index for when clicking cards. */
	public int zIndex;
	/** The rotation in degrees (0 = none, wraps back to 0 at 360) -- anim only */
	public int angle;
	/** X position on screen, used when singly animating -- anim only */
	public float posX;
	/** Y position on screen, used when singly animating -- anim only */
	public float posY;
	/** X velocity when singly animating -- anim only */
	private float velX;
	/** Y velocity when singly animating -- anim only */
	private float velY;
	/** The X we're aiming for when animating. -- anim only */
	private float targetX;
	/** The Y we're aiming for when animating. -- anim only */
	private float targetY;
	/** Is the card selected? */
	public boolean selected;

	/**
	 * Creates a new card from an ID
	 * @param i The ID of the card; 52 is the joker, otherwise suit = i / 13 and rank = i % 13
	 */
	public Card(int i) {
		id = i;
		// ID 52 is the joker (suit 4, rank 0); other IDs split by 13, so 27 gives suit 2, rank 1,
		// printed "S2".
		if (i == 52) {
			suit = 4;
			rank = 0;
			joker = true;
		} else {
			suit = i / 13;
			rank = i % 13;
		}
		animState = 0;
	}
	@Override
	public int hashCode() {
		return id;
	}
	@Override
	/**
	 * Compares a card to another card to determine which 'sorts' first. 
	 */
	public int compareTo(Card card) {
		if (rank < card.rank) {
			return -1;
		}
		if (rank > card.rank) {
			return 1;
		}
		if (suit < card.suit) {
			return -1;
		}
		if (suit > card.suit) {
			return 1;
		}
		// Only the joker, standing in for a card, shares a rank and suit with another card.
		return Boolean.compare(joker, card.joker);
	}
	
	/**
	 * Quick check to see if two cards are equivalent.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null) return false;
		if (other instanceof Card) {
			Card c = (Card)other;
			if (c.getRank() == rank && c.getSuit() == suit && c.joker == joker) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Clears a previous animation and set up to make the card move (linearly) to the new location.
	 */
	public void moveTo(int x, int y) {
		targetX = x;
		targetY = y;
		velX = targetX - posX;
		velY = targetY - posY;
		// This uses |dx|+|dy|, not straight-line distance, so |velX|+|velY| is 18 per tick: (0,0)
		// to (30,40) gives velX 7.71, velY 10.29.
		double hyp = Math.abs(velX) + Math.abs(velY);
		// At zero distance this avoids dividing by zero and leaves the card with zero velocity.
		if (hyp != 0f) {
			velX /= hyp;
			velY /= hyp;
		} else {
			velX = 0f;
			velY = 0f;
		}
		velX *= 18f;
		velY *= 18f;
		animState = 1;
	}
	/**
	 * Set up to spin the card (used to animate it turning face up). */
	public void beginFlip() {
		// Don't spin if it's already face up
		if (!faceUp) {
			animState = 2;
		}
	}
	/**
	 * Called every game update to progress the card animation (offset and rotation).
	 */
	public void animate() {
		// Runs every update: state 1 moves then settles, state 2 spins, and any other value does
		// nothing.
		switch (animState) {
		case 1:
			move();
			if (settle()) {
				animState = 0;
			}
			break;
		case 2:
			spin();
			break;
		case 0:
		default:
 			break; // No animation
		}
	}

	private void move() {
		posX += velX;
		posY += velY;
	}
	private boolean settle() {
		// Snaps onto the target once within one step on both axes, so the final step never
		// overshoots.
		if (Math.abs(posX - targetX) <= Math.abs(velX) && Math.abs(posY - targetY) <= Math.abs(velY)) {
			posX = targetX;
			posY = targetY;
			velX = 0;
			velY = 0;
			animState = 0;
		}
		return false;
	}
	private void spin() {
		int previous = angle;
		// At 3 degrees per update, 30 updates reach 90, the jump to 270 skips the edge-on half,
		// and 30 more reach 360, so a flip takes 60 updates.
		angle += 3;
		// Skip the edge-on half of the turn and show the face
		if (previous < 90 && angle >= 90) {
			angle += 180;
			faceUp = true;
		}
		// Wrapping to 0 ends the spin; faceUp stays true afterwards.
		if (angle >= 360) {
			angle = 0;
			animState = 0;
		}
	}
	/**
	 * Suits 0 to 3 print as C, H, S, D; the joker's suit 4 falls to the default and prints "J1".
	 * Ranks print 1-based.
	 */
	public String toString() {
		switch (suit) {
		case 0:
			return "C" + (rank + 1);
		case 1:
			return "H" + (rank + 1);
		case 2: 
			return "S" + (rank + 1);
		case 3:
			return "D" + (rank + 1);
		default:
			return "J" + (rank + 1);
			}
	}
	/**
	 * Clears flip and motion state but keeps the current position and target.
	 */
	public void reset() {
		faceUp = false;
		velX = 0f;
		velY = 0f;
		this.angle = 0;
		animState = 0;
	}
	public int getAnimState() {
		return animState;
	}
	public int getSuit() {
		return suit;
	}
	public int getRank() {
		return rank;
	}
	public boolean isFaceUp() {
		return faceUp;
	}
	public void setFaceUp(boolean faceUp) {
		this.faceUp = faceUp;
	}
	public void setSuit(int suit) {
		this.suit = suit;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	
}
