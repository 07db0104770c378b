/*
 * Drives the online duel screens end to end under Robolectric, with a ProtocolClient as the second
 * player wherever a match is needed. Each test reaches the main screen through TestSupport and
 * opens the match overview. It then either checks the overview's widgets and stored settings, or
 * queues against the server from the GameServer rule. The helpers build on each other: overview
 * opens the screen, play presses Play and waits until the app reports itself queued, queue does
 * both, and startGame has the opponent queue for 25 and waits for the init overlay to go. Opponent
 * messages arrive on the client's own thread, so tests poll with waitUntil or block in
 * ProtocolClient.await rather than checking once.
 */
package hu.galrovan.pazaak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.openfeint.api.resource.CloudStorage;

import hu.galrovan.pazaak.game.Card;
import hu.galrovan.pazaak.game.PazaakProtocol.PazaakMessage;
import hu.galrovan.pazaak.game.PazaakProtocol.PazaakMessage.CommandType;
import hu.galrovan.pazaak.util.MD5Hex;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DuelTest {

	/**
	 * Two each of "p1" to "p5", the same list ProtocolClient.queue sends; saving it as the online
	 * sidedeck gives the app ten picks, so Play is enabled.
	 */
	private static final String[] PLUS_CARDS = { "p1", "p1", "p2", "p2", "p3", "p3", "p4", "p4", "p5", "p5" };

	/**
	 * JUnit runs this rule around every test here; unlike ScreensTest, no test in this class
	 * starts a PazaakServer itself.
	 */
	@Rule
	public final TestSupport.GameServer gameServer = new TestSupport.GameServer();
	/**
	 * The same application context that App uses, so picks and wager settings saved or read here
	 * are the app's own preferences.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Reads back which drawable resource the ImageView's image was created from, through
	 * Robolectric's shadow, so slots can be compared with R.drawable ids; a view that is not an
	 * ImageView throws ClassCastException.
	 */
	private static int shownResource(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The overlay goes to GONE once the game has started; a null lookup means the view is not on
	 * screen and counts as not started.
	 */
	private static boolean gameStarted(AppDriver app) {
		View overlay = app.activity.findViewById(R.id.RelativeLayoutOnlineInitOverlay);
		return overlay != null && overlay.getVisibility() == View.GONE;
	}

	// Answers OK to the dialogs that come (an achievement's credits among them) until the text shows.
	private static void okUntil(AppDriver app, String text) {
		// The first OK answers the dialog already up; the loop then presses OK on each later
		// dialog and only ends when the text is found with no dialog left, so an achievement
		// dialog arriving after the text is still answered.
		app.press("OK");
		app.waitUntil(text, 10000, () -> {
			if (app.topDialog() != null) {
				app.press("OK");
			}
			return app.find(text) != null && app.topDialog() == null;
		});
	}

	private static void overview(AppDriver app) {
		app.press("Play online");
		app.waitForText("Online duel");
	}

	private static void queue(AppDriver app) {
		overview(app);
		play(app);
	}

	// Plays from the overview and waits until the server has queued the app.
	private static void play(AppDriver app) {
		app.press("Play");
		app.waitForText("Looking for an opponent…");
		// The "Looking for…" text shows before the queueing is done; waiting for isQueued keeps an
		// opponent that queues next from missing the app.
		app.waitUntil("the queue", 10000, () -> app.activity.isQueued());
	}

	// The opponent queues for the app's wager and the game starts.
	private static void startGame(AppDriver app, ProtocolClient opponent) throws Exception {
		// Min and max of 25 match the app's default wager of 25 credits, which the overview test
		// shows as "25 credits".
		opponent.queue(25, 25);
		app.waitUntil("the game's start", 10000,
				() -> gameStarted(app));
	}

	// Whether the opponent's queueing finds no match: the app has left the queue.
	private static void assertNotQueued(ProtocolClient opponent) throws Exception {
		// the app's leaving goes first
		Thread.sleep(300);
		// The range 25 to 1000 takes in the app's 25, so an app still queued would be matched
		// here.
		opponent.queue(25, 1000);
		// The opponent leaves at once, so it is not left queued for the next step of the test.
		opponent.send(ProtocolClient.message(CommandType.REQUEST_LEAVE_QUEUE));
		try {
			// await throws AssertionError when no START_MATCH comes within 500 ms; that is the
			// passing outcome, so it is caught and returns.
			opponent.await(CommandType.REQUEST_START_MATCH, 500);
		} catch (AssertionError expected) {
			return;
		}
		// A START_MATCH came, so the server paired the opponent with the app.
		throw new AssertionError("The app was still queued");
	}

	@Test
	public void theOverviewShowsTheSidedeckTheWagerAndTheCredits() throws Exception {
		AppDriver app = TestSupport.connectedToMainScreen();
		overview(app);
		ViewGroup sidedeck = (ViewGroup) app.activity.findViewById(R.id.linearLayoutMatchOverviewSidedeck);
		// With no sidedeck saved yet, each of the ten slots shows card_back and Play stays
		// disabled.
		assertEquals(10, sidedeck.getChildCount());
		for (int i = 0; i < 10; i++) {
			assertEquals(R.drawable.card_back, shownResource(sidedeck.getChildAt(i)));
		}
		assertEquals("25 credits", TestSupport.text(app, R.id.textViewMatchOverviewWagerInfo));
		assertEquals(" (200 total)", TestSupport.text(app, R.id.textViewMatchOverviewCredits));
		assertFalse(app.find("Play").isEnabled());
		app.close();
	}

	@Test
	public void changingTheSidedeck() throws Exception {
		AppDriver app = TestSupport.connectedToMainScreen();
		overview(app);
		app.press("Change sidedeck");
		app.waitForText("2/2");
		for (int i = 0; i < 10; i++) {
			((Gallery) app.activity.findViewById(R.id.galleryCardPicker)).setSelection(i / 2);
			app.run(50);
			app.press("Select");
		}
		app.press("OK");
		app.waitForText("Online duel");
		// The ten picks are stored under the "sidedeckOnline" key that the overview reads.
		assertEquals(10, App.loadPickedCards(context, "sidedeckOnline").length);
		ViewGroup sidedeck = (ViewGroup) app.activity.findViewById(R.id.linearLayoutMatchOverviewSidedeck);
		assertEquals(R.drawable.card_p1, shownResource(sidedeck.getChildAt(0)));
		assertEquals(R.drawable.card_p5, shownResource(sidedeck.getChildAt(9)));
		assertTrue(app.find("Play").isEnabled());
		app.close();
	}

	@Test
	public void savedPicksOfCardsTheSidedeckNoLongerHoldsAreDropped() throws Exception {
		// picked on this device by an account that owned a Minus 3
		App.savePickedCards(context, "sidedeckOnline", new String[] { "m3", "p1" });
		AppDriver app = TestSupport.connectedToMainScreen();
		overview(app);
		app.press("Change sidedeck");
		app.waitForText("Cards left to pick:");
		// The count stays empty until the picker has the sidedeck, hence the wait before reading
		// it.
		app.waitUntil("the sidedeck", 20000, () -> !TestSupport.text(app, R.id.TextViewCardsToPickCount).isEmpty());
		// Of the two saved picks only "p1" is kept, so 10 − 1 = 9 cards are left to pick.
		assertEquals("9", TestSupport.text(app, R.id.TextViewCardsToPickCount));
		app.close();
	}

	@Test
	public void changingTheWager() throws Exception {
		AppDriver app = TestSupport.connectedToMainScreen();
		overview(app);
		app.press("Change wager");
		SeekBar min = (SeekBar) app.activity.findViewById(R.id.SeekBarWagerMin);
		SeekBar max = (SeekBar) app.activity.findViewById(R.id.SeekBarWagerMax);
		// 200 credits afford 25, 50 and 100
		assertEquals(2, max.getMax());
		// Raising min to 2 drags max up to 2, and lowering max to 1 below drags min down to 1: the
		// bars keep min ≤ max.
		min.setProgress(2);
		assertEquals(2, max.getProgress());
		assertEquals("100 credits", TestSupport.text(app, R.id.TextViewWagerCredits));
		max.setProgress(1);
		assertEquals(1, min.getProgress());
		min.setProgress(0);
		// With progress 0 and 1 the label reads the two wagers as a range, "25-50".
		assertEquals("25-50 credits", TestSupport.text(app, R.id.TextViewWagerCredits));
		app.press("Next");
		app.waitForText("25 - 50 credits");

		app.press("Change wager");
		((SeekBar) app.activity.findViewById(R.id.SeekBarWagerMin)).setProgress(1);
		// Cancel discards the min change; the stored settings stay at the progress indexes 0 and
		// 1, not at credit amounts.
		app.press("Cancel");
		app.waitForText("25 - 50 credits");
		assertEquals(0, App.getMinWager(context));
		assertEquals(1, App.getMaxWager(context));
		app.close();
	}

	@Test
	public void withTooFewCreditsTheOverviewAndTheWagerSaySo() throws Exception {
		App.savePickedCards(context, "sidedeckOnline", PLUS_CARDS);
		AppDriver app = TestSupport.connectedToMainScreen();
		// the double costs 200; its two achievements pay 20 back
		app.press("Card shop");
		app.waitForText("Price: 10 credits");
		app.press("Special");
		((Gallery) ((ViewAnimator) app.activity.findViewById(R.id.ViewAnimatorCardShop)).getCurrentView()).setSelection(3);
		app.run(50);
		app.press("Double");
		app.press("OK");
		// 200 − 200 + 20 = 20 credits, which is below the lowest wager of 25.
		app.waitUntil("20 credits", 10000, () -> app.activity.getCredits() == 20);
		app.back();
		app.back();

		overview(app);
		// With 20 credits the overview shows this message in place of the wager, and Play stays
		// disabled.
		assertEquals("You need at least 25 credits to play online.", TestSupport.text(app, R.id.textViewMatchOverviewWagerInfo));
		assertFalse(app.find("Play").isEnabled());
		app.press("Change wager");
		assertEquals("You do not have enough credits for a wager.", TestSupport.text(app, R.id.TextViewWagerCredits));
		assertFalse(app.activity.findViewById(R.id.SeekBarWagerMin).isEnabled());
		assertFalse(app.find("Next").isEnabled());
		app.close();
	}

	@Test
	public void queueingLeavingTheQueueAndPractising() throws Exception {
		App.savePickedCards(context, "sidedeckOnline", PLUS_CARDS);
		// Created with joinsMatches false, so any match this opponent finds is never started, and
		// a START_MATCH it receives shows the app was still queued.
		ProtocolClient opponent = new ProtocolClient("opponent", false);
		AppDriver app = TestSupport.connectedToMainScreen();
		queue(app);
		assertEquals("25 credits", TestSupport.text(app, R.id.TextViewQueueWager));
		app.press("Cancel");
		app.waitForText("Play solo");
		// Cancel on the queue screen returns to the main menu and leaves the queue.
		assertNotQueued(opponent);

		queue(app);
		// Opening the wager from the queue screen also leaves the queue.
		app.press("Change wager");
		app.waitForText("Online duel");
		assertNotQueued(opponent);

		// pausing the app leaves the queue
		play(app);
		// Robolectric's activity controller pauses the activity, as going to the background would.
		app.controller.pause();
		assertNotQueued(opponent);
		app.controller.resume();
		app.waitForText("Online duel");

		// practising stays in the queue
		play(app);
		app.press("Practice");
		app.waitForText("Cards left to pick:");
		app.back();
		// Back on the main screen after practising, the button's "(queued)" label shows the app is
		// still queued.
		app.waitForText("Play online (queued)");

		// a match found while the app is in the background is left at once
		opponent.queue(25, 25);
		// Gives the server time to pair the two before the app is paused.
		Thread.sleep(300);
		app.controller.pause();
		app.run(300);
		// The paused app turns down the match it was just given, and the opponent is told so.
		opponent.await(CommandType.REQUEST_MATCH_CANCELLED);
		app.close();
	}

	@Test
	public void playingAMatch() throws Exception {
		// Ten saved side card ids, used as they stand; the loop below plays whichever is shown and
		// picks a value when a card has more than one.
		App.savePickedCards(context, "sidedeckOnline",
				new String[] { "p3", "p3", "pm2", "pm2", "s24", "s24", "dbl", "dbl", "tpm1", "tpm1" });
		// With joinsMatches true, the bot joins the match and stands on each of its turns.
		ProtocolClient opponent = new ProtocolClient("bot", true);
		// Registers the bot account whose nick "Bot" the app later shows for its opponent.
		opponent.send(ProtocolClient.message(CommandType.REQUEST_REGISTER).addStrVal("bot@example.com")
				.addStrVal(MD5Hex.StringToMD5Hex("bot")).addStrVal("Bot").addStrVal("bot"));
		opponent.await(CommandType.REQUEST_REGISTER);

		TestSupport.freshOpenFeint();
		AppDriver app = new AppDriver();
		// On this fresh start the first dialog is answered with OK, then the main screen shows the
		// 200 credits.
		app.waitForText("OK");
		app.press("OK");
		app.waitForText("200");
		// Page views from before the match are counted so that only the two pages this match adds
		// are compared.
		int tracked = GoogleAnalyticsTracker.getInstance().getPageViews().size();
		queue(app);
		opponent.queue(25, 25);
		app.waitForText("Bot");
		List<String> pages = GoogleAnalyticsTracker.getInstance().getPageViews();
		assertEquals(Arrays.asList("/play/duel/queue", "/play/duel/match"), pages.subList(tracked, pages.size()));
		assertNotNull(app.find("Player"));
		app.waitUntil("the game's start", 10000,
				() -> gameStarted(app));

		List<String> played = new ArrayList<String>();
		String end;
		while (true) {
			// Each round ends on the player's turn (Stand shown) or on a dialog that closes a set
			// or the match.
			app.waitUntil("the player's turn or the set's end", 20000, () -> app.find("Stand") != null || app.topDialog() != null);
			if (app.topDialog() != null) {
				end = ((TextView) app.topDialog().findViewById(android.R.id.message)).getText().toString();
				// A set-end dialog is dismissed and play goes on; only a message mentioning the
				// match ends the loop, with its text kept in end.
				if (end.contains("match")) {
					break;
				}
				app.press("OK");
				continue;
			}
			// The turn countdown is visible whenever it is the player's turn.
			assertEquals(View.VISIBLE, app.activity.findViewById(R.id.ProgressBarTurnCountdown).getVisibility());
			// The four side card slots are scanned in order; a slot's tag holds its Card, or null
			// when it has none.
			for (int slot : new int[] { R.id.ImageViewSidePlayer0, R.id.ImageViewSidePlayer1, R.id.ImageViewSidePlayer2, R.id.ImageViewSidePlayer3 }) {
				Card card = (Card) app.activity.findViewById(slot).getTag();
				if (card != null) {
					// a side card: with more than one value, the last (a minus) is picked
					app.activity.findViewById(slot).performClick();
					// A card with several values opens the value picker; ImageViewPickValue1
					// selects the second value before Use plays it.
					if (card.getValues().length > 1) {
						app.activity.findViewById(R.id.ImageViewPickValue1).performClick();
						app.press("Use");
					}
					// The id the card is played as, for the value selected, is what the server
					// reports in SET_TURN.
					String id = card.getPlayedAs()[card.getSelectedValue()];
					PazaakMessage shown;
					do {
						// SET_TURN messages for earlier moves are skipped until one names this
						// card id.
						shown = opponent.await(CommandType.REQUEST_SET_TURN);
					} while (!shown.getStrVal(0).equals(id));
					// Int values 2 and 3 hold a score per side; 2 + (1 − side) picks the app's:
					// with the opponent on side 0 it is index 3, on side 1 index 2.
					String score = String.valueOf(shown.getIntVal(2 + (1 - opponent.side())));
					app.waitUntil("the score after " + id, 5000, () -> TestSupport.text(app, R.id.TextViewPlayerScore).equals(score));
					played.add(id);
					// Only one side card is played per turn.
					break;
				}
			}
			// Stand is pressed only if the button is still shown after the card.
			if (app.find("Stand") != null) {
				app.press("Stand");
			}
			app.run(100);
		}
		assertFalse(played.isEmpty());
		// Either way the match moves 25 credits; any other end text fails with the text as the
		// message.
		boolean won = end.contains("You won the match and 25 credits.");
		assertTrue(end, won || end.contains("You lost the match and 25 credits."));
		okUntil(app, "Online duel");
		// the wager moved (and any achievement reached paid its credits)
		int credits = app.activity.getCredits();
		// A win adds 25 to 200, so at least 225 with any achievement credits; a loss must leave
		// fewer than 200.
		assertTrue(String.valueOf(credits), won ? credits >= 225 : credits < 200);
		app.waitForText(" (" + credits + " total)");
		assertEquals(1, app.activity.getStatisticGamesPlayed());
		assertTrue(app.activity.getStatisticScoreDuel() >= 2);
		final List<String> cloud = new ArrayList<String>();
		// cloud.get(0) is read right after load returns, so this relies on the callback having run
		// by then.
		CloudStorage.load("scoreDuel", new CloudStorage.LoadCB() {
			public void onSuccess(byte[] blob) {
				cloud.add(new String(blob));
			}
		});
		assertEquals(String.valueOf(app.activity.getStatisticScoreDuel()), cloud.get(0));
		app.close();
	}

	@Test
	public void leavingAMatch() throws Exception {
		App.savePickedCards(context, "sidedeckOnline", PLUS_CARDS);
		ProtocolClient opponent = new ProtocolClient("opponent", true);
		AppDriver app = TestSupport.connectedToMainScreen();

		// the app leaves: the opponent wins
		queue(app);
		startGame(app, opponent);
		// Back during a match asks whether to leave it, and OK answers that dialog.
		app.back();
		app.waitForText("Leave the match");
		okUntil(app, "Online duel");
		// The opponent's next END_SET carries -2 as its first int value once the app has left.
		assertEquals(-2, opponent.await(CommandType.REQUEST_END_SET).getIntVal(0));

		// the opponent leaves: the app wins
		play(app);
		startGame(app, opponent);
		// The opponent leaves under the side it was given in START_MATCH.
		opponent.send(ProtocolClient.message(CommandType.REQUEST_LEAVE_MATCH).addIntVal(opponent.side()));
		app.waitForText("Your opponent has left the match.\nYou won the match and 25 credits.\n\nPress OK to leave the match.");
		okUntil(app, "Online duel");

		// leaving before the game starts cancels the match
		ProtocolClient leaver = new ProtocolClient("leaver", false);
		play(app);
		// This client does not join matches, so the match found stays in setup while the app
		// waits.
		leaver.queue(25, 25);
		// Waiting for START_MATCH also sets leaver.side, which the leave message below carries.
		leaver.await(CommandType.REQUEST_START_MATCH);
		app.waitForText("Waiting for your opponent…");
		leaver.send(ProtocolClient.message(CommandType.REQUEST_LEAVE_MATCH).addIntVal(leaver.side()));
		app.waitForText("Match cancelled");
		app.press("OK");
		app.waitForText("Play solo");
		app.close();
	}

	@Test
	public void aMatchOutlivesTheActivityBeingMadeAnew() throws Exception {
		App.savePickedCards(context, "sidedeckOnline", PLUS_CARDS);
		ProtocolClient opponent = new ProtocolClient("opponent", true);
		AppDriver app = TestSupport.connectedToMainScreen();
		queue(app);
		startGame(app, opponent);
		// The match screen is left running while the activity is recreated.
		TestSupport.recreateToMainScreen(app);
		app.close();
	}
}
