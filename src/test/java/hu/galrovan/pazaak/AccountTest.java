/*
 * Drives the app's account flows against a local game server: losing and regaining the connection,
 * registering with an avatar, skipping registration, and logging in as an existing player from a
 * dialog and from the settings. Each test starts the app through TestSupport and ends it with
 * close, so a later driver gets a new activity while the saved preferences stay. newDevice clears
 * those preferences between two drivers, so App.getUsername makes a new anonymous name and the
 * second driver meets the first one's account on the same server.
 */
package hu.galrovan.pazaak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import hu.galrovan.pazaak.server.PazaakServer;
import hu.galrovan.pazaak.util.MD5Hex;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Tests may shut the server down and put a new one on the same port into its server field; the
	 * app reconnects to that port and reaches the replacement.
	 */
	@Rule
	public final TestSupport.GameServer gameServer = new TestSupport.GameServer();
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Sets the field's text directly rather than typing keys; the enabled state of the form's
	 * button still follows it, as the checks below show.
	 */
	private static void type(AppDriver app, int id, String text) {
		((EditText) app.activity.findViewById(id)).setText(text);
	}

	/**
	 * Registers the app's anonymous player from the main screen and returns to it.
	 */
	private static void register(AppDriver app, String email, String password, String nick) {
		// The first Register opens the form from the main screen's offer; the second is the form's
		// submit button, which has the same label.
		app.press("Register");
		type(app, R.id.EditTextEmail, email);
		type(app, R.id.EditTextPassword, password);
		type(app, R.id.EditTextNick, nick);
		app.press("Register");
		app.waitForText("Registration success");
		app.press("OK");
		app.waitForText(nick);
	}

	// A new device: no saved user, so the app plays as a new anonymous one.
	private void newDevice() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
	}

	@Test
	public void connectingReconnectingAndLosingTheServer() throws Exception {
		int port = gameServer.server.getPort();
		// Shutting the server down before the app starts makes its first connection fail.
		gameServer.server.shutdown();
		AppDriver app = TestSupport.startToMainScreen();
		app.waitForText("Cannot connect to the game server.");
		app.press("OK");
		gameServer.server = new PazaakServer(port, 300);
		app.press("Reconnect");
		// 200 is the credit count the main screen shows once connected.
		app.waitForText("200");
		assertNotNull(app.find("anonymous"));
		assertTrue(app.find("Play online").isEnabled());
		assertNull(app.find("Reconnect"));

		gameServer.server.shutdown();
		app.waitForText("The connection to the game server was lost.");
		assertEquals("offline", TestSupport.text(app, R.id.TextViewCredits));
		gameServer.server = new PazaakServer(port, 300);
		app.press("Reconnect");
		app.waitForText("200");
		app.close();
	}

	@Test
	public void registeringWithAnAvatar() throws Exception {
		AppDriver app = TestSupport.connectedToMainScreen();
		app.press("anonymous");
		app.press("Register");
		// Register stays disabled until e-mail, password and nick are all filled.
		assertFalse(app.find("Register").isEnabled());
		type(app, R.id.EditTextEmail, "leia@example.com");
		type(app, R.id.EditTextPassword, "secret");
		assertFalse(app.find("Register").isEnabled());
		type(app, R.id.EditTextNick, "Leia");
		assertTrue(app.find("Register").isEnabled());

		app.press("Browse gallery");
		// Browse gallery starts an activity for a result; its intent is answered with a 72 by 72
		// bitmap in the data extra, which the screen shows as the avatar.
		Intent chooser = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		Intent picked = new Intent("inline-data").putExtra("data", Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888));
		shadowOf(app.activity).receiveResult(chooser, Activity.RESULT_OK, picked);
		assertTrue(((ImageView) app.activity.findViewById(R.id.ImageViewAvatar)).getDrawable() instanceof BitmapDrawable);

		List<String> pages = GoogleAnalyticsTracker.getInstance().getPageViews();
		// Counting the page views first leaves only those the registration adds for the comparison
		// below.
		int tracked = pages.size();
		app.press("Register");
		app.waitForText("Your user has been registered with the server.");
		pages = GoogleAnalyticsTracker.getInstance().getPageViews();
		assertEquals(Arrays.asList("/register/signup"), pages.subList(tracked, pages.size()));
		app.press("OK");
		app.waitForText("Leia");
		assertEquals("leia@example.com", App.getUsername(context));
		// The e-mail becomes the login name and the stored password is the MD5 hex of the typed
		// one.
		assertEquals(MD5Hex.StringToMD5Hex("secret"), App.getPassword(context));
		assertNotNull(app.activity.getAvatar());
		assertTrue(((ImageView) app.activity.findViewById(R.id.ImageViewAvatar)).getDrawable() instanceof BitmapDrawable);
		app.close();

		// another player can't take the e-mail address
		newDevice();
		AppDriver other = TestSupport.connectedToMainScreen();
		other.press("Register");
		type(other, R.id.EditTextEmail, "leia@example.com");
		type(other, R.id.EditTextPassword, "other");
		type(other, R.id.EditTextNick, "Other");
		other.press("Register");
		other.waitForText("Registration failure");
		other.close();
	}

	@Test
	public void playingAnonymouslyHidesTheOfferForGood() throws Exception {
		AppDriver app = TestSupport.connectedToMainScreen();
		app.press("Play anonymously");
		assertNull(app.find("Register"));
		app.close();
		// The second driver keeps the preferences, so the hidden offer shows the choice was saved,
		// not just held by the first activity.
		app = TestSupport.connectedToMainScreen();
		assertNull(app.find("Register"));
		app.close();
	}

	private static void changeUser(AppDriver app, String email, String password) {
		app.press("anonymous");
		app.press("Login as a different user");
		// The login fields are in the dialog, not the activity, so they are found through
		// topDialog; OK is then pressed in that dialog, the top window.
		Dialog dialog = app.topDialog();
		((EditText) dialog.findViewById(R.id.EditTextEmail)).setText(email);
		((EditText) dialog.findViewById(R.id.EditTextPassword)).setText(password);
		app.press("OK");
	}

	@Test
	public void loggingInAsADifferentUser() throws Exception {
		AppDriver app = TestSupport.connectedToMainScreen();
		register(app, "han@example.com", "falcon", "Han");
		app.close();
		newDevice();
		app = TestSupport.connectedToMainScreen();

		// An empty password changes nothing: half a second later the player is still anonymous
		// with the same credits.
		changeUser(app, "han@example.com", "");
		app.run(500);
		assertNotNull(app.find("anonymous"));
		assertNotNull(app.find("200"));

		changeUser(app, "han@example.com", "wrong");
		app.waitForText("Login error");
		app.press("OK");

		changeUser(app, "han@example.com", "falcon");
		app.waitForText("Han");
		assertEquals("han@example.com", App.getUsername(context));
		app.close();
	}

	@Test
	public void changingTheAccountInTheSettings() throws Exception {
		AppDriver app = TestSupport.connectedToMainScreen();
		register(app, "luke@example.com", "tatooine", "Luke");
		app.close();
		newDevice();
		app = TestSupport.connectedToMainScreen();

		app.pressMenu("Settings");
		app.press("Account");
		// Save changes stays disabled until the e-mail and password are typed.
		assertFalse(app.find("Save changes").isEnabled());
		type(app, R.id.EditTextEmail, "luke@example.com");
		type(app, R.id.EditTextPassword, "tatooine");
		app.press("Save changes");
		assertEquals("The changes will be applied when you return to the main screen.", app.lastToast());
		// The login name is saved at once, but the main screen shows the account only after back
		// returns to it.
		assertEquals("luke@example.com", App.getUsername(context));
		app.back();
		app.waitForText("Luke");
		app.close();
	}
}
