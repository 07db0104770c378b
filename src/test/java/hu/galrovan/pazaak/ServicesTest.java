/*
 * Exercises OpenFeint, Facebook and Google Analytics as the app uses them: CloudStorage keys hold
 * synced statistics, shared preferences keep the Facebook token, and the tracker records page
 * views. Tests prepare the cloud and preferences first, then start the app and check what it
 * showed, synced, posted or tracked. The cloud helper reads a key and returns null if no callback
 * ran, and badgeAlpha tells a connected badge (255) from an unconnected one (128).
 */
package hu.galrovan.pazaak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.openfeint.api.resource.CloudStorage;

import hu.galrovan.pazaak.server.PazaakServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * OpenFeint, Facebook and Google Analytics, through their stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * The question a fresh OpenFeint start asks; the decline test checks it is not asked again on
	 * the next start.
	 */
	private static final String OPENFEINT_QUESTION = "Connect to OpenFeint to keep your achievements and scores on the leaderboards?";

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/**
	 * The tests read 255 once a service is connected and 128 before.
	 */
	private static int badgeAlpha(AppDriver app, int badge) {
		return ((ImageView) app.activity.findViewById(badge)).getImageAlpha();
	}

	private static String cloud(String key) {
		final List<String> blob = new ArrayList<String>();
		CloudStorage.load(key, new CloudStorage.LoadCB() {
			public void onSuccess(byte[] saved) {
				blob.add(new String(saved));
			}
		});
		// Returns null when no load callback has run by the time load returns.
		return blob.isEmpty() ? null : blob.get(0);
	}

	/**
	 * A save callback that does nothing, for seeding the cloud.
	 */
	private static final CloudStorage.SaveCB SAVED = new CloudStorage.SaveCB() {
		public void onSuccess() {
		}
	};

	@Test
	public void openFeintAsksAtTheFirstStartLogsInAndSyncsTheStatistics() throws Exception {
		TestSupport.noServer();
		TestSupport.freshOpenFeint();
		// another device left 7 games in the cloud; this one has the better solo score
		CloudStorage.save("gamesPlayed", "7".getBytes(), SAVED);
		CloudStorage.save("scoreSolo", "3".getBytes(), SAVED);
		// The local solo score is 10 against the cloud's 3, while the local games count is left
		// unset against the cloud's 7.
		prefs.edit().putLong("scoreSolo", 10).commit();
		App.savePickedCards(context, "sidedeckOffline", new String[] { "p1", "p1", "p1", "p1", "p1", "p1", "p1", "p1", "p1", "p1" });

		AppDriver app = new AppDriver();
		app.waitForText(OPENFEINT_QUESTION);
		app.press("OK");
		app.waitUntil("the OpenFeint login", 20000, () -> app.find("Play solo") != null && badgeAlpha(app, R.id.imageViewOpenfeintBadge) == 255);
		app.waitUntil("the notification", 5000, () -> "Welcome back, Local player!".equals(app.lastToast()));
		// After login the games count is taken from the cloud, and the better local solo score is
		// written up to it.
		app.waitUntil("the games played from the cloud", 5000, () -> app.activity.getStatisticGamesPlayed() == 7);
		app.waitUntil("the solo score to the cloud", 5000, () -> "10".equals(cloud("scoreSolo")));
		app.press("OK");

		// the Register screen's badge fills in the nick; the solo match shows the name
		app.press("anonymous");
		app.press("Register");
		// On the Register screen the OpenFeint badge fills the nick with the OpenFeint name.
		app.activity.findViewById(R.id.imageViewOpenfeintBadge).performClick();
		assertEquals("Local player", ((EditText) app.activity.findViewById(R.id.EditTextNick)).getText().toString());
		app.back();
		app.press("Play solo");
		app.press("Play");
		app.waitForText("Local player");
		app.close();
	}

	@Test
	public void decliningOpenFeintIsKeptAndTheBadgeOpensTheDashboard() throws Exception {
		TestSupport.noServer();
		AppDriver app = TestSupport.startToMainScreen();
		app.close();
		// A second AppDriver starts the app again on the same preferences, where the earlier
		// answer is kept.
		app = new AppDriver();
		app.run(500);
		assertNull(app.find(OPENFEINT_QUESTION));
		// With no server the start ends in a connection error dialog.
		app.waitForText("Connection error");
		app.press("OK");
		app.waitForText("Play solo");
		// The badge stays at 128 until tapped; the tap logs in, showing 255 and the welcome toast.
		assertEquals(128, badgeAlpha(app, R.id.imageViewOpenfeintBadge));
		app.activity.findViewById(R.id.imageViewOpenfeintBadge).performClick();
		app.run(50);
		assertEquals(255, badgeAlpha(app, R.id.imageViewOpenfeintBadge));
		assertEquals("Welcome back, Local player!", app.lastToast());
		app.close();
	}

	@Test
	public void facebookSignsInOnceAndPostsTheAchievementsWhenTheSettingIsOn() throws Exception {
		PazaakServer server = TestSupport.startServer();
		AppDriver app = TestSupport.connectedToMainScreen();
		app.activity.findViewById(R.id.imageViewFacebookBadge).performClick();
		app.waitForText("Connect with Facebook");
		app.press("OK");
		assertEquals(255, badgeAlpha(app, R.id.imageViewFacebookBadge));
		// The token is saved under "fbKey" and its expiry, in milliseconds, under "fbExpire"; it
		// must lie in the future.
		String token = prefs.getString("fbKey", null);
		assertNotNull(token);
		assertTrue(prefs.getLong("fbExpire", 0) > System.currentTimeMillis());
		app.close();

		AppDriver again = TestSupport.connectedToMainScreen();
		// The second start signs in from the saved token without asking again.
		assertEquals(token, again.activity.facebook.getAccessToken());
		assertEquals(255, badgeAlpha(again, R.id.imageViewFacebookBadge));

		// the first card bought reaches two achievements, posted to the wall
		again.press("Card shop");
		again.waitForText("Price: 10 credits");
		again.press("Plus 1");
		again.press("OK");
		// Buying the first card reaches two achievements, and each is posted to the wall.
		again.waitUntil("the wall posts", 10000, () -> again.activity.facebook.getWallPosts().size() == 2);
		assertTrue(again.activity.facebook.getWallPosts().contains("...has achieved Collector 1 in Absolute Pazaak!"));

		// with posting off, the next achievement stays off the wall
		again.waitForText("You have been awarded 10 credits.");
		again.press("OK");
		again.back();
		again.pressMenu("Settings");
		// Pressing the box turns posting off, which was on since the session began.
		again.press("Post achievements to Facebook");
		again.back();
		again.press("Card shop");
		again.waitForText("Price: 10 credits");
		again.press("Minus");
		again.press("Minus 1");
		again.press("OK");
		again.waitUntil("the achievement", 10000, () -> "New achievement: Minus collector 1".equals(again.lastToast()));
		// Gives a late wall post time to show up before the count is checked again.
		again.run(200);
		assertEquals(2, again.activity.facebook.getWallPosts().size());
		again.close();
		server.shutdown();
	}

	@Test
	public void eachPageIsTracked() throws Exception {
		App.savePickedCards(context, "sidedeckOffline", new String[] { "p1", "p1", "p1", "p1", "p1", "p1", "p1", "p1", "p1", "p1" });
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		// The tracker's earlier views are skipped, and only the pages from this run are compared.
		int before = tracker.getPageViews().size();
		AppDriver app = TestSupport.offlineMainScreen();
		for (String menu : new String[] { "About", "Tutorial", "Rules", "Settings", "Achievements" }) {
			app.pressMenu(menu);
			app.back();
		}
		app.press("Card shop");
		app.back();
		app.press("anonymous");
		app.press("Register");
		app.back();
		app.press("Play solo");
		app.press("Play");
		List<String> pages = tracker.getPageViews().subList(before, tracker.getPageViews().size());
		// Pages are tracked in the order they were opened; nothing was bought, so "/shop/buy" must
		// not appear.
		assertEquals(Arrays.asList("/main", "/about", "/tutorial", "/rules", "/settings", "/achievements", "/shop", "/register", "/play/solo"), pages);
		assertFalse(pages.contains("/shop/buy"));
		app.close();
	}
}
