import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class Player
{
	// This class represents a player in a blackjack game.
	// It should get the cards it needs from the deck
	// Each Player instance is a pointer to information about the player
	// Players reference each other through setOpponent
	
	// keeps track of information about the game... mostly to be able to update the GUI
	BlackJack game;
	
	// The collection of things to which the Player will have know.
	Deck deck;
	
	// State information
	boolean isComputer;
	
	// Information about the player's current hand
	ArrayList<Card> hand;
	int score;
	ACTION lastAction;
	Player opposingPlayer;
	
	// GUI info
	JPanel cardPanel;
	ArrayList<JLabel> cards;
	
	public Player(BlackJack game, Deck deck, boolean isComputer)
	{
		// instantiate the game
		this.game = game;
		
		// instantiate the deck
		this.deck = deck;
		
		// Instantiate the state information
		this.isComputer = isComputer;

		// Instantiate the player's current hand
		this.hand = new ArrayList<Card>();
		this.score = 0;
		this.lastAction = ACTION.NONE;
		this.opposingPlayer = null;

		// GUI
		this.cardPanel = new JPanel();
		cardPanel.setSize(600,240);
		cardPanel.setMinimumSize(new Dimension(600,240));
		cardPanel.setPreferredSize(new Dimension(600,240));
		cards = new ArrayList<JLabel>();
	}

	/**
	 * The order matters: lastAction becomes HIT before calcScore, because calcScore may then
	 * overwrite it with BUST.
	 */
	public void Hit()
	{
		// first let's draw a card from the deck
		Card next = deck.drawCard();
		// add it to our collection, hand
		hand.add(next);
		// then perform the bookkeeping operations, and set our last action
		// remember, at this point, we can't be busting
		lastAction = ACTION.HIT;
		// then recalculate our score
		calcScore();
		// add our card to the GUI
		JLabel card = new JLabel(next.getImage());
		cards.add(card);
		cardPanel.add(card);
		// updateHand re-adds this panel to the window and refreshes the labels.
		game.updateHand(this);
	}

	public void Stay()
	{
		lastAction = ACTION.STAY;
		game.updateHand(this);
	}

	/**
	 * Unlike discardHand, this also clears the shown cards and resets lastAction.
	 */
	public void resetHand()
	{
		// empty our hand
		// discard all the cards we currently have
		while ( !hand.isEmpty() )
		{
			deck.discardCard(hand.get(0));
			hand.remove(0);
		}
		// and clear the cards shown in the GUI
		this.cardPanel.removeAll();
		cards.clear();
		lastAction = ACTION.NONE;
	}

	/**
	 * Aces are counted after all other cards, each as 11 if that still fits under 21 with 1 kept
	 * for every ace after it, otherwise as 1. For A, A, 9: 9, then 9+11 = 20, then 20+1 = 21; for
	 * A, A, 10: 10+1+1 = 12.
	 */
	private void calcScore()
	{
		// step 1: add cards up and count.
		int i, acecount = 0;
		this.score = 0;
		for ( i = 0; i < hand.size(); i ++ )
		{
			int cardval = hand.get(i).getRank().score();
			if ( cardval == 1 )
			{
				acecount++;
			}
			else
			{
				score += cardval;
			}
		}
		// step 1, part 2: add aces.
		// but don't bust. so, score + 11 if that plus 1 for each ace left <= 21, else, score++
		for ( i = 0; i < acecount; i++ )
		{
			if ( 21 - score - (acecount - 1 - i) >= 11 )
			{
				score += 11;
			}
			else
				score += 1;
		}
		// step 2: check for busting
		if ( score > 21 )
			lastAction = ACTION.BUST;
		return;
	}

	void takeTurn()
	{
		// decide what to do based on the kind of player
		if ( !isComputer )
		{
			// Waits on the game's monitor, which BlackJack.actionPerformed notifies after a button
			// press.
			synchronized(game)
			{
				// wait for user input
				while ( true )
				{
					try
					{
						game.wait();
						break;
					}
					catch ( InterruptedException ex )
					{
						// keep waiting
					}
				}
			}
		}
		else
		{
			// if the Computer needs to take its turn, this is the strategy.
			// what is the other player's score currently?
			// if the other player's score is greater than mine, hit me
			// wait 1 sec
			int otherPlayerScore = this.opposingPlayer.getScore();
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e ) { }
			if ( otherPlayerScore > score )
			{ // if the other player's score is greater than mine,
				Hit();
			}
			else if ( otherPlayerScore == score && score < 21 )
			{ // if the other player's score is the same as mine, and mine isn't 21,
				Hit();
			}
			else if ( score < 16 )
			{ // if my score isn't very good,
				Hit();
			}
			else
			{ // stay.
				Stay();
			}
		}
	}

	/**
	 * Only returns the cards to the deck; the card labels and lastAction stay as they are.
	 */
	public void discardHand()
	{
		while ( !hand.isEmpty() )
		{
			Card cardToDiscard = hand.get(0);
			deck.discardCard(cardToDiscard);
			hand.remove(0);
		}
	}
	
	public void setOpponent(Player p)
	{
		opposingPlayer = p;
	}
	
	public void resetAction()
	{
		lastAction = ACTION.NONE;
	}
	
	JPanel getCardPanel()
	{
		return cardPanel;
	}
	
	int getScore()
	{
		return score;
	}
	
	ACTION getLastAction()
	{
		return lastAction;
	}
}
