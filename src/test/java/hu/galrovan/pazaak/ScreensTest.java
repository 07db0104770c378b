/*
 * Checks the main menu and the screens it opens under Robolectric: tutorial steps, rules
 * scrolling, the about credits, settings, where the back key leads, and recreation of the activity
 * on each screen. appThreads finds the app's background threads by class name, so tests can check
 * that three are started and that they end on exit or recreation. firstTurnSoundAndVibration plays
 * solo to the first turn and reads the shadow SoundPool and Vibrator; the settings test runs it
 * before and after turning both off. Tests that need a connection start a PazaakServer themselves
 * and shut it down at the end.
 */
package hu.galrovan.pazaak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewAnimator;

import hu.galrovan.pazaak.server.PazaakServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Keeps live threads whose class simple name is one of the three listed; threads of any other
	 * class are ignored.
	 */
	private static List<Thread> appThreads() {
		List<Thread> threads = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			String type = thread.getClass().getSimpleName();
			if (type.equals("RDSControlThread") || type.equals("OpenFeintControlThread") || type.equals("FacebookControlThread")) {
				threads.add(thread);
			}
		}
		return threads;
	}

	@Test
	public void theMainMenuOpensEachScreenAndExits() throws Exception {
		// Threads already alive from earlier tests are taken away below, so only this start's
		// threads are counted.
		List<Thread> before = appThreads();
		AppDriver app = TestSupport.offlineMainScreen();
		app.press("Exit");
		assertNotNull(shadowOf(app.activity).getOptionsMenu());
		String[][] screens = { { "Tutorial", "Welcome to Absolute Pazaak! Tap the right half of the screen to go on, the left half to go back." },
				{ "Rules", "Gameplay" }, { "Achievements", "Veteran" }, { "Settings", "Vibrate" },
				{ "About", "Absolute Pazaak\nA card game of luck and nerve." } };
		for (String[] screen : screens) {
			app.pressMenu(screen[0]);
			app.waitForText(screen[1]);
			app.back();
			app.waitForText("Play solo");
		}
		List<Thread> threads = appThreads();
		threads.removeAll(before);
		// Starting the app adds exactly three threads of these classes.
		assertEquals(3, threads.size());
		app.pressMenu("Exit");
		assertTrue(app.activity.isFinishing());
		app.close();
		for (Thread thread : threads) {
			// After Exit each of them must end within 5 seconds.
			thread.join(5000);
			assertFalse(thread.getName(), thread.isAlive());
		}
	}

	private static void touch(AppDriver app, float widthFraction) {
		View overlay = app.activity.findViewById(R.id.viewTutorialTouchOverlay);
		// The x position is a fraction of the display width: 0.75 taps the right half (forward),
		// 0.25 the left half (back).
		float x = app.activity.getResources().getDisplayMetrics().widthPixels * widthFraction;
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point and time make a tap at height 10 on the overlay.
		overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
		app.run(10);
	}

	// The anchor that the step's highlight is laid over.
	private static int highlighted(AppDriver app) {
		// Fails unless the highlight view is visible; its ALIGN_LEFT layout rule holds the id of
		// the view it is laid over.
		View highlight = app.activity.findViewById(99999);
		assertEquals(View.VISIBLE, highlight.getVisibility());
		return ((RelativeLayout.LayoutParams) highlight.getLayoutParams()).getRules()[RelativeLayout.ALIGN_LEFT];
	}

	@Test
	public void theTutorialStepsForwardAndBackAndJumpsToItsSections() throws Exception {
		AppDriver app = TestSupport.offlineMainScreen();
		app.pressMenu("Tutorial");
		app.waitForText("Welcome to Absolute Pazaak! Tap the right half of the screen to go on, the left half to go back.");
		touch(app, 0.75f);
		assertNotNull(app.find("This is the match overview, where you prepare for an online duel."));
		assertEquals(R.id.textViewMatchOverviewTitle, highlighted(app));
		touch(app, 0.75f);
		assertNotNull(app.find("Change sidedeck lets you choose the ten side cards you take into duels."));
		assertEquals(R.id.buttonMatchOverviewChangeSidedeck, highlighted(app));
		touch(app, 0.25f);
		assertNotNull(app.find("This is the match overview, where you prepare for an online duel."));

		app.pressMenu("Setting the wager");
		assertNotNull(app.find("Set the lowest wager you accept."));
		assertEquals(R.id.SeekBarWagerMin, highlighted(app));
		app.pressMenu("The match screen");
		assertNotNull(app.find("This is the match screen. Get closer to 20 than your opponent, without going over."));
		app.pressMenu("A sample turn");
		assertNotNull(app.find("This is your side of the table, with your name and score."));
		assertEquals(R.id.imageViewPlayerPanel, highlighted(app));

		// Taps forward at most 30 times, stopping once the tutorial has returned to the main
		// screen.
		for (int i = 0; i < 30 && app.find("Play solo") == null; i++) {
			touch(app, 0.75f);
		}
		assertNotNull(app.find("Play solo"));
		app.close();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theRulesButtonsScrollToTheirSections() throws Exception {
		AppDriver app = TestSupport.offlineMainScreen();
		app.pressMenu("Rules");
		ScrollView rules = (ScrollView) app.activity.findViewById(R.id.scrollViewRules);
		// Content height minus the ScrollView's height is the largest scroll offset; it must be
		// positive, or no button could scroll.
		int bottom = rules.getChildAt(0).getHeight() - rules.getHeight();
		assertTrue(bottom > 0);
		int[] titles = { R.id.textViewRulesCardsTitle, R.id.textViewRulesWinningTitle, R.id.textViewRulesGameplayTitle };
		String[] buttons = { "Cards", "Winning", "Gameplay" };
		for (int i = 0; i < buttons.length; i++) {
			app.press(buttons[i]);
			int title = app.activity.findViewById(titles[i]).getTop() - 10;
			// Each button scrolls to its title's top minus 10, clamped to 0..bottom because a
			// ScrollView cannot scroll past its ends.
			assertEquals(buttons[i], Math.max(0, Math.min(title, bottom)), rules.getScrollY());
		}
		app.close();
	}

	@Test
	public void theAboutCreditsFlipAndATapReturns() throws Exception {
		AppDriver app = TestSupport.offlineMainScreen();
		app.pressMenu("About");
		ViewAnimator credits = (ViewAnimator) app.activity.findViewById(R.id.viewAnimatorCredits);
		assertEquals(0, credits.getDisplayedChild());
		// After 5.5 seconds the credits have flipped to their second child.
		app.run(5500);
		assertEquals(1, credits.getDisplayedChild());
		// Tapping the flipped credit text leaves the About screen for the main menu.
		app.press("Design and programming\nGalrovan");
		app.waitForText("Play solo");
		app.close();
	}

	private SoundPool soundPool(AppDriver app) throws ReflectiveOperationException {
		// The soundPool field is private to GlobalActivity, so it is read by reflection;
		// app.activity must be a GlobalActivity.
		Field field = GlobalActivity.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return (SoundPool) field.get(app.activity);
	}

	// Plays solo until the player's first turn; says whether it sounded and vibrated.
	private boolean[] firstTurnSoundAndVibration(AppDriver app) throws Exception {
		ShadowSoundPool sounds = shadowOf(soundPool(app));
		// Earlier plays and vibration are cleared so only this first turn counts.
		sounds.clearPlayed();
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.cancel();
		app.press("Play solo");
		app.press("Play");
		app.waitForText("End turn");
		// Index 0 is whether the turn beep played, index 1 whether the device is vibrating.
		boolean[] felt = { sounds.wasResourcePlayed(R.raw.myturn_beep_26), shadowOf(vibrator).isVibrating() };
		app.back();
		app.press("Cancel");
		return felt;
	}

	@Test
	public void theSettingsAreStoredAndFollowed() throws Exception {
		// Ten "p1" picks give the solo sidedeck screen a full deck, so its Play button is enabled.
		App.savePickedCards(context, "sidedeckOffline", new String[] { "p1", "p1", "p1", "p1", "p1", "p1", "p1", "p1", "p1", "p1" });
		AppDriver app = TestSupport.offlineMainScreen();
		boolean[] felt = firstTurnSoundAndVibration(app);
		assertTrue(felt[0] && felt[1]);

		app.pressMenu("Settings");
		app.press("Vibrate");
		app.press("Sounds");
		// Without a Facebook session the posting box is disabled.
		assertFalse(app.find("Post achievements to Facebook").isEnabled());
		// Both keys default to true here, so false shows the two presses were stored.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("vibrate", true));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sounds", true));
		ViewAnimator pages = (ViewAnimator) app.activity.findViewById(R.id.ViewAnimatorSettings);
		app.press("Account");
		assertEquals(1, pages.getDisplayedChild());
		app.press("General");
		assertEquals(0, pages.getDisplayedChild());
		app.back();
		felt = firstTurnSoundAndVibration(app);
		assertFalse(felt[0] || felt[1]);

		// with a Facebook session the posting box can be changed
		app.activity.findViewById(R.id.imageViewFacebookBadge).performClick();
		// OK answers the Facebook connect dialog that the badge opens.
		app.press("OK");
		app.pressMenu("Settings");
		assertTrue(app.find("Post achievements to Facebook").isEnabled());
		app.press("Post achievements to Facebook");
		// Posting was on, and one press turned it off.
		assertFalse(app.activity.getSettingFacebookPost());
		app.close();
	}

	// Saved picks of plus cards, so that Play is enabled on both sidedeck screens.
	private void savePlusSidedecks() {
		App.savePickedCards(context, "sidedeckOnline", new String[] { "p1", "p1", "p2", "p2", "p3", "p3", "p4", "p4", "p5", "p5" });
		App.savePickedCards(context, "sidedeckOffline", new String[] { "p1", "p1", "p1", "p1", "p1", "p1", "p1", "p1", "p1", "p1" });
	}

	@Test
	public void theBackKeyGoesWhereTheActivitySays() throws Exception {
		// This test needs a connection, so it starts its own server and shuts it down at the end.
		PazaakServer server = TestSupport.startServer();
		savePlusSidedecks();
		AppDriver app = TestSupport.connectedToMainScreen();
		// Each pair is a button on the main screen and a text that shows its screen has opened.
		String[][] toMain = { { "Card shop", "Price: 10 credits" }, { "anonymous", "Register" }, { "Play solo", "Cards left to pick:" } };
		for (String[] screen : toMain) {
			app.press(screen[0]);
			app.waitForText(screen[1]);
			// "anonymous" opens a screen on which Register is pressed; back from there still
			// returns to the main menu.
			if (screen[1].equals("Register")) {
				app.press("Register");
			}
			app.back();
			app.waitForText("Play solo");
		}
		app.press("Play online");
		app.press("Change sidedeck");
		app.waitForText("Cards left to pick:");
		app.back();
		app.waitForText("Online duel");
		app.press("Change wager");
		app.back();
		app.waitForText("Online duel");
		app.press("Play");
		app.waitForText("Looking for an opponent…");
		// Back from the queue screen leaves the queue for the overview.
		app.back();
		app.waitForText("Online duel");
		app.back();
		app.waitForText("Play solo");

		app.press("Play solo");
		app.press("Play");
		app.waitForText("End turn");
		app.back();
		app.waitForText("Cards left to pick:");
		// The first back leaves the solo sidedeck screen; the second, on the main menu, finishes
		// the activity.
		app.back();
		app.back();
		assertTrue(app.activity.isFinishing());
		app.close();
		server.shutdown();
	}

	@Test
	public void eachScreenOutlivesTheActivityBeingMadeAnew() throws Exception {
		PazaakServer server = TestSupport.startServer();
		savePlusSidedecks();
		// Each entry lists the steps from the main screen; the empty one recreates the main screen
		// itself, and steps such as "menu:Settings" are handed to step like any other.
		String[][] screens = { {}, { "menu:Settings" }, { "menu:Achievements" }, { "Card shop" }, { "anonymous", "Register" },
				{ "Play online" }, { "Play online", "Change sidedeck" }, { "Play online", "Change wager" }, { "Play online", "Play" },
				{ "Play solo", "Play" } };
		for (String[] screen : screens) {
			AppDriver app = TestSupport.connectedToMainScreen();
			for (String step : screen) {
				app.step(step);
				app.run(300);
			}
			// The threads alive before recreation must all end within 5 seconds of it.
			List<Thread> threads = appThreads();
			TestSupport.recreateToMainScreen(app);
			for (Thread thread : threads) {
				thread.join(5000);
				assertFalse(thread.getName(), thread.isAlive());
			}
			// the new activity has threads of its own
			assertEquals(3, appThreads().size());
			app.close();
		}
		server.shutdown();
	}
}
