/*
 * Holds the 52 card objects and eight card-back images loaded from classpath resources under
 * cards80x120, and deals from a shuffled draw pile that is refilled from a discard pile. Players
 * take cards with drawCard and give them back through discardCard, and BlackJack calls resetDeck
 * between games. The same object is also a hidden frame with one button per card back:
 * selectCardBack shows it, and a click stores the choice and passes it to the owner's setCardBack.
 */
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

public class Deck
  extends JFrame
  implements ActionListener, WindowListener
{
	BlackJack owner;
	// every card, indexed by suit and rank
	Card cards[][];
	// a collection of eight different card backs
	ImageIcon cardbacks[];
	// the currently-selected card back (blue #1 at start)
	ImageIcon selectedCardBack;
	// this will let us shuffle properly
	Random rng;
	// two card collections
	ArrayList<Card> currentDeck;
	ArrayList<Card> discardDeck;
	
	// GUI stuff
	JButton cardBackButtons[];
	Container c;
	boolean closed;
	
	public Deck(BlackJack owner)
	{
		this.owner = owner;
		// Eight columns of 102 pixels plus 12, 828 wide in all.
		setSize(102*8+12,190);
		setLocation(200,100);
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		addWindowListener(this);
		
		String[] suitNames = 
				new String[]{"diamonds","hearts","clubs","spades"};
		

		// initialize the cards
		cards = new Card[SUIT.SPADES.value()-SUIT.DIAMONDS.value()+1][13];
		// The first dimension is SPADES minus DIAMONDS plus one, 3-0+1 = 4; each row holds 13, so
		// every rank.value() must fall in 0..12.
		for ( SUIT suit : SUIT.values() )
		{
			for ( RANK rank : RANK.values() )
			{
				// Builds names such as cards80x120/hearts-1.jpg for HEARTS and the rank with value
				// 0; suitNames must stay in the order of the SUIT values.
				URL url = 
						ClassLoader.getSystemResource(
								String.format("cards80x120/%s-%d.jpg", suitNames[suit.value()], rank.value()+1));
				cards[suit.value()][rank.value()] = 
						new Card(url, suit, rank);
				cards[suit.value()][rank.value()].getImage().getImageLoadStatus();
			}
		}
		
		
		// initialize the cardbacks
		cardbacks = new ImageIcon[8]; // there are eight card backs
		
		for ( int i = 0; i < 8; i++ )
		{
			// Indices 0..3 are blue backs 1..4 and indices 4..7 are red backs 1..4; for example, i
			// = 5 gives back-red-2.jpg.
			URL url =
					ClassLoader.getSystemResource(String.format("cards80x120/back-%s-%d.jpg", i<4?"blue":"red", (i%4)+1));
			cardbacks[i] = new ImageIcon(url);
			cardbacks[i].getImageLoadStatus();
		}
		// set the SelectedCardBack
		selectedCardBack = cardbacks[0];
		// initialize our RNG
		rng = new Random();
		// initialize the lists
		currentDeck = new ArrayList<Card>(52);
		discardDeck = new ArrayList<Card>(52);
		// build currentDeck
		resetDeck();
		
		c = getContentPane();
		c.setLayout(new GridLayout(0,8));
		cardBackButtons = new JButton[8];
		for ( int i = 0; i < 8; i++ )
		{
			cardBackButtons[i] = new JButton(cardbacks[i]);
			// The index becomes the action command, which actionPerformed parses back to pick the
			// back.
			cardBackButtons[i].setActionCommand(i+"");
			cardBackButtons[i].addActionListener(this);
			c.add(cardBackButtons[i]);
		}
		closed = true;
	}
	
	public void resetDeck()
	{
		// Refills the draw pile with every card in suit and rank order, then shuffles it.
		currentDeck.clear();
		for ( SUIT suit : SUIT.values() )
		{
			for ( RANK rank : RANK.values() )
			{
				currentDeck.add(cards[suit.value()][rank.value()]);
			}
		}
		shuffle();
	}
	
	private void moveDiscardsToCurrent()
	{
		while ( !discardDeck.isEmpty() )
		{
			currentDeck.add(discardDeck.get(0));
			discardDeck.remove(0);
		}
	}

	public void shuffle()
	{
		ArrayList<Card> tempList = new ArrayList<Card>(currentDeck.size());
		int size = currentDeck.size();
		// Takes cards one at a time from a random position among the i still left, so a 3-card
		// deck uses nextInt(3), then nextInt(2), then nextInt(1).
		for ( int i = size ; i > 0; i-- )
		{
			int nextRandom = rng.nextInt(i);
			tempList.add(currentDeck.get(nextRandom));
			currentDeck.remove(nextRandom);
		}
		while ( !tempList.isEmpty() )
		{
			currentDeck.add(tempList.get(0));
			tempList.remove(0);
		}
	}
	
	public Card drawCard()
	{
		// An empty draw pile is refilled from the discards and shuffled; the exception comes only
		// when both piles are empty.
		if ( currentDeck.size() == 0 )
		{
			if ( discardDeck.size() == 0 )
			{
				System.out.println("currentDeck and discardDeck are out of cards!!!");
				//throw an exception
				throw new RuntimeException("WTF. discard's out of cards.");
			}
			else
			{
				moveDiscardsToCurrent();
				shuffle();
			}
		}
		// Cards are dealt from the front of the list.
		Card drawn = currentDeck.get(0);
		currentDeck.remove(0);
		return drawn;
	}
	
	public void discardCard(Card discard)
	{
		discardDeck.add(discard);
	}
	
	public void selectCardBack()
	{
		closed = false;
		setVisible(true);
		toFront();
		repaint();
	}
	
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		// ev.getActionCommand() should have a digit in it between 0 and 7;
		String command = ev.getActionCommand();
		// The command is the button index set in the constructor.
		int i = Integer.parseInt(command);
		selectedCardBack = cardbacks[i];
		setVisible(false);
		closed = true;
		owner.setCardBack(selectedCardBack);
	}
	
	@Override
	public void windowActivated(WindowEvent event)
	{
		// The window listener methods only log.
		System.out.println("Deck window activated");
	}

	@Override
	public void windowClosed(WindowEvent event)
	{
		System.out.println("Deck window closed");
	}

	@Override
	public void windowClosing(WindowEvent event)
	{
		System.out.println("Deck window closing");
	}

	@Override
	public void windowDeactivated(WindowEvent event)
	{
		System.out.println("Deck window deactivated");
	}

	@Override
	public void windowDeiconified(WindowEvent event)
	{
		System.out.println("Deck window de-iconified");
	}

	@Override
	public void windowIconified(WindowEvent event)
	{
		System.out.println("Deck window iconified");
	}

	@Override
	public void windowOpened(WindowEvent event)
	{
		System.out.println("Deck window opened");
	}
	ImageIcon getSelectedCardBack()
	{
		return selectedCardBack;
	}
}
