package game;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.core.GameContext;
import e2.Logger;
import e2.Random;

public class SpiderGame
{
	private static final int READY = 0;
	private static final int DEALING = 1;
	private static final int UPDATE_DECK = 2;
	private static final int PLAYING = 3;
	private static final int RETURN_TO_STOCK = 4;
	private static final int CLEARING = 5;
	private static final int SUBMIT = 6;
	private static final int GAME_OVER = 7;
	private static final int READY_DECK = 8;
	private static final int PLAYED = 9;

	private final GameContext host;
	private final List<Card> waste;
	private final List<Card> stock;
	private final List<Card> reserve;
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
   	stock = new ArrayList<Card>(53);
   	waste = new ArrayList<Card>(53);
      reserve = new ArrayList<Card>(53);
      
      this.host = host;
		
		for(int i = 0; i < 4; i++)
		{
			// Each stack draws from this game's waste and discards to reserve, and all four share
			// both lists.
			stacks[i] = new Tableau(waste, reserve);
		}
		
		// Every card stays in stock for the whole game, used to animate and reset it. waste is the
		// pile dealt and drawn from.
		for(int i = 0; i < 53; i++)
		{
			Card card = new Card(i);
			stock.add(card);
			waste.add(card);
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
	   		card = waste.remove(waste.size() - 1);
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
			for(Card next : stock)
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
					state = UPDATE_DECK;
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

			// Locked stacks are played by Tableau.update. The unlocked one waits for finishReturn.
			state = stacks[currentStack].isLocked()
				? PLAYING
				: RETURN_TO_STOCK;
		}
	}

	/**
	 * Starts play once all cards have settled after the deal.
	 */
	private void handleEmptyStock()
	{
		boolean finished = true;
		for(Card next : stock)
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
				: RETURN_TO_STOCK;
		}						
	}

	private void finishSequence()
	{
   	boolean finished = true;
   	
   	for(Card next : stock)
   	{
   		if(next.getAnimState() != 0)
   		{
   			finished = false;
   			break;
   		}
   	}
   	if(finished)
   	{
   		stacks[currentStack].resetCards();
         state = CLEARING;
   	}
	}
   
	private void hideCards()
	{
   	boolean finished = true;
   	for(Card next : stock)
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
   				stacks[i].resetCards();
   			state = SUBMIT;
   		}
   	}
	}

	/**
	 * Animates the cards and runs one step of the current state.
	 */
	public void update()
	{
   	// stock holds every card, so all 53 animate each tick.
   	for(Card next : stock)
   	   next.animate();
   	switch(state)
   	{
   	   case DEALING: dealCard(); break;
   	   case UPDATE_DECK: handleEmptyStock(); break;
   	   case PLAYING: if(stacks[currentStack].update()) advanceStack(); break;
   	   case RETURN_TO_STOCK: if(stacks[currentStack].finishReturn()) advanceStack(); break;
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
   	
   	reserve.clear();
      waste.clear();
      
   	for(Card next : stock)
   	{
   	   next.reset();
      	next.posX = 291;
      	next.posY = 192;
      	waste.add(next);
   	}
   	Random.shuffle(waste);
   	state = READY;
   	currentStack = Random.nextInt(4);
   	dealsDone = 0;
   	// A timer of 0 deals the first card on the first tick.
   	timer = 0;
      state = DEALING;
	}
	
	public void resetLayout()
	{
      for(Card next : stock)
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
	
	public List<Card> getReserve()
	{
		return reserve;
	}

	public List<Card> getWaste()
	{
		return waste;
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
