/*
 * Tests the rules of a set by calling StandaloneMatchControlThread directly, as its screen would,
 * with a fake handler in place of the screen. The test thread and the match thread meet in the
 * events list. The handler appends each event and calls notifyAll under its lock, while next and
 * awaitStillMyTurn wait on that lock and move the seen cursor past what they consume. The
 * handler's score and stand callbacks copy their values into fields under the same lock. Each main
 * deck card in a test is the same card, so every deal adds a known value.
 */
package hu.galrovan.pazaak.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import hu.galrovan.pazaak.ISoloMatchHandler;
import hu.galrovan.pazaak.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rules of a set, played through StandaloneMatchControlThread against its computer player,
 * with a main deck whose every card has the same value so that the deals are known.
 */
@RunWith(RobolectricTestRunner.class)
public class StandaloneMatchRulesTest {

	/**
	 * The deadline, in milliseconds, used by next and awaitStillMyTurn before they fail.
	 */
	private static final long TIMEOUT = 20000;

	private final HashMap<String, Card> cards = CardFactory.loadCards(RuntimeEnvironment.getApplication(),
			new HashMap<String, Integer>() {
				@Override
				public Integer get(Object id) {
					// Any id answers card_back, so every card loads with a drawable.
					return R.drawable.card_back;
				}
			});

	// What the match tells its screen, in order.
	private final List<String> events = new ArrayList<String>();
	/**
	 * Index in events of the first event that next or awaitStillMyTurn has not yet consumed.
	 */
	private int seen = 0;
	private int playerScore, opponentScore;
	private boolean opponentStands;
	private StandaloneMatchControlThread match;

	/**
	 * Only init, turn changes, still my turn and dialog messages become events. Board updates,
	 * sets won, achievements and the match end are dropped.
	 */
	private final ISoloMatchHandler screen = new ISoloMatchHandler() {
		public void remoteStartInit() { event("init"); }
		public void remoteUpdateSetsWon(int playerSetsWon, int opponentSetsWon) { }
		public void remoteUpdateScores(int player, int opponent) {
			synchronized (events) {
				playerScore = player;
				opponentScore = opponent;
			}
		}
		public void remoteUpdateCurrentTurn(boolean yourTurn, boolean canUseSide, boolean playerStand, boolean opponentStand) {
			synchronized (events) {
				opponentStands = opponentStand;
			}
			event(yourTurn ? "my turn" : "their turn");
		}
		public void remoteUpdatePlayerBoard(int position, Drawable cardDrawable) { }
		public void remoteUpdateOpponentBoard(int position, Drawable cardDrawable) { }
		public void remoteClearSideSlot(ImageView sideSlot) { }
		public void remoteStillMyTurn() { event("still my turn"); }
		public void remoteDialogAlert(String message) { event(message); }
		public void remoteUnlockAchievement(String achiId) { }
		public void remoteOnEndMatch(int playerSetWon, int opponentSetWon, int setCounter, int sidecardsUsed) { }
	};

	private void event(String e) {
		synchronized (events) {
			events.add(e);
			// Wakes a test thread waiting in next, awaitStillMyTurn or startSet.
			events.notifyAll();
		}
	}

	/**
	 * Waits for the next event that is the player's turn or a set's end message, and returns it.
	 */
	private String next() throws InterruptedException {
		// The deadline is fixed on entry, so events that do not match do not extend the wait. For
		// example, with events [init, their turn, my turn] and seen 0, this returns my turn and
		// leaves seen at 3.
		long end = System.currentTimeMillis() + TIMEOUT;
		synchronized (events) {
			while (true) {
				while (seen < events.size()) {
					String e = events.get(seen++);
					if (e.equals("my turn") || e.startsWith("You") || e.startsWith("Set")) {
						return e;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new AssertionError("The match stopped after " + events);
				}
				events.wait(left);
			}
		}
	}

	private void awaitStillMyTurn() throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT;
		synchronized (events) {
			// Only events after seen are searched. Once the event is found, seen jumps to the end,
			// so the events between are not returned by next.
			while (!events.subList(seen, events.size()).contains("still my turn")) {
				assertTrue("The side card was not played: " + events, System.currentTimeMillis() < end);
				// Waking every 100 ms enforces the deadline even when no event arrives.
				events.wait(100);
			}
			seen = events.size();
		}
	}

	private Card side(String id) {
		return cards.get(id).clone();
	}

	/**
	 * Starts a set where every dealt card is the base card of this id.
	 */
	private void startSet(String dealt, List<Card> playerHand, List<Card> opponentHand) throws InterruptedException {
		HashMap<String, Card> deck = new HashMap<String, Card>(cards);
		for (int i = 1; i <= 10; i++) {
			// The %02d format pads, so 1 becomes the id 01. Each id from 01 to 10 then maps to the
			// dealt card.
			deck.put(String.format("%02d", i), cards.get(dealt));
		}
		// The hands are copied into new lists, so the match's changes to its lists do not reach
		// playerHand. The Card objects in them are still shared.
		match = new StandaloneMatchControlThread(screen, deck, new ArrayList<Card>(playerHand), new ArrayList<Card>(opponentHand));
		match.start();
		synchronized (events) {
			// The match thread must have called remoteStartInit before the handle calls below.
			while (!events.contains("init")) {
				events.wait(TIMEOUT);
			}
		}
		// A set starts with init, a new set and the first turn, in that order.
		match.handleInit();
		match.handleNewSet();
		match.handleNewTurn(false);
	}

	private List<Card> hand(String... ids) {
		List<Card> hand = new ArrayList<Card>();
		for (String id : ids) {
			hand.add(side(id));
		}
		return hand;
	}

	@After
	public void stopMatch() {
		if (match != null) {
			// Stops the match thread, so it does not outlive the test.
			match.quitMatchControlThread();
		}
	}

	@Test
	public void twentyStandsAtOnceAndEqualScoresTieTheSet() throws Exception {
		startSet("10", hand("p1", "p1", "p1", "p1"), hand("p1", "p1", "p1", "p1"));
		assertEquals("my turn", next());
		// With deals of 10, the first turn gives 10 and the next one 20.
		assertEquals(10, playerScore);
		match.handleNewTurn(false);
		// both reach 20 and stand without being asked
		assertEquals("Set is tied with 20 - 20", next());
	}

	@Test
	public void goingOverTwentyLosesTheSet() throws Exception {
		// With deals of 8, a score goes 8, 16, then 24. Whoever takes the third 8 first loses, so
		// either order is accepted and checked against the scores it gives.
		startSet("08", hand("p1", "p1", "p1", "p1"), hand("p1", "p1", "p1", "p1"));
		String e;
		while ((e = next()).equals("my turn")) {
			match.handleNewTurn(false);
		}
		if (playerScore > 20) {
			assertEquals("You lost the set with 24 - 16", e);
		} else {
			assertEquals("You won the set with 16 - 24", e);
		}
	}

	@Test
	public void nineCardsOnTheTableWinTheSet() throws Exception {
		startSet("01", hand("p1", "p1", "p1", "p1"), hand("p1", "p1", "p1", "p1"));
		String e;
		int played = 0;
		while ((e = next()).equals("my turn")) {
			if (played < 4) {
				// Playing a side card keeps the turn. The match's still my turn is awaited before
				// the turn is ended.
				match.handlePutCard(side("p1"));
				played++;
				awaitStillMyTurn();
			}
			match.handleNewTurn(false);
		}
		// four side cards fill the table before the computer's deals do
		assertTrue(e, e.startsWith("You won the set with 9 - "));
	}

	@Test
	public void theTieBreakerWinsATiedSetForWhoeverPlayedItLast() throws Exception {
		List<Card> playerHand = hand("p1", "tpm1", "p1", "p1");
		// The player's +1 and the deals of 9 give 9 + 1 + 9 = 19 on the second turn.
		startSet("09", playerHand, hand("tpm1", "tpm1", "tpm1", "tpm1"));
		assertEquals("my turn", next());
		match.handlePutCard(playerHand.get(0));
		awaitStillMyTurn();
		match.handleNewTurn(false);
		assertEquals("my turn", next());
		assertEquals(19, playerScore);
		if (opponentStands) {
			// the computer stood at 18: tie it with the tie breaker's -1
			Card tieBreaker = playerHand.get(1);
			tieBreaker.setSelectedValue(1);
			match.handlePutCard(tieBreaker);
			awaitStillMyTurn();
			match.handleNewTurn(true);
			assertEquals("You won the set with 18 - 18 (tie broken)", next());
		} else {
			// the computer ties 19 with its own tie breaker
			match.handleNewTurn(true);
			assertEquals("You lost the set with 19 - 19 (tie broken)", next());
		}
	}

	@Test
	public void theComputerSavesABustWithItsTieBreaker() throws Exception {
		startSet("07", hand("m6", "m6", "m6", "m6"), hand("tpm1", "tpm1", "tpm1", "tpm1"));
		// the player keeps low, so the computer's third 7 busts it at 21 first
		String e;
		// The loop stops when the turn passes or the computer reaches 20. The asserts require that
		// it stopped on the player's turn, with the computer standing at 21 - 1 = 20.
		while ((e = next()).equals("my turn") && opponentScore < 20) {
			match.handlePutCard(side("m6"));
			awaitStillMyTurn();
			match.handleNewTurn(false);
		}
		assertEquals("my turn", e);
		assertEquals(20, opponentScore);
		assertTrue(opponentStands);
	}

	@Test
	public void theDoubleCountsThePreviousCardAgain() throws Exception {
		startSet("05", hand("dbl", "dbl", "dbl", "dbl"), hand("p1", "p1", "p1", "p1"));
		assertEquals("my turn", next());
		match.handlePutCard(side("dbl"));
		awaitStillMyTurn();
		// The deal of 5 and its double give 5 + 5 = 10.
		assertEquals(10, playerScore);
	}

	@Test
	public void aFlipCardTurnsTheSignOfItsValuesOnTheTable() throws Exception {
		startSet("02", hand("pm2", "s24", "p1", "p1"), hand("p1", "p1", "p1", "p1"));
		assertEquals("my turn", next());
		// Played without setSelectedValue, the plus/minus card counts as +2, as the expected 4
		// shows: the deal of 2 plus 2.
		match.handlePutCard(side("pm2"));
		awaitStillMyTurn();
		assertEquals(4, playerScore);
		match.handleNewTurn(false);
		assertEquals("my turn", next());
		// The next deal of 2 raises the score from 4 to 6.
		assertEquals(6, playerScore);
		// the dealt 2s and the +2 of the plus/minus card all become -2
		match.handlePutCard(side("s24"));
		awaitStillMyTurn();
		// The three +2 values become -2 each: -2 - 2 - 2 = -6.
		assertEquals(-6, playerScore);
	}
}
