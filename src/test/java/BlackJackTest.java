/*
 * Plays a real BlackJack through its Swing windows: setUp builds a fresh game, start runs its
 * games on a daemon thread, and each test clicks buttons on the event thread, then checks labels,
 * hands and the deck. Cards stacked on the draw pile before the type dialog is answered fix the
 * deal, so scores are known. press and answer block until the game thread sits in the matching
 * wait, using its thread info and stack, so clicks never race the game. The shared fields game,
 * loop and pressed tie these helpers together, and tearDown disposes every window a test left
 * open.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.MediaTracker;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives a real BlackJack: its games run on their own thread as in main, and the test clicks the
 * table's and the dialogs' own buttons on the event thread.
 */
public class BlackJackTest
{
	BlackJack game;
	/**
	 * Null until start runs; answer then skips its modal-loop wait, as the Help test needs.
	 */
	Thread loop;
	// the game thread's wait count at the last press, so that the next press waits for a new turn
	long pressed;

	@Before
	public void setUp()
	{
		game = new BlackJack();
	}

	@After
	public void tearDown()
	{
		// Games from finished tests may still sit in loops on daemon threads; disposing their
		// windows keeps later tests from finding them.
		for ( Window w : Window.getWindows() )
			w.dispose();
	}

	// Shows the table and plays games as main does, without its System.exit.
	void start(String types, RANK... top) throws Exception
	{
		game.setVisible(true);
		// The loop ends only once getQuitGame turns true, as the Quit tests check.
		loop = new Thread(() -> { while ( !game.getQuitGame() ) game.playGame(); });
		loop.setDaemon(true);
		loop.start();
		deal(types, top);
	}

	// Answers the player-type dialog once these cards lie on top of the draw pile.
	void deal(String types, RANK... top) throws Exception
	{
		dialog("Choose the player types.");
		stack(top);
		answer("Choose the player types.", types);
	}

	void stack(RANK... top)
	{
		// Inserting at index 0 from the last rank backwards leaves top[0] as the first card drawn;
		// every card is taken from the spades row.
		for ( int i = top.length - 1; i >= 0; i-- )
			game.deck.currentDeck.add(0, game.deck.cards[SUIT.SPADES.value()][top[i].value()]);
	}

	static <T> T until(String what, Callable<T> found) throws Exception
	{
		// Polls every 20 ms for up to ten seconds; a null from found means not yet, and the
		// deadline is checked only after a failed call.
		long end = System.currentTimeMillis() + 10000;
		for ( T t; ; Thread.sleep(20) )
		{
			if ( (t = found.call()) != null )
				return t;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
		}
	}

	static <T extends Component> T find(Container root, Class<T> type, String text)
	{
		for ( Component c : root.getComponents() )
		{
			// A null text matches any component of the type; otherwise the component is cast to
			// AbstractButton, so type must be a button class.
			if ( type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())) )
				return type.cast(c);
			// Searches depth-first, so the first match in component order wins.
			T inner = c instanceof Container ? find((Container) c, type, text) : null;
			if ( inner != null )
				return inner;
		}
		return null;
	}

	static void click(Container root, String text)
	{
		AbstractButton button = find(root, AbstractButton.class, text);
		assertNotNull("no button " + text, button);
		// The click is posted to the event thread, so this returns before the button's action
		// runs.
		SwingUtilities.invokeLater(button::doClick);
	}

	// Waits for this game's dialog with this title; earlier tests' games may still show theirs.
	JDialog dialog(String title) throws Exception
	{
		return until(title, () -> {
			// Only dialogs owned by this test's game count.
			for ( Window w : game.getOwnedWindows() )
				if ( w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()) )
					return (JDialog) w;
			return null;
		});
	}

	// Clicks a button of the dialog with this title, or closes it when button is null, and returns
	// the dialog's message.
	String answer(String title, String button) throws Exception
	{
		JDialog dialog = dialog(title);
		// A click before the option pane's componentShown resets its value would count as a
		// close; the game thread posts that event before it enters the dialog's modal loop.
		until("the modal loop", () -> loop == null || in(loop.getStackTrace(), "WaitDispatchSupport") ? true : null);
		// The pane's message is read before the click, while the dialog still shows it.
		String message = find(dialog, JOptionPane.class, null).getMessage().toString();
		if ( button == null )
			SwingUtilities.invokeLater(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		else
			click(dialog, button);
		// Waiting for the dialog to hide keeps the next step from seeing this same dialog again.
		until("the dialog to close", () -> dialog.isShowing() ? null : true);
		return message;
	}

	static boolean in(StackTraceElement[] stack, String name)
	{
		// A frame matches on its method name or on the end of its class name, so one helper serves
		// both takeTurn and the dispatch support class.
		return Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals(name) || f.getClassName().endsWith(name));
	}

	// Waits until the game thread waits in a human's takeTurn, in a newer turn than the last press.
	long awaitHuman() throws Exception
	{
		return until("a human's turn", () -> {
			// Asks for at most 20 stack frames; takeTurn must lie within them.
			ThreadInfo t = ManagementFactory.getThreadMXBean().getThreadInfo(loop.getId(), 20);
			// The waited count rises with each new wait, so a count above pressed proves the
			// thread reached a turn after the last press rather than the one already clicked.
			return t != null && t.getThreadState() == Thread.State.WAITING && t.getWaitedCount() > pressed
				&& in(t.getStackTrace(), "takeTurn")
				? t : null;
		}).getWaitedCount();
	}

	void press(String button) throws Exception
	{
		// Storing the count lets the next awaitHuman tell this turn from the next.
		pressed = awaitHuman();
		click(game, button);
	}

	// Presses the table's buttons, each on a human's turn, and returns the Game Over message.
	String playTo(String... buttons) throws Exception
	{
		for ( String button : buttons )
			press(button);
		return answer("Game Over!", "OK");
	}

	@Test
	public void startShowsTheCreditsThenTheTableAndAsksThePlayerTypes() throws Exception
	{
		long begin = System.currentTimeMillis();
		Thread intro = new Thread(game::showIntro);
		intro.start();
		until("the credits", () -> game.introFrame.isShowing() ? true : null);
		assertEquals("Blackjack, by Alex Morgan", game.introFrame.getTitle());
		intro.join();
		// The credits keep showiIntro busy for at least three seconds before it returns.
		assertTrue(System.currentTimeMillis() - begin >= 3000);
		assertFalse(game.introFrame.isShowing());

		start("Human vs Human");
		assertEquals("Blackjack!", game.getTitle());
		assertEquals(new Dimension(800, 600), game.getContentPane().getSize());
		assertTrue(game.p1StatusPanel.isShowing() && game.p2StatusPanel.isShowing());
		for ( String button : new String[]{"Select Deck", "Hit me", "Stay", "New Game", "Help", "Quit"} )
			assertTrue(find(game, AbstractButton.class, button).isShowing());
		assertSame(game.deck.cardbacks[0], game.deckLabel.getIcon());
		for ( Card[] suit : game.deck.cards )
			for ( Card card : suit )
				assertEquals(MediaTracker.COMPLETE, card.getImage().getImageLoadStatus());
		for ( ImageIcon back : game.deck.cardbacks )
			assertEquals(MediaTracker.COMPLETE, back.getImageLoadStatus());
	}

	@Test
	public void choosingComputerVsHumanDealsTwoCardsEachAndPlayerTwoMovesFirst() throws Exception
	{
		start("Computer vs Human");
		awaitHuman();
		assertEquals("Computer", game.p1TypeLabel.getText());
		assertEquals("Human", game.p2TypeLabel.getText());
		assertEquals(2, game.p1.hand.size());
		assertEquals(2, game.p2.hand.size());
		// 52 cards less two per player leaves 48.
		assertEquals(48, game.deck.currentDeck.size());
		assertEquals("" + game.p1.getScore(), game.p1ScoreLabel.getText());
		assertEquals("" + game.p2.getScore(), game.p2ScoreLabel.getText());
		assertSame(game.p2, game.currentPlayer);
		assertEquals(ACTION.NONE, game.p1.getLastAction());
		// closing the dialog later keeps the players, with only the new cards shown
		press("New Game");
		// Null closes the type dialog instead of choosing.
		deal(null);
		awaitHuman();
		assertEquals("Computer", game.p1TypeLabel.getText());
		assertEquals(2, game.p1.getCardPanel().getComponentCount());
		assertEquals(2, game.p2.getCardPanel().getComponentCount());
	}

	@Test
	public void closingThePlayerTypeDialogOnTheFirstGamePlaysTheDefault() throws Exception
	{
		start(null);
		awaitHuman();
		assertEquals("Computer", game.p1TypeLabel.getText());
		assertEquals("Human", game.p2TypeLabel.getText());
	}

	@Test
	public void hitDrawsACardScoresItAndPassesTheTurn() throws Exception
	{
		// Dealt in turn, p1 holds TEN and SIX and p2 KING and FIVE, 15; p2's ACE counts one,
		// making 16, and p1's QUEEN takes 16 to 26, a bust.
		start("Human vs Human", RANK.TEN, RANK.KING, RANK.SIX, RANK.FIVE, RANK.ACE, RANK.QUEEN);
		press("Hit me");
		awaitHuman();
		assertEquals("16", game.p2ScoreLabel.getText());
		assertEquals("Hit", game.p2ActionLabel.getText());
		assertEquals(3, game.p2.getCardPanel().getComponentCount());
		assertSame(game.p1, game.currentPlayer);
		assertEquals("Player one's turn", game.playersTurnLabel.getText());
		assertEquals("Player one busted! Player two won!", playTo("Hit me"));
		assertEquals("BUST!", game.p1ActionLabel.getText());
	}

	@Test
	public void afterAStayTheOtherPlayerGoesOnUntilPassingTheStayer() throws Exception
	{
		// p1 holds 15 and p2 18; p2 stays, then p1 draws TWO to 17 and FOUR to 21, which beats 18.
		start("Human vs Human", RANK.TEN, RANK.TEN, RANK.FIVE, RANK.EIGHT, RANK.TWO, RANK.FOUR);
		press("Stay");
		awaitHuman();
		assertEquals("Stay", game.p2ActionLabel.getText());
		press("Hit me");
		assertEquals("Player one won!", playTo("Hit me"));
		assertEquals("21", game.p1ScoreLabel.getText());
	}

	@Test
	public void theComputerPausesThenHitsWhileBehindOrLevel() throws Exception
	{
		long begin = System.currentTimeMillis();
		// p1 holds 20, p2 15; p2 is behind and draws FIVE to 20, p1 is level and draws ACE to 21,
		// p2 is behind and draws TWO to 22, a bust.
		start("Computer vs Computer", RANK.TEN, RANK.TEN, RANK.TEN, RANK.FIVE, RANK.FIVE, RANK.ACE, RANK.TWO);
		// the table's Hit me gives a computer no card
		until("the deal", () -> game.p2 != null && game.p2.hand.size() == 2 ? true : null);
		// Clicked during a computer game, so the game must carry on to the asserted result.
		click(game, "Hit me");
		assertEquals("Player two busted! Player one won!", answer("Game Over!", "OK"));
		assertTrue(System.currentTimeMillis() - begin >= 3000);
		assertEquals("21", game.p1ScoreLabel.getText());
		assertEquals("Computer", game.p2TypeLabel.getText());
	}

	@Test
	public void gameOverOffersPlayAgainThenQuitEndsTheProgram() throws Exception
	{
		start("Human vs Human", RANK.TEN, RANK.TEN, RANK.FIVE, RANK.EIGHT);
		// p1 stays on 15 and p2 on 18, so player two wins.
		assertEquals("Player two won!", playTo("Stay", "Stay"));
		// The follow-up dialog has an empty title.
		answer("", "Play Again");
		deal("Human vs Human");
		playTo("Stay", "Stay");
		answer("", "Quit");
		// Quit lets the loop thread end instead of calling System.exit here.
		loop.join(5000);
		assertFalse(loop.isAlive());
	}

	@Test
	public void newGameEndsTheGameWithoutResultsAndAsksThePlayerTypes() throws Exception
	{
		start("Human vs Human");
		press("New Game");
		dialog("Choose the player types.");
	}

	@Test
	public void helpShowsTheRules() throws Exception
	{
		click(game, "Help");
		assertTrue(answer("Blackjack help screen", "OK").contains("Aces are worth one or eleven"));
	}

	@Test
	public void quitEndsTheProgramWithoutResults() throws Exception
	{
		start("Human vs Human");
		press("Quit");
		loop.join(5000);
		assertFalse(loop.isAlive());
		assertTrue(game.getQuitGame());
	}

	@Test
	public void selectDeckOffersEightBacksAndShowsThePickedOne() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The picker logs to System.out; a capturing stream with autoflush lets the test read it,
		// and the finally block restores the real stream.
		System.setOut(new PrintStream(log, true));
		try
		{
			click(game, "Select Deck");
			until("the picker", () -> game.deck.isShowing() ? true : null);
			for ( int i = 0; i < 8; i++ )
			{
				assertSame(game.deck.cardbacks[i], game.deck.cardBackButtons[i].getIcon());
				// The first four backs are blue and the last four red.
				assertTrue(game.deck.cardbacks[i].getDescription().contains(i < 4 ? "back-blue" : "back-red"));
			}
			SwingUtilities.invokeLater(game.deck.cardBackButtons[5]::doClick);
			until("the picker to close", () -> game.deck.isShowing() ? null : true);
			assertSame(game.deck.cardbacks[5], game.deckLabel.getIcon());
			until("the log", () -> log.toString().contains("Deck window opened") ? true : null);
		}
		finally
		{
			System.setOut(out);
		}
	}

	@Test
	public void deckShufflesAllCardsDrawsTheTopAndKeepsDiscards()
	{
		Deck deck = game.deck;
		// Emptying the pile first shows that resetDeck alone rebuilds all 52 distinct cards.
		deck.currentDeck.clear();
		deck.resetDeck();
		assertEquals(52, new HashSet<Card>(deck.currentDeck).size());
		// A shuffle that left the first 13 cards in table order is possible but practically never
		// happens.
		assertNotEquals(Arrays.asList(deck.cards[0]), deck.currentDeck.subList(0, 13));
		Card top = deck.currentDeck.get(0);
		assertSame(top, deck.drawCard());
		assertEquals(51, deck.currentDeck.size());
		deck.discardCard(top);
		assertEquals(Arrays.asList(top), deck.discardDeck);
	}

	@Test
	public void deckRefillsFromTheDiscardsAndThrowsWhenBothPilesAreEmpty()
	{
		Deck deck = game.deck;
		Card first = deck.drawCard();
		while ( !deck.currentDeck.isEmpty() )
			deck.drawCard();
		// With the draw pile empty, the next draw takes from the discards, so first comes back and
		// the discards empty.
		deck.discardCard(first);
		assertSame(first, deck.drawCard());
		assertTrue(deck.discardDeck.isEmpty());
		// Both piles are now empty.
		assertThrows(RuntimeException.class, deck::drawCard);
	}

	int score(Player player, RANK... ranks)
	{
		// Each call starts from an empty hand and draws exactly the stacked ranks, one Hit per
		// rank.
		player.resetHand();
		stack(ranks);
		for ( RANK rank : ranks )
			player.Hit();
		return player.getScore();
	}

	@Test
	public void acesCountOneOrElevenAndOver21Busts()
	{
		Player player = game.p1 = game.p2 = new Player(game, game.deck, false);
		// ACE, ACE, NINE scores 1 + 11 + 9 = 21; with TEN both aces fall back to one, 12, and a
		// KING on top gives 22, a bust.
		assertEquals(21, score(player, RANK.ACE, RANK.ACE, RANK.NINE));
		assertEquals(ACTION.HIT, player.getLastAction());
		assertEquals(12, score(player, RANK.ACE, RANK.ACE, RANK.TEN));
		assertEquals(22, score(player, RANK.ACE, RANK.ACE, RANK.TEN, RANK.KING));
		assertEquals(ACTION.BUST, player.getLastAction());
	}

	@Test
	public void theComputerHitsWhenBehindLevelBelow21OrBelow16AndOtherwiseStays()
	{
		Player computer = game.p1 = new Player(game, game.deck, true);
		Player other = game.p2 = new Player(game, game.deck, false);
		computer.setOpponent(other);
		// Behind 17 to 20, level at 18, ahead but under 16 at 15 to 10: each hits; level at 21
		// stays.
		int[][] scores = {{17, 20}, {18, 18}, {15, 10}, {21, 21}};
		ACTION[] chosen = {ACTION.HIT, ACTION.HIT, ACTION.HIT, ACTION.STAY};
		for ( int i = 0; i < scores.length; i++ )
		{
			computer.resetHand();
			// The score fields are set directly, so takeTurn decides from them alone.
			computer.score = scores[i][0];
			other.score = scores[i][1];
			computer.takeTurn();
			assertEquals("scores " + Arrays.toString(scores[i]), chosen[i], computer.getLastAction());
		}
	}

	@Test
	public void afterAStayABustEndsTheGameAndEqualStaysDraw() throws Exception
	{
		// p2 stays on 18 and p1 draws TEN onto 15, making 25.
		start("Human vs Human", RANK.TEN, RANK.TEN, RANK.FIVE, RANK.EIGHT, RANK.TEN);
		assertEquals("Player one busted! Player two won!", playTo("Stay", "Hit me"));
		answer("", "Play Again");
		// Both hands make 18, and both players stay.
		deal("Human vs Human", RANK.TEN, RANK.TEN, RANK.EIGHT, RANK.EIGHT);
		assertEquals("It's a draw!", playTo("Stay", "Stay"));
	}
}
