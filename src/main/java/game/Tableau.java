package game;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import e2.Random;

/**
 * Manages one of the card-stacks on the table.
 * It is responsible for dealing cards and positioning them correctly.
 * It also detects sets and runs of 3-4 cards in the stack.
 * The stack is complete when 7 of its cards belong to such groups.
 */

public class Tableau
{
	private int columnIndex; // column (0-3)
	/**
	 * TreeSet, so every walk over cards follows Card's ordering. Positions used by slots,
	 * pickCardAt and liftRandomCard refer to that order. A card's suit or rank must not change
	 * while it is in the set; it is taken out first and added back afterwards.
	 */
	private final Set<Card> cards;
	/**
	 * Holds at most eight cards. Grouping nulls each slot it takes, so the order in which groups
	 * are searched decides which cards are left.
	 */
	private final Card[] slots; // working copy of the cards in set order
	private final List<Card> waste;
	private final List<Card> stock;
	private final Set<Card> reserved;
	private final Set<Card> completed;
	private final Set<Card> keptPairs; // pairs already kept in the stack
	private String name;
	private int state;
	private int delay;
	private boolean locked;
	final Set<Integer> hints;
	private Card heldCard;
	private Card jokerCard;
	private boolean faceUpOnDraw;
	
	/**
	 * Both lists are stored as given, so all four stacks draw from and discard to the same piles
	 * as the game.
	 */
	public Tableau
		(List<Card> stockList, List<Card> wasteList)
	{
		super();
		
	    cards = new TreeSet<Card>();
		reserved = new HashSet<Card>();
		completed = new HashSet<Card>();
		keptPairs = new HashSet<Card>();
		hints = new HashSet<Integer>();
		slots = new Card[8];
		faceUpOnDraw = true;
		
		stock = stockList;
		waste = wasteList;
	}
	
	/**
	 * Initialize stack.
	 * @param column table position (0-3)
	 */
	public void setup(int column)
	{
		columnIndex = column;
	
		cards.clear();
		reserved.clear();
		completed.clear();
		keptPairs.clear();
		faceUpOnDraw = true;
		state = 0;
		delay = 30;
	}
	
	/*
	 * Looks for three or four neighbouring cards of the same rank
	 * and marks them as completed.
	 */
    private void collectSets()
    {
    	Card cardAt;
    	int rank;
    	int start;
    	int length;
    	Card next;
    	
    	// Only neighbouring slots can form a set. A group of five or more of one rank is not
    	// marked at all.
    	for(start = 0; start < 8; start++)
    	{
    		cardAt = slots[start];
    		
    		if(cardAt == null)
    			continue;
    		
    		rank = cardAt.getRank();
    		
    		/*
    		 * Find how many cards are of the same rank.
    		 */
    		length = 1;
    		for(int i = start + 1; i < 8; i++)
    		{
    			next = slots[i];
    			if(next == null || next.getRank() != rank)
    				break;
    			length++;
    		}
    		/*
    		 * If there are three or four, mark them all as completed.
    		 */
    		if(length == 3 || length == 4)
    		{
    			completed.add(slots[start]);
    			slots[start] = null;
    			for(int i = start + 1; i < 8; i++)
    			{
    				next = slots[i];
    				if(next == null || next.getRank() != rank)
    					break;
    				completed.add(slots[i]);
    				// Stops as soon as seven cards are completed, the size of a full hand.
    				if(completed.size() == 7)
    					return;
    				slots[i] = null;
    			}
    		}
    	}
    }
	
	/*
	 * Looks for runs of three or four cards in the same suit, with consecutive ranks.
	 * A run that reaches the king may go on with the ace of its suit.
	 * The cards of a run found are marked as completed.
	 */
   
   private void collectRuns()
   {
   	Card cardAt;
   	int rank;
      int suit;
   	int start;
      int aceStart;
   	int length;
   	Card next;
      Card ace;

   	for(start = 0; start < 8; start++)
   	{
   		cardAt = slots[start];
   		
   		if(cardAt == null)
   			continue;
   		
   		rank = cardAt.getRank() + 1;
         suit = slots[start].getSuit();
         
   		/*
   		 * Find how long the run of consecutive ranks in this suit is.
   		 */
   		length = 1;
   		// Cards of other suits between two run members are skipped, so a run need not be
   		// contiguous in slots. A card of the same suit with the wrong rank ends it.
   		for(int i = start + 1; i < 8; i++)
   		{
   			next = slots[i];
   			if(next == null || next.getSuit() != suit)
   				continue;
            if(slots[i].getRank() != rank)
               break;
            rank++;
            length++;
            // Rank 13 means the king was just matched. Example: ranks 10, 11 and 12 of one suit
            // give length 3, and an ace (rank 0) of that suit adds one, for 4.
            if(length >= 2 && rank == 13)
            {
               for(int k = 0; k < 8; ++k)
               {
                  ace = slots[k];
                  if(ace != null
                     && ace.getSuit() == suit
                        && slots[k].getRank() == 0)
                  {
                     ++length;
                  }
               }
            }
   		}
   		/*
   		 * If the run has three, four or seven cards, mark them as completed.
   		 */
   		if(length == 3 || length == 4 || length == 7)
   		{
            // The second pass repeats the same walk, this time marking cards and nulling their
            // slots.
            aceStart = slots[start].getRank() + 1;
            suit = slots[start].getSuit();
            rank = aceStart;
            completed.add(slots[start]);
            slots[start] = null;
   			for(int i = start + 1; i < 8; i++)
   			{
   				next = slots[i];
   				if(next == null || next.getSuit() != suit)
   					continue;
               if(slots[i].getRank() != rank)
                  break;
               ++rank;
               completed.add(slots[i]);
               if(completed.size() == 7)
                  return;
               slots[i] = null;
               if(rank == 13)
               {
                  ace = null;
                  for(int k = 0; k < 8; k++)
                  {
                     next = slots[k];
                     if(next != null
                        && next.getSuit() == suit
                           && slots[k].getRank() == 0)
                     {
                        ace = slots[k];
                        slots[k] = null;
                     }
                  }
                  if(ace != null)
                  {
                     completed.add(ace);
                     if(completed.size() == 7)
                     {
                        /* The ace after the king is stored with rank 13 and re-inserted. */
                        Iterator<Card> it = cards.iterator();
                        while(it.hasNext())
                        {
                           if(it.next().equals(ace))
                              it.remove();
                        }
                        ace.setRank(13);
                        cards.add(ace);
                        layoutCards(false);
                        return;
                     }
                  }
               }
   			}
   		}
   	}
   }
   
	/**
	 * Discards one card: one outside the completed groups if the hand is complete,
	 * else a random card that is neither grouped, kept as a pair nor a joker.
	 */
	private void liftRandomCard()
	{
		// With seven cards grouped, the first card outside the groups in set order is discarded.
		if(completed.size() == 7)
		{
			Iterator<Card> it = cards.iterator();
			while(it.hasNext())
			{
				Card next = it.next();
				if(!completed.contains(next))
				{
					it.remove();
					layoutCards(false);
					state = 2;
					heldCard = next;
					next.selected = true;
					// 440,192 is where discards go; 291,192 in returnWasteToStock is the draw
					// pile.
					heldCard.moveTo(440, 192);					
					heldCard.setFaceUp(true);
					waste.add(heldCard);
					return;
				}
			}
		}

		boolean found = false;
		int counter = 0;
		
		while(!found)
		{
			// choice is a position in set order. A pick that lands on a grouped, kept or joker
			// card removes nothing, and the loop tries again.
			int choice = Random.nextInt(8);
			int slot = 0;
			Iterator<Card> it = cards.iterator();
			
			while(it.hasNext())
			{		
				Card next = it.next();
				// slot counts every card, skipped or not, so it matches the position of choice.
				if(slot != choice
					|| completed.contains(next)
					|| keptPairs.contains(next)
					|| next.joker)
				{
					slot++;
					continue;
				}
			
				it.remove();
				layoutCards(false);
				state = 2;
				heldCard = next;
				next.selected = true;
				heldCard.moveTo(440, 192);				
				heldCard.setFaceUp(true);
				waste.add(heldCard);
				found = true;
				break;
			}
			
			counter++;
			
			// After 100 failed picks the groups and kept pairs are forgotten, so from then on any
			// non-joker card can be picked.
			if(counter == 100)
			{
				/* No way to work out a play now. */
				completed.clear();
				keptPairs.clear();
			}
		}
	}
	
	/**
	 * Computes the hints.
	 */
	private void computeHints()
	{
		for(Card next : cards)
		{
			if(next.joker)
				continue;
			
			// Each code is rank + suit * 13, so suit 2, rank 5 gives 31. The codes are the
			// same-suit neighbours and the same rank in the other three suits. Jokers add none.
			int suit = next.getSuit();
			int rank = next.getRank() - 1;
			if(rank >= 0)
				hints.add(rank + suit * 13);
			rank = next.getRank() + 1;
			if(rank < 13)
				hints.add(rank + suit * 13);
			rank = next.getRank();
			for(int s = 0; s < 4; s++)
			{
				if(s != suit)
					hints.add(rank + s * 13);						
			}			
		}
	}
	
	/*
	 * Find a pair of neighbouring cards of matching rank that is neither
	 * completed nor kept yet. Keep the pair, and mark cards built from
	 * its rank as wanted from the waste.
	 */
	private void findPairAndReserve()
	{
		int rank = -1;
		int slot = 0;

		for(Card next : cards)
		{
			// Assumes at most eight cards.
			slots[slot] = next;
			slot++;
		}
		
		int slotc = 0;
		while(slotc < 8)
		{
			// Only the first free pair is kept per call.
			if(slotc + 1 < 8
				&& slots[slotc + 1].getRank() == slots[slotc].getRank()
				&& !completed.contains(slots[slotc])
				&& !keptPairs.contains(slots[slotc])
				&& !completed.contains(slots[slotc + 1])
				&& !keptPairs.contains(slots[slotc + 1]))
			{
				/*
				 * Keep the pair.
				 */
				keptPairs.add(slots[slotc]);
				keptPairs.add(slots[slotc + 1]);						
				
				rank = slots[slotc].getRank();
				break;
			}
			slotc++;
		}

		// Without a free pair, reserved stays as it was.
		if(rank == -1)
			return;

		for(int s = 0; s < 4; s++)
		{
			reserved.add(new Card(rank + s * 13));
		}
		
		// Cards the stack already keeps as a pair are not wanted again.
		for(Card next : keptPairs)
			reserved.remove(next);
	}

	/*
	 * Transfer cards from the waste pile back to the stock pile.
	 */
	private void returnWasteToStock()
	{
		// Called once the stock has just run empty.
		for(Card next : waste)
		{
			next.setFaceUp(false);
			next.moveTo(291, 192);
			stock.add(next);
		}
		
		// Draws take from the end, so reversing makes the first discarded card the next one drawn.
		// Example: waste a, b, c becomes stock c, b, a, and a is drawn first.
		Collections.reverse(stock);
		waste.clear();
	}
	
	/**
	 * Tries the joker as each hinted card until the hand is complete;
	 * otherwise the joker gets its own value back.
	 */
	private void searchRearrangement()
	{
		Iterator<Card> it;
		
		for(int next : hints)
		{
			// Decodes a computeHints code: 31 gives suit 2, rank 5.
			int suit = next / 13;
			int rank = next % 13;
			
			// The joker leaves the set before its suit and rank change and is re-added afterwards,
			// so the set can order it by its new value.
			it = cards.iterator();
			while(it.hasNext())
			{
				if(jokerCard == it.next())
				{
					it.remove();
					break;
				}
			}
			jokerCard.setSuit(suit);
			jokerCard.setRank(rank);
			it = cards.iterator();
			boolean found = false;
			while(it.hasNext())
			{
				// A hint that is already a card of the stack is skipped.
				if(it.next().equals(new Card(next)))
				{
					found = true;
					break;
				}
			}
			cards.add(jokerCard);
			if(found)
				continue;
			
			// Each try starts from a full copy, because the collect methods null the slots they
			// use.
			int slot = 0;
			for(Card card : cards)
			{
				card.drawOrder = 0;
            card.zIndex = 0;
				slots[slot] = card;
				slot++;
			}
			
			completed.clear();
			collectSets(); // sets first, then runs
			collectRuns();
			
			if(completed.size() == 7)
				return;
			
			// Runs before sets can group different cards, since whichever pass goes first takes
			// its cards out of slots.
			slot = 0;
			for(Card card : cards)
			{
				card.drawOrder = 0;
            card.zIndex = 0;
				slots[slot] = card;
				slot++;
			}
			
			completed.clear();
			collectRuns(); // runs first, then sets
			collectSets();
			
			if(completed.size() == 7)
				return;
		}
		
		// No hint completed the hand: the joker returns to suit 4, rank 0 and is re-inserted at
		// that position.
		jokerCard.setSuit(4);
		jokerCard.setRank(0);
		it = cards.iterator();
		while(it.hasNext())
		{
			if(jokerCard == it.next())
			{
				it.remove();
				break;
			}
		}
		cards.add(jokerCard);
	}
	
	/**
	 * Adds a dealt card and sends it to the stack's place on the table.
	 * @param card the dealt card
	 */
	public void placeCard(Card card)
	{
		cards.add(card);

		// Columns 0 and 2 share x 366 at y 354 and 30; columns 1 and 3 share y 192 at x 33 and
		// 698.
		switch(columnIndex)
		{
		   case 0:
      		card.moveTo(366, 354);
      		break;
   		case 1:
      		card.moveTo(33, 192);
      		break;
   		case 2:
      		card.moveTo(366, 30);
      		break;
	      case 3:
   	      card.moveTo(698, 192);
      		break;
		}
	}
	
	/**
	 * Groups the cards into sets and runs, trying the joker as hinted cards.
	 */
	public void rebuildSlots()
	{
		int slot = 0;
		
		jokerCard = null;
		for(Card card : cards)
		{
			card.drawOrder = 0;
         card.zIndex = 0;
			// More than eight cards would overflow slots. jokerCard ends as the last joker in
			// set order, or null.
			slots[slot++] = card;
			if(card.joker) jokerCard = card;
		}
		if(jokerCard != null)
			computeHints();
		
		completed.clear();
		collectSets(); // sets first, then runs
		collectRuns();
		// With a joker, every hint is tried after the first grouping order and again after the
		// second. A complete result skips the rest.
		if(completed.size() != 7 && jokerCard != null)
			searchRearrangement();
		
		if(completed.size() != 7)
		{
			slot = 0;
			for(Card card : cards)
			{
				card.drawOrder = 0;
            card.zIndex = 0;
				slots[slot++] = card;
			}
			completed.clear();
			collectRuns(); // runs first, then sets
			collectSets();
		}

		if(completed.size() != 7 && jokerCard != null)
			searchRearrangement();
	}
	
	/**
	 * Runs one step of a computer-played turn.
	 * @return true when the turn has ended
	 */
	public boolean update()
	{
		boolean action = false;
		
		// State 0 waits, then draws or discards; 1 waits for the drawn card to land; 2 waits for
		// the discard.
		if(state == 0)
		{
			delay--;
			if(delay <= 0)
			{
				// A stack below eight cards draws. One already holding eight, as the deal leaves
				// the starting stack, groups and discards at once.
				if(cards.size() < 8)
				{
					boolean skipStock = false;
					
					if(!waste.isEmpty())
					{ // check whether the top of the waste is a wanted card or a joker
						Card card = waste.get(waste.size() - 1);
						// A wanted card or a joker on top of the discard pile is taken instead of
						// drawing, and stops being wanted.
						if(reserved.contains(card) || card.joker)
						{
							/* Take the card from the waste */
							reserved.remove(card);
							waste.remove(waste.size() - 1);
							heldCard = card;
							skipStock = true;
						}
					}
					
					if(!skipStock)
					{
						heldCard = stock.remove(stock.size() - 1);
						// The discard pile is recycled as soon as the draw pile empties.
						if(stock.isEmpty())
							returnWasteToStock();
					}
					
					heldCard.selected = false;
					cards.add(heldCard);
					layoutCards(false);					
					state = 1;
				} 
				else
				{
					/*
					 * Group the cards, keep a pair and discard a card.
					 */
					rebuildSlots();
					
					findPairAndReserve();
					
					liftRandomCard();
				}
				delay = 30;
			}
		}
		else
		if(state == 1)
		{
			// The countdown only runs while the card is at rest; any movement restarts it at 30.
			if(heldCard.getAnimState() == 0)
			{
				delay--;
				if(delay <= 0)
				{
					heldCard.setFaceUp(false);
					
					/*
					 * Group the cards, keep a pair and discard a card.
					 */
					rebuildSlots();
					
					findPairAndReserve();
					
					liftRandomCard();					
				}
			} else
				delay = 30;
		} else
		if(state == 2)
		{
			if(heldCard.getAnimState() == 0)
			{
				delay--;
				if(delay <= 0)
				{
					// Only here does update report an ended turn.
					action = true;
					heldCard = null;
					state = 0;
					delay = 30;
				}
			} else
				delay = 30;
		}
		return action;
	}
	
	public void reset()
	{
		state = 0;
		heldCard = null;
	}
	
	/**
	 * Finishes a turn played by hand.
	 * @return true once the discarded card has settled
	 */
	public boolean finishTurn()
	{
		// Hand-played turn: the drawn card is let go once it lands, and the turn ends when the
		// discard from pickCardAt has landed.
		if(state == 1 && heldCard != null)
		{
			if(heldCard.getAnimState() == 0)
				heldCard = null;
		}
		if(state == 2)
		{
			if(heldCard.getAnimState() == 0)
			{
				state = 0;
				heldCard = null;
				rebuildSlots();
				return true;
			}
		}
		return false;
	}

	/**
	 * Completes a forced move: the held discard goes on moving to the discard pile like any other,
	 * and the hand is grouped again, as finishTurn does once a discard has settled.
	 */
	public void applyMove()
	{
		state = 0;
		heldCard = null;
		rebuildSlots();
	}

	/**
	 * Discards the card at the given position in the stack.
	 * @param pos position in the stack
	 */
	public void pickCardAt(int pos)
	{
		// pos counts in set order. A pos past the last card removes nothing and leaves state
		// unchanged.
		Iterator<Card> it = cards.iterator();
		
		int slot = 0;
		while(it.hasNext())
		{		
			Card next = it.next();
			if(slot != pos)
			{
				slot++;
				continue;
			}
		
			it.remove();
			layoutCards(false);
			state = 2;
			heldCard = next;
			heldCard.selected = true;
			heldCard.moveTo(440, 192);			
			heldCard.setFaceUp(true);
			waste.add(heldCard);
			break;
		}
	}
	
	/**
	 * Draws the top card of the stock or of the waste.
	 * @param fromStock true to draw from the stock
	 * @return false if that pile is empty
	 */
	public boolean drawFrom(boolean fromStock)
	{
		int index;
		
		if(fromStock)
		{
			// An empty pile returns false and changes nothing.
			index = stock.size() - 1;
			if(index < 0)
				return false;
			
			heldCard = stock.remove(index);
			if(stock.isEmpty())
				returnWasteToStock();
		} else
		{
			index = waste.size() - 1;
			if(index < 0)
				return false;

			heldCard = waste.remove(index);
		}
		heldCard.selected = false;
		// The flag is passed straight to setFaceUp.
		heldCard.setFaceUp(faceUpOnDraw);
		cards.add(heldCard);
		layoutCards(false);
		state = 1;
		return true;
	}
	
	public void flipCards()
	{
		for(Card card : cards)
		{
			card.beginFlip();
		}
	}

	/**
	 * Spreads the cards along the stack's side of the table.
	 * @param immediate place the cards at once instead of moving them
	 */
   
	public void layoutCards(boolean immediate)
	{
		int x, y;
		int xgap, ygap, gap;

		switch(columnIndex)
		{
		   case 0:
   		case 2:
      		// Cards 69 wide share 549 units from x 125. Seven cards: (549 - 483) / 6 = 11, a step
      		// of 80, and the last ends at 674. Eight cards: -3 / 7 truncates to 0, a step of 69,
      		// and the row runs 3 units longer.
      		x = 125;
      		gap = 549 - cards.size() * 69;
      		xgap = cards.size() > 1
         		? gap / (cards.size() - 1)
            	: gap;
      		for(Card card : cards)
      		{
         		if(immediate)
        		{
            	card.posX = x;
            	card.posY = columnIndex == 2 ? 30 : 354;
         		}
         		else card.moveTo(x, columnIndex == 2 ? 30 : 354);
         		x += 69 + xgap;
      		}
      		break;
   		case 1:
   		case 3:
      		// Cards 96 tall share 342 units from y 69, so the gap is negative and they overlap.
      		// Seven cards: -330 / 6 = -55, a step of 41. Eight: -426 / 7 truncates to -60, a step
      		// of 36.
      		y = 69;
      		gap = 342 - (cards.size() * 96);
      		ygap = cards.size() > 1
         		? gap / (cards.size() - 1)
            	: gap;
      		for(Card card : cards)
      		{
         		if(immediate)
         		{
            	card.posX = columnIndex == 1 ? 33 : 698;
            	card.posY = y;
         		}
         		else card.moveTo(columnIndex == 1 ? 33 : 698, y);
         		y += 96 + ygap;
      		}
      		break;
		}
	}
	
	/**
	 * Returns the live set; changing it changes the stack.
	 */
	public Set<Card> getCards()
	{
		return cards;
	}

	public Card getHeldCard()
	{
		return heldCard;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Seven grouped cards make a complete hand.
	 */
	public boolean isComplete()
	{
		return (completed.size() == 7);
	}

	public boolean isLocked()
	{
		return locked;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public void setFaceUpOnDraw(boolean faceUp)
	{
		faceUpOnDraw = faceUp;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
}
