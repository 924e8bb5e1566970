/*
 * Runs a two-player blackjack game in a Swing window with a fixed 800 by 600 layout. The main
 * thread loops through playGame, which deals, alternates turns between p1 and p2 and shows the
 * result. A human turn blocks in Player.takeTurn on this frame's monitor until a button press
 * reaches actionPerformed, which changes that player's hand on the event thread and then calls
 * notify. Player calls back into updateHand after every card or stay to refresh the score, action
 * and card panels. The gameOver, quitGame and newGame flags are shared between the two threads and
 * decide when a game and the whole program end.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class BlackJack extends JFrame implements ActionListener
{
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		String command = ev.getActionCommand();
		// Commands match the button labels, because a JButton's action command defaults to its
		// text; renaming a button without changing this string leaves its press unhandled.
		if ( command.equals("Select Deck") )
		{
			// Returning here skips the notify at the end, so opening the card-back window does not
			// end a waiting human turn.
			deck.selectCardBack();
			return;
		}
		else if ( command.equals("Hit me") )
		{
			// This acts directly on currentPlayer from the event thread, unless a computer is
			// playing that turn. The notify at the end then releases the game thread so it can
			// read the new lastAction.
			if ( !currentPlayer.isComputer )
				currentPlayer.Hit();
		}
		else if ( command.equals("Stay") )
		{
			if ( !currentPlayer.isComputer )
				currentPlayer.Stay();
		}
		else if ( command.equals("New Game") )
		{
			// Ending the game with newGame set makes playGame skip the results and play-again
			// dialogs; main then starts another game because quitGame stays false.
			gameOver = true;
			newGame = true;
		}
		else if ( command.equals("Help") )
		{
			String helpText = 
					"How to play blackjack :\r\n" +
					"The objective is to get a higher score than your opponent, without going over 21.\r\n" +
					"Aces are worth one or eleven, depending on whether or not they will make your score go over 21.\r\n" +
					"Everything else is face value, with JQK being worth 10 each.\r\n" +
					"Press Hit to draw another card, and Stay to stick with what you've got.\r\n" +
					"New game starts a new game, Quit quits,\r\n" +
					"and Select Deck selects a different card back for the deck.\r\n" +
					"Good luck!";
			JOptionPane.showMessageDialog(this, helpText, "Blackjack help screen", JOptionPane.INFORMATION_MESSAGE);
		}
		else if ( command.equals("Quit") )
		{
			synchronized(this)
			{
				this.notify();
			}
			// Quit also sets gameOver, so the loop in playGame stops after the woken turn returns,
			// and main sees quitGame and exits.
			quitGame = true;
			gameOver = true;
		}
		
		// Wakes a human player blocked in takeTurn on this frame's monitor; if no thread is
		// waiting, as during a computer turn, the notify has no effect and the press only changes
		// state.
		synchronized(this)
		{
			this.notify();
		}
	}
	
	// let's initialize the deck
	Deck deck = new Deck(this);
	/**
	 * p1 and p2 stay null until the first choosePlayerType; currentPlayer points at whichever of
	 * them takeTurn runs next.
	 */
	Player p1 = null;
	Player p2 = null;
	Player currentPlayer = null;
	/**
	 * These flags are written by actionPerformed on the event thread and read by the game loop on
	 * the main thread.
	 */
	boolean gameOver = false;
	boolean quitGame = false;
	boolean newGame = false;
	
	// a blackjack instance will have the following elements
	Container c = getContentPane();
	// contentPane
	//  |-> playAreaPanel
	//  |    |-> deckAreaPanel
	//  |    |    |-> p1StatusPanel
	//  |    |    |    |-> p1PlayerLabel
	//  |    |    |    |-> p1TypeLabel
	//  |    |    |    |-> p1ScoreLabel
	//  |    |    |    |-> p1ActionLabel
	//  |    |    |-> p2StatusPanel
	//  |    |    |    |-> p2PlayerLabel
	//  |    |    |    |-> p2TypeLabel
	//  |    |    |    |-> p2ScoreLabel
	//  |    |    |    |-> p2ActionLabel
	//  |    |    |-> playersTurnLabel
	//  |    |    |-> deckLabel            [a picture]
	//  |    |-> playerHandAreaPanel
	//  |    |    |-> player.cardPanel     [instances of player class each have a cardPanel]
	//  |    |        |-> player.cards[0..n]
	//  |-> buttonAreaPanel
	//       |-> selectDeck
	//       |-> hit
	//       |-> stay
	//       |-> newGame
	//       |-> help
	//       |-> quitGame
	JPanel playAreaPanel;
	JPanel buttonAreaPanel;
	JPanel deckAreaPanel;
	JPanel playerHandAreaPanel;
	JLabel p1PlayerLabel;
	JLabel p1TypeLabel;
	JLabel p1ScoreLabel;
	JLabel p1ActionLabel;
	JPanel p1StatusPanel;
	JLabel p2PlayerLabel;
	JLabel p2TypeLabel;
	JLabel p2ScoreLabel;
	JLabel p2ActionLabel;
	JPanel p2StatusPanel;
	JLabel playersTurnLabel;
	ImageIcon deckIcon;
	JLabel deckLabel;
	JButton selectDeckButton;
	JButton hitButton;
	JButton stayButton;
	JButton newGameButton;
	JButton helpButton;
	JButton quitGameButton;
	JFrame introFrame;
	JLabel introTextLabel;
	
	// static helper method
	public static void logRectangle(String name, Component comp)
	{
		// Prints a component's bounds in its parent's coordinates, for example deck location {0,0}
		// , dimensions {200,480} for deckAreaPanel.
		Rectangle r = comp.getBounds();
		String s = String.format("%s location {%d,%d} , dimensions {%d,%d}", name, r.x, r.y, r.width, r.height);
		System.out.println(s);
	}
	
	/**
	 * Field initializers have already run, so the Deck exists and has loaded every image, and
	 * getSelectedCardBack below returns its first back.
	 */
	public BlackJack()
	{
		// With a null layout each child is placed only by the setBounds calls further down; a
		// child left without bounds keeps a zero size and does not show.
		c.setLayout(null);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Insets windowInsets = getInsets();
		// The client area is 800 by 600, and the frame's insets are added so the borders do not
		// cut into it.
		int width = 800 + windowInsets.left + windowInsets.right;
		int height = 600 + windowInsets.top + windowInsets.bottom;
		setSize(width, height);
		setMinimumSize(new Dimension(width, height));
		setMaximumSize(new Dimension(width, height));
		setPreferredSize(new Dimension(width, height));
		// Centers the window on a 1024 by 768 screen: with zero insets, x = (1024-800)/2 = 112 and
		// y = (768-600)/2 = 84.
		setLocation((1024-width)/2, (768-height)/2);
		setTitle("Blackjack!");
		playAreaPanel = new JPanel();
		playAreaPanel.setLayout(null);
		playAreaPanel.setSize(800, 480);
		playAreaPanel.setMinimumSize(new Dimension(800, 480));
		playAreaPanel.setPreferredSize(new Dimension(800, 480));
		buttonAreaPanel = new JPanel();
		// One row of six cells gives the buttons equal widths, about 133 pixels each across 800.
		buttonAreaPanel.setLayout(new GridLayout(1,6));
		buttonAreaPanel.setSize(800, 120);
		buttonAreaPanel.setMinimumSize(new Dimension(800, 120));
		buttonAreaPanel.setPreferredSize(new Dimension(800, 120));
		deckAreaPanel = new JPanel();
		deckAreaPanel.setLayout(null);
		deckAreaPanel.setSize(200, 480);
		deckAreaPanel.setMinimumSize(new Dimension(200, 480));
		deckAreaPanel.setPreferredSize(new Dimension(200, 480));
		playerHandAreaPanel = new JPanel();
		playerHandAreaPanel.setLayout(null);
		playerHandAreaPanel.setSize(600, 480);
		playerHandAreaPanel.setMinimumSize(new Dimension(600, 480));
		playerHandAreaPanel.setPreferredSize(new Dimension(600, 480));
		p1PlayerLabel = new JLabel("Player 1");
		p1TypeLabel = new JLabel("");
		p1ScoreLabel = new JLabel("0");
		p1ActionLabel = new JLabel("");
		p1StatusPanel = new JPanel();
		// Four rows stack the player, type, score and action labels.
		p1StatusPanel.setLayout(new GridLayout(4,1));
		p2PlayerLabel = new JLabel("Player 2");
		p2TypeLabel = new JLabel("");
		p2ScoreLabel = new JLabel("0");
		p2ActionLabel = new JLabel("");
		p2StatusPanel = new JPanel();
		p2StatusPanel.setLayout(new GridLayout(4,1));
		playersTurnLabel = new JLabel("");
		deckIcon = deck.getSelectedCardBack();
		deckLabel = new JLabel(deckIcon);
		selectDeckButton = new JButton("Select Deck");
		hitButton = new JButton("Hit me");
		stayButton = new JButton("Stay");
		newGameButton = new JButton("New Game");
		helpButton = new JButton("Help");
		quitGameButton = new JButton("Quit");
		
		// add the action listener to the buttons
		selectDeckButton.addActionListener(this);
		hitButton.addActionListener(this);
		stayButton.addActionListener(this);
		newGameButton.addActionListener(this);
		helpButton.addActionListener(this);
		quitGameButton.addActionListener(this);
		
		// add controls to their containers
		buttonAreaPanel.add(selectDeckButton);
		buttonAreaPanel.add(hitButton);
		buttonAreaPanel.add(stayButton);
		buttonAreaPanel.add(newGameButton);
		buttonAreaPanel.add(helpButton);
		buttonAreaPanel.add(quitGameButton);
		p1StatusPanel.add(p1PlayerLabel);
		p1StatusPanel.add(p1TypeLabel);
		p1StatusPanel.add(p1ScoreLabel);
		p1StatusPanel.add(p1ActionLabel);
		p2StatusPanel.add(p2PlayerLabel);
		p2StatusPanel.add(p2TypeLabel);
		p2StatusPanel.add(p2ScoreLabel);
		p2StatusPanel.add(p2ActionLabel);
		deckAreaPanel.add(p1StatusPanel);
		deckAreaPanel.add(p2StatusPanel);
		deckAreaPanel.add(playersTurnLabel);
		deckAreaPanel.add(deckLabel);
		playAreaPanel.add(deckAreaPanel);
		playAreaPanel.add(playerHandAreaPanel);
		c.add(playAreaPanel);
		c.add(buttonAreaPanel);
		
		// do card positioning
		p1StatusPanel.setBounds(0, 0, 100, 200);
		p2StatusPanel.setBounds(100, 0, 100, 200);
		playersTurnLabel.setBounds(0, 200, 100, 40);
		deckLabel.setBounds(60, 240, 80, 120);
		// The play area takes rows 0 to 479 and the buttons rows 480 to 599, which together fill
		// the 600-pixel height.
		playAreaPanel.setBounds(0, 0, 800, 480);
		buttonAreaPanel.setBounds(0, 480, 800, 120);
		deckAreaPanel.setBounds(0, 0, 200, 480);
		playerHandAreaPanel.setBounds(200, 0, 600, 480);
		Insets insets = getInsets();
		c.setBounds(insets.left, insets.top, 800, 600);
		
		// turn them on
		p1StatusPanel.setVisible(true);
		p2StatusPanel.setVisible(true);
		playersTurnLabel.setVisible(true);
		deckLabel.setVisible(true);
		deckAreaPanel.setVisible(true);
		playerHandAreaPanel.setVisible(true);
		playAreaPanel.setVisible(true);
		buttonAreaPanel.setVisible(true);
		
		// repaint
		deckAreaPanel.repaint();
		playerHandAreaPanel.repaint();
		playAreaPanel.repaint();
		buttonAreaPanel.repaint();
		c.repaint();
		this.repaint();
		
		
		// make the credit screen
		introFrame = new JFrame();
		introFrame.setLayout(new FlowLayout());
		introFrame.setTitle("Blackjack, by Alex Morgan");
		introFrame.setSize(400,100);
		introFrame.setLocation(312, 334);
		introTextLabel = new JLabel("Card images created by Sam Rivera and Pat Quinn");
		introFrame.add(introTextLabel);
	}
	
	/**
	 * Runs the game loop on the main thread, not the Swing event thread, so a human turn can block
	 * in wait while button events still arrive through actionPerformed.
	 */
	public static void main(String[] args) throws InterruptedException
	{
		
		// let's make a blackjack instance
		BlackJack game = new BlackJack();
		
		game.showIntro();
		
		// play games
		game.setVisible(true);
		// quitGame must be checked here, after playGame returns, because the next resetGame clears
		// it.
		while ( !(game.getQuitGame()) )
		{
			// ask the user what kind of game we're playing
			// play it
			game.playGame();
			// handle the whole play again thing
		}
		game.setVisible(false);
		System.exit(0);
	}
	
	public void showIntro()
	{
		introFrame.setVisible(true);
		try
		{
			// Blocks the calling thread, the main thread when called from main, for three seconds;
			// an interrupt only ends the pause early.
			Thread.sleep(3000);
		} catch (InterruptedException e) { } 
		introFrame.setVisible(false);
	}
	
	public void setCardBack(ImageIcon icon)
	{
		// Called by Deck once the user clicks a card back; only the deck picture changes, and the
		// card faces stay as they are.
		deckIcon = icon;
		deckLabel.setIcon(deckIcon);
		repaint();
	}
	
	public void updateHand(Player player)
	{
		// Refreshes the labels of the player passed in, then rebuilds the hand area from both card
		// panels, so p1 and p2 must both be set before any Hit, since Hit calls this.
		if ( player == p1 )
		{
			p1ScoreLabel.setText(""+p1.getScore());
			// Each of the four ACTION values has its own label text here; a new constant would
			// leave the label unchanged.
			switch(p1.getLastAction())
			{
			case NONE :
				p1ActionLabel.setText("");
				break;
			case HIT :
				p1ActionLabel.setText("Hit");
				break;
			case STAY :
				p1ActionLabel.setText("Stay");
				break;
			case BUST :
				p1ActionLabel.setText("BUST!");
				break;
			}
		}
		else if ( player == p2 )
		{
			p2ScoreLabel.setText(""+p2.getScore());
			switch(p2.getLastAction())
			{
			case NONE :
				p2ActionLabel.setText("");
				break;
			case HIT :
				p2ActionLabel.setText("Hit");
				break;
			case STAY :
				p2ActionLabel.setText("Stay");
				break;
			case BUST :
				p2ActionLabel.setText("BUST!");
				break;
			}
		}
		// Re-adding both panels keeps the hand area showing the current player objects after
		// choosePlayerType has made new ones; p1 takes the top 240 rows and p2 the bottom 240.
		playerHandAreaPanel.removeAll();
		JPanel p1Panel = p1.getCardPanel();
		JPanel p2Panel = p2.getCardPanel();
		playerHandAreaPanel.add(p1.getCardPanel());
		playerHandAreaPanel.add(p2.getCardPanel());
		p1Panel.setBounds(0, 0, 600, 240);
		p2Panel.setBounds(0, 240, 600, 240);
		playerHandAreaPanel.repaint();
		playAreaPanel.repaint();
		c.repaint();
	}
	
	/**
	 * Option index 0 means human vs human, 1 computer vs human (the default), 2 computer vs
	 * computer. If the dialog is closed, response is -1: on the first game the default runs, and
	 * after that p1 and p2 keep what they held.
	 */
	public void choosePlayerType()
	{
		// The dialog returns the position in this array, so reordering these strings changes which
		// branch below runs.
		Object[] possibilities = {"Human vs Human", "Computer vs Human", "Computer vs Computer"};
		int response = JOptionPane
			.showOptionDialog(
				this, 
				"What kind of opponents are there?",
				"Choose the player types.",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, 
				null, 
				possibilities, 
				possibilities[1]);
		// clear the action labels
		p1ActionLabel.setText("");
		p2ActionLabel.setText("");
		if ( response == 0 )
		{ // HvH
			p1 = new Player(this, deck, false);
			p1TypeLabel.setText("Human");
			p2 = new Player(this, deck, false); 
			p2TypeLabel.setText("Human");
		}
		else if ( response == 1 || response == -1 && p1 == null )
		{ // CvH
			p1 = new Player(this, deck, true);
			p1TypeLabel.setText("Computer");
			p2 = new Player(this, deck, false);
			p2TypeLabel.setText("Human");
		}
		else if ( response == 2 )
		{ // CvC
			p1 = new Player(this, deck, true);
			p1TypeLabel.setText("Computer");
			p2 = new Player(this, deck, true); 
			p2TypeLabel.setText("Computer");
		}
		// p2 will always move first
		currentPlayer = p2;
		playersTurnLabel.setText("Player 2's turn");
		// give each player a reference to the other
		p1.setOpponent(p2);
		p2.setOpponent(p1);
		// add the cardpanels of the players to the playerHandAreaPanel
		playerHandAreaPanel.removeAll();
		JPanel p1Panel = p1.getCardPanel();
		JPanel p2Panel = p2.getCardPanel();
		playerHandAreaPanel.add(p1Panel);
		playerHandAreaPanel.add(p2Panel);
		p1Panel.setBounds(0,0,600,480);
		p2Panel.setBounds(0,240,600,480);
		this.repaint();
	}
	
	/**
	 * Plays one game from deal to result on the calling thread and returns once gameOver is set,
	 * either by the rules below or by New Game or Quit.
	 */
	public void playGame()
	{
		// let's create two players
		resetGame();
		while ( !gameOver )
		{
			// each turn is:
			// player asks deck for a card
			currentPlayer.takeTurn();
			// set the current player to the other player
			Player prevPlayer = currentPlayer;
			// Turns alternate until someone busts or stays; a plain HIT just passes play to the
			// other player.
			currentPlayer = currentPlayer == p1 ? p2 : p1;
			playersTurnLabel.setText((currentPlayer == p1 ? "Player one's turn" : "Player two's turn"));
			// if the player busted, he's failed.
			if ( prevPlayer.getLastAction() == ACTION.BUST )
			{
				gameOver = true;
			}
			else if ( prevPlayer.getLastAction() == ACTION.STAY )
			{ // then the game is ending.
				// After one player stays, the other keeps moving without handing play back: for
				// example, p2 stays on 18 and p1 hits from 15 to 17, then to 20, which beats 18
				// and ends the game.
				while ( !gameOver )
				{ // the current player continues to take turns until he stays,
					  // busts, or goes higher than the previous player.
					currentPlayer.takeTurn();
					if (currentPlayer.getLastAction() == ACTION.BUST || 
						currentPlayer.getLastAction() == ACTION.STAY ||
						currentPlayer.getScore() > prevPlayer.getScore() )
					{
						gameOver = true;
						// continue goes back to the loop test, which now fails.
						continue;
					}
				}
			}
		}
		// Results and the play-again prompt are skipped when New Game or Quit ended the game.
		if ( !quitGame && !newGame )
		{
			displayResults();
			askPlayAgain();
		}
		// Hands go to the discard pile, and the draw pile is refilled with a freshly shuffled full
		// set before the next game.
		p1.discardHand();
		p2.discardHand();
		deck.resetDeck();
	}
	private void resetGame()
	{
		// The flags are cleared before the dialog, so a New Game or Quit pressed during the last
		// game does not end this one at once.
		gameOver = false;
		quitGame = false;
		newGame = false;
		choosePlayerType();
		// players kept from the last game still show its cards
		p1.resetHand();
		p2.resetHand();
		// deal comes after resetHand, so the two new cards are the only ones in each hand and
		// panel.
		deal();
		// Each Hit in deal left lastAction at HIT; clearing it keeps the action labels blank until
		// a real move, and updateHand below redraws them.
		p1.resetAction();
		p2.resetAction();
		updateHand(p1);
		updateHand(p2);
	}
	private void deal()
	{
		// Cards go to p1, p2, p1, p2, two each; two cards score at most 21 (A and A count 11+1 =
		// 12), so no one can bust on the deal.
		p1.Hit();
		p2.Hit();
		p1.Hit();
		p2.Hit();
	}
	private void displayResults()
	{
		String message = "It's a draw!";
		// The higher score wins unless it is a bust: if p1 busts on 24 against p2's 19, p1 has the
		// higher score but the message names player two. Only one player can be BUST, because the
		// first bust ends the game.
		if ( p1.getScore() > p2.getScore() )
		{
			message = "Player one won!";
			if ( p1.getLastAction() == ACTION.BUST )
			{
				message = "Player one busted! Player two won!";
			}
		}
		else if ( p2.getScore() > p1.getScore() )
		{
			message = "Player two won!";
			if ( p2.getLastAction() == ACTION.BUST )
			{
				message = "Player two busted! Player one won!";
			}
		}
		JOptionPane.showMessageDialog(this, message, "Game Over!", JOptionPane.INFORMATION_MESSAGE);
	}
	private void askPlayAgain()
	{
		Object[] options = {"Play Again", "Quit"};
		int selection = JOptionPane
				.showOptionDialog(
						this, 
						"What would you like to do?",
						"",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, 
						null, 
						options, 
						options[0]);
		// Index 1 is Quit; closing the dialog returns -1, which counts as Play Again.
		if ( selection == 1 )
		{ // quit
			quitGame = true;
		}
	}
	public boolean getQuitGame()
	{
		return this.quitGame;
	}
}
