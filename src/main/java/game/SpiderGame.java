package game;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.core.GameContext;
import e2.Logger;
import e2.Random;

public class SpiderGame
{
	public static final int READY = 0;
	private static final int DEALING = 1;
	private static final int BEGIN_PLAY = 2;
	public static final int PLAYING = 3;
	public static final int LOCAL_TURN = 4;
	private static final int CLEARING = 5;
	private static final int SUBMIT = 6;
	public static final int GAME_OVER = 7;
	private static final int READY_DECK = 8;
	private static final int PLAYED = 9;

	private final GameContext host;
	private final List<Card> drawPile;
	private final List<Card> deck;
	private final List<Card> discardPile;
	private final Tableau[] stacks;
	private int currentStack;
	private int timer;
	private int turns;
	private int state;
	private int dealsDone;
	
	public SpiderGame
		(GameContext host)
	{
		super();
		
   	stacks = new Tableau[4];
   	deck = new ArrayList<Card>(53);
   	drawPile = new ArrayList<Card>(53);
      discardPile = new ArrayList<Card>(53);
      
      this.host = host;
		
		for(int i = 0; i < 4; i++)
		{
			// Each stack draws from this game's draw pile and discards to its discard pile, and all
			// four share both lists.
			stacks[i] = new Tableau(drawPile, discardPile);
		}
		
		// Every card stays in the deck for the whole game, used to animate and reset it. drawPile
		// is the pile dealt and drawn from.
		for(int i = 0; i < 53; i++)
		{
			Card card = new Card(i);
			deck.add(card);
			drawPile.add(card);
			card.setFaceUp(false);
			card.posX = 291;
			card.posY = 192;
		}
	}

	private void dealCard()
	{
   	Card card;
   
   	// 29 cards go round the stacks, one every 3 ticks, from the starting stack. It gets 8 and the
   	// others 7; the last card lands on it, so it plays first.
   	if(dealsDone < 29)
   	{
		   timer--;
   	   if(timer <= 0)
      	{
	   		card = drawPile.remove(drawPile.size() - 1);
   			if(!stacks[currentStack].isLocked())
   				card.setFaceUp(true);
   			stacks[currentStack].placeCard(card);
   			dealsDone++;
   			if(dealsDone < 29)
   			{
   				currentStack++;
   				if(currentStack >= 4)
   					currentStack = 0;
   				timer = 3;
   			}
      	}
   	} 
		else
		{
			boolean ready = true;
			for(Card next : deck)
			{
				if(next.getAnimState() != 0)
				{
					ready = false;
					break;
				}
			}
			// Layout waits until every card is at rest.
			if(ready)
			{
				for(int i = 0; i < 4; i++)
				{
					stacks[i].layoutCards(false);
					state = BEGIN_PLAY;
				}
			}
		}
	}

	/**
	 * Ends the current turn and moves to the next stack.
	 */
	private void advanceStack()
	{
		turns++;
		
    	if(stacks[currentStack].isComplete())
   	   state = PLAYED;   	       	
		else
		{
			currentStack++;
			if(currentStack >= 4)
				currentStack = 0;

			// Locked stacks are played by Tableau.update. The unlocked one waits for finishTurn.
			state = stacks[currentStack].isLocked()
				? PLAYING
				: LOCAL_TURN;
		}
	}

	/**
	 * Starts play once all cards have settled after the deal.
	 */
	private void beginPlay()
	{
		boolean finished = true;
		for(Card next : deck)
		{
			if(next.getAnimState() != 0)
			{
				finished = false;
				break;
			}
		}
		if(finished)
		{
			// Turns are counted from the end of the deal.
			turns = 0;
			state = stacks[currentStack].isLocked()
				? PLAYING
				: LOCAL_TURN;
		}						
	}

	private void finishSequence()
	{
   	boolean finished = true;
   	
   	for(Card next : deck)
   	{
   		if(next.getAnimState() != 0)
   		{
   			finished = false;
   			break;
   		}
   	}
   	if(finished)
   	{
   		stacks[currentStack].flipCards();
         state = CLEARING;
   	}
	}
   
	private void hideCards()
	{
   	boolean finished = true;
   	for(Card next : deck)
   	{
   		// Cards at rest before the first moving one are turned; the rest wait for a later tick.
   		if(next.getAnimState() != 0)
   		{
   			finished = false;
   			break;
   		}
   		else
   			next.setFaceUp(false);
   	}
   	if(finished)
	      state = READY;
	}
   
	private void endGame()
	{
   	boolean finished = true;
   	
   	for(int i = 0; i < 4; i++)
   	{
   		for(Card card : stacks[i].getCards())
   		{
   			if(card.getAnimState() != 0)
   			{
   				finished = false;
   				break;
   			}
   		}
   	}
   	if(finished)
   	{
   		Logger log = host.getLog();
   		log.log("Ended after " + turns);
   		for(int i = 0; i < 4; i++)
   		{
   			log.log("Player " + i + " had " + stacks[i].getCards());
   		}
   		state = GAME_OVER;
   	}
	}
   
	private void awaitDrop()
	{
   	boolean finished = true;
   	// Any moving card restarts a 60-tick wait, so submission comes 60 ticks after everything has
   	// settled.
   	for(Card next : stacks[currentStack].getCards())
   	{
   		if(next.getAnimState() != 0)
   		{
   			finished = false;
   			timer = 60;
   			break;
   		}
   	}
   	if(finished)
   	{
   		timer--;
   		if(timer <= 0)
   		{
   			for(int i = 0; i < 4; i++)
   				stacks[i].flipCards();
   			state = SUBMIT;
   		}
   	}
	}

	/**
	 * Animates the cards and runs one step of the current state.
	 */
	public void update()
	{
   	// The deck holds every card, so all 53 animate each tick.
   	for(Card next : deck)
   	   next.animate();
   	switch(state)
   	{
   	   case DEALING: dealCard(); break;
   	   case BEGIN_PLAY: beginPlay(); break;
   	   case PLAYING: if(stacks[currentStack].update()) advanceStack(); break;
   	   case LOCAL_TURN: if(stacks[currentStack].finishTurn()) advanceStack(); break;
   	   case CLEARING: awaitDrop(); break;
   	   case SUBMIT: endGame(); break;
   	   case READY_DECK: hideCards(); break;
   	   case PLAYED: finishSequence(); break;
   	}
	}

	/**
	 * Shuffles the cards and starts dealing; only the first stack is not locked.
	 */
	public void newGame()
	{
    	int column = 0;
   	
   	for(int i = 0; i < 4; i++)
   	{
   	   // Only stack 0 is not locked.
   	   stacks[i].setLocked(i != 0);
   	   stacks[i].setup(column);
  		   column++;
   	}
   	
   	discardPile.clear();
      drawPile.clear();
      
   	for(Card next : deck)
   	{
   	   next.reset();
      	next.posX = 291;
      	next.posY = 192;
      	drawPile.add(next);
   	}
   	Random.shuffle(drawPile);
   	state = READY;
   	currentStack = Random.nextInt(4);
   	dealsDone = 0;
   	// A timer of 0 deals the first card on the first tick.
   	timer = 0;
      state = DEALING;
	}
	
	public void resetLayout()
	{
      for(Card next : deck)
      {
         // Rank 13 only comes from an ace placed after a king in Tableau; it gets rank 0 back.
         if(next.getRank() == 13)
            next.setRank(0);
      	next.reset();
      	next.posX = 291;
      	next.posY = 192;
      }
   	state = READY_DECK;
	}

	public Tableau getCurrentStack()
	{
		return stacks[currentStack];
	}
	
	public List<Card> getDiscardPile()
	{
		return discardPile;
	}

	public List<Card> getDrawPile()
	{
		return drawPile;
	}

	public Set<Card> getStackCards(int column)
	{
		return stacks[column].getCards();
	}

	public int getState()
	{
		return state;
	}
	
	public boolean canDeal()
	{
		return !stacks[currentStack].isLocked();
	}

	/**
	 * Did the local stack, the one not locked, win? The winner stays the current stack.
	 */
	public boolean isWon()
	{
		return state == GAME_OVER && canDeal() && stacks[currentStack].isComplete();
	}
}
