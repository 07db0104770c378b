/*
 * Drives the whole app under Robolectric through solo play against the computer: picking a
 * ten-card sidedeck, playing a set, finishing a match, and leaving a match with the back key. Each
 * test reaches the main screen through TestSupport. It then steers the screen by pressing buttons
 * by their text and waiting for texts or conditions through AppDriver. The match updates the
 * screen from its own thread, so awaitTurnOrSetEnd is the point where the tests wait for it: until
 * the End turn button shows or a dialog carries a message.
 */
package hu.galrovan.pazaak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CloudStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoloPlayTest {

	/**
	 * Each test points the app at a port where no server listens, so its connection attempts fail
	 * at once.
	 */
	@Before
	public void offline() throws Exception {
		TestSupport.noServer();
	}

	private static void select(AppDriver app, int galleryId, int position) {
		((Gallery) app.activity.findViewById(galleryId)).setSelection(position);
		// Lets the app run so that the views the selection changes are updated before the test
		// reads them.
		app.run(50);
	}

	private static String setEndMessage(AppDriver app) {
		// Any dialog on top counts here, so a dialog other than a set's end would also end the
		// wait in awaitTurnOrSetEnd.
		Dialog dialog = app.topDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Runs the match until it is the player's turn (null) or a set ends (its message).
	 */
	private static String awaitTurnOrSetEnd(AppDriver app) {
		app.waitUntil("the player's turn or the end of the set", 30000,
				() -> app.find("End turn") != null || setEndMessage(app) != null);
		// The message is read again after the wait, so a player's turn with no dialog gives null.
		return setEndMessage(app);
	}

	private static AppDriver startMatchWith(String... sidedeck) throws Exception {
		// The sidedeck is saved before the app starts, so the picker opens with a full pick and
		// Play starts a match at once. OK closes the dialog that the offline start shows, as in
		// TestSupport.offlineMainScreen.
		App.savePickedCards(RuntimeEnvironment.getApplication(), "sidedeckOffline", sidedeck);
		AppDriver app = TestSupport.startToMainScreen();
		app.press("OK");
		app.press("Play solo");
		app.press("Play");
		return app;
	}

	@Test
	public void pickingASidedeck() throws Exception {
		AppDriver app = TestSupport.startToMainScreen();
		app.press("OK");
		app.press("Play solo");
		// A fresh pick needs 10 cards, and Play stays disabled until the count reaches 0.
		assertEquals("10", TestSupport.text(app, R.id.TextViewCardsToPickCount));
		assertFalse(app.find("Play").isEnabled());

		// with no games played the minus cards are locked
		select(app, R.id.galleryCardPicker, 6);
		assertEquals("Unlocks after 50 more games.", app.find("Unlocks after 50 more games.").getText().toString());
		assertFalse(app.find("Select").isEnabled());

		// Positions 0 to 4, each picked twice, make ten cards, so the same card may be picked more
		// than once.
		for (int i = 0; i < 10; i++) {
			select(app, R.id.galleryCardPicker, i % 5);
			app.press("Select");
		}
		assertEquals("0", TestSupport.text(app, R.id.TextViewCardsToPickCount));
		// With ten picked, Select is disabled, so no eleventh card can be taken.
		assertTrue(app.find("Play").isEnabled());
		assertFalse(app.find("Select").isEnabled());

		// Unselecting one picked card raises the count to 1 and disables Play again. Clear then
		// empties the whole pick.
		select(app, R.id.galleryPickedCards, 3);
		app.press("Unselect");
		assertEquals("1", TestSupport.text(app, R.id.TextViewCardsToPickCount));
		assertFalse(app.find("Play").isEnabled());
		app.press("Clear");
		assertEquals("10", TestSupport.text(app, R.id.TextViewCardsToPickCount));

		// Positions 0 and 1, five each, make the pick that is saved and checked after the restart.
		for (int i = 0; i < 10; i++) {
			select(app, R.id.galleryCardPicker, i % 2);
			app.press("Select");
		}
		app.press("Play");
		app.waitForText("End turn");
		// The back key in a match returns to the picker, and Cancel there returns to the main
		// screen. The back key in the picker also returns there.
		app.back();
		app.waitForText("Cards left to pick:");
		app.press("Cancel");
		app.waitForText("Play solo");
		app.press("Play solo");
		app.back();
		app.waitForText("Play solo");
		app.close();

		// the pick is kept for the next start
		app = TestSupport.startToMainScreen();
		app.press("OK");
		app.press("Play solo");
		assertEquals("0", TestSupport.text(app, R.id.TextViewCardsToPickCount));
		assertTrue(app.find("Play").isEnabled());
		app.close();
	}

	@Test
	public void playingASet() throws Exception {
		// Every side card asks for a value, so the first side slot opens the value picker.
		AppDriver app = startMatchWith("pm2", "pm2", "pm2", "pm2", "pm2", "pm2", "pm2", "pm2", "pm2", "pm2");
		assertNull(awaitTurnOrSetEnd(app));
		// The first deal already gives the player a positive score, before any side card is
		// played.
		int score = Integer.parseInt(TestSupport.text(app, R.id.TextViewPlayerScore));
		assertTrue(score > 0);

		// a plus/minus card asks for its value; the back key closes the picker
		app.activity.findViewById(R.id.ImageViewSidePlayer0).performClick();
		app.waitForText("Pick the value to play");
		assertFalse(app.find("Use").isEnabled());
		app.back();
		assertNull(app.find("Pick the value to play"));
		app.activity.findViewById(R.id.ImageViewSidePlayer0).performClick();
		// Cancel closes the picker too, without playing the card.
		app.press("Cancel");
		assertNull(app.find("Pick the value to play"));
		app.activity.findViewById(R.id.ImageViewSidePlayer0).performClick();
		app.activity.findViewById(R.id.ImageViewPickValue1).performClick();
		// Use stays disabled until a value is chosen. The expected score shows that the second
		// value is -2: a score of 7 must become 5.
		app.press("Use");
		final int minusTwo = score - 2;
		app.waitUntil("the -2", 5000, () -> TestSupport.text(app, R.id.TextViewPlayerScore).equals(String.valueOf(minusTwo)));
		// the slot is cleared by a later post of the match thread than the score
		app.waitUntil("the used side card's slot to clear", 5000, () -> app.activity.findViewById(R.id.ImageViewSidePlayer0).getTag() == null);

		// After the turn ends, Stand is pressed on each later turn until a dialog ends the set.
		app.press("End turn");
		String end = awaitTurnOrSetEnd(app);
		while (end == null) {
			app.press("Stand");
			end = awaitTurnOrSetEnd(app);
		}
		// Only the player's score, which comes first, may be negative, as the -2 could make it.
		assertTrue(end, end.matches("(You won the set with|You lost the set with|Set is tied with) -?\\d+ - \\d+"));
		app.press("OK");
		// OK closes the set's result, and Skip cuts the countdown to the next set.
		app.waitForText("Skip");
		app.press("Skip");
		// Either the player's turn or a nonzero opponent score shows that the next set has dealt,
		// since the computer may act first.
		app.waitUntil("the next set's first deal", 10000, () -> app.find("End turn") != null
				|| !TestSupport.text(app, R.id.TextViewOpponentScore).equals("0"));
		app.close();
	}

	@Test
	public void finishingAMatch() throws Exception {
		TestSupport.freshOpenFeint();
		App.savePickedCards(RuntimeEnvironment.getApplication(), "sidedeckOffline",
				new String[] { "p3", "p3", "p3", "p3", "p3", "p3", "p3", "p3", "p3", "p3" });
		// AppDriver is built directly rather than through startToMainScreen, so the OpenFeint
		// question is answered OK instead of Cancel.
		AppDriver app = new AppDriver();
		// OpenFeint: yes, so its user logs in on the main screen
		app.waitForText("OK");
		app.press("OK");
		app.waitForText("Play solo");
		// This OK closes the offline connection error once the main screen is up.
		app.press("OK");
		app.press("Play solo");
		app.press("Play");

		// a side card with one value is played at once
		assertNull(awaitTurnOrSetEnd(app));
		int score = Integer.parseInt(TestSupport.text(app, R.id.TextViewPlayerScore));
		app.activity.findViewById(R.id.ImageViewSidePlayer0).performClick();
		// For example, a score of 8 must become 11.
		final int plusThree = score + 3;
		app.waitUntil("the +3", 5000, () -> TestSupport.text(app, R.id.TextViewPlayerScore).equals(String.valueOf(plusThree)));

		String end;
		for (int step = 0; ; step++) {
			// Bounds the loop at 60 waits, so a stuck match fails with the screen's text instead
			// of hanging.
			assertTrue("The match goes on:\n" + app.screenText(), step < 60);
			end = awaitTurnOrSetEnd(app);
			if (end == null) {
				app.press("Stand");
			} else if (end.contains("match")) {
				break;
			} else {
				app.press("OK");
				app.press("Skip");
			}
		}
		boolean won = end.endsWith("You won the match.");
		assertTrue(end, won || end.endsWith("You lost the match."));
		// Lets the end of the match reach the statistics before they are read.
		app.run(100);
		assertEquals(1, app.activity.getStatisticGamesPlayed());
		// A won match adds 5 to the solo score, and a lost one adds nothing.
		assertEquals(won ? 5 : 0, app.activity.getStatisticScoreSolo());

		// the OpenFeint user's played games and progress went to OpenFeint
		final List<String> cloud = new ArrayList<String>();
		CloudStorage.load("gamesPlayed", new CloudStorage.LoadCB() {
			public void onSuccess(byte[] blob) {
				cloud.add(new String(blob));
			}
		});
		assertEquals("[1]", cloud.toString());
		final List<String> progressed = new ArrayList<String>();
		// In the stub, Achievement.list calls back on this thread, so progressed is filled before
		// the assert.
		Achievement.list(new Achievement.ListCB() {
			public void onSuccess(List<Achievement> resources) {
				for (Achievement a : resources) {
					progressed.add(a.resourceID() + " " + a.percentComplete);
				}
			}
		});
		// Each entry is an achievement's id followed by its percent. One match must have raised
		// this achievement to 10 percent.
		assertTrue(progressed.toString(), progressed.contains("996332 10.0"));

		// the next match starts after the countdown
		app.press("OK");
		app.press("Skip");
		app.waitUntil("a new match", 10000, () -> app.find("End turn") != null);
		for (int dot : new int[] { R.id.ImageViewSetPlayer0, R.id.ImageViewSetOpponent0 }) {
			// Both first set markers show the grey dot again, as at the start of a match.
			assertEquals(R.drawable.grey_dot, shadowOf(((ImageView) app.activity.findViewById(dot)).getDrawable()).getCreatedFromResId());
		}
		app.close();
	}

	@Test
	public void theBackKeyLeavesTheMatchForTheSidedeckPicker() throws Exception {
		AppDriver app = startMatchWith("p1", "p1", "p1", "p1", "p1", "p1", "p1", "p1", "p1", "p1");
		// This wait only lets the match get going, and its result is not checked.
		awaitTurnOrSetEnd(app);
		app.back();
		app.waitForText("Cards left to pick:");
		app.close();
	}
}
