/*
 * Exercises the card shop against a local game server: prices and owned and affordable counts, the
 * confirmation and result dialogs, credits awarded by achievements, and the refusals for too few
 * credits, a full stack, a server-side failure, a queued duel and no connection. The shop's tabs
 * are a ViewAnimator whose current child is a Gallery of cards; swipeTo and shownInfo work on that
 * gallery, and buy answers the confirmation dialog.
 */
package hu.galrovan.pazaak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.openfeint.api.resource.Achievement;

import hu.galrovan.pazaak.game.PazaakProtocol.PazaakMessage.CommandType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardShopTest {

	@Rule
	public final TestSupport.GameServer gameServer = new TestSupport.GameServer();

	// Shows the card at this position of the shop's current tab, as a swipe does.
	private static void swipeTo(AppDriver app, int position) {
		ViewAnimator tabs = (ViewAnimator) app.activity.findViewById(R.id.ViewAnimatorCardShop);
		((Gallery) tabs.getCurrentView()).setSelection(position);
		// The short run lets the app handle the new selection before the caller reads the screen.
		app.run(50);
	}

	// The owned and affordable counts of the card shown in the current tab.
	private static String shownInfo(AppDriver app) {
		ViewAnimator tabs = (ViewAnimator) app.activity.findViewById(R.id.ViewAnimatorCardShop);
		// Reads only the gallery's selected card, since find would take the first matching text of
		// any card the gallery has laid out.
		View card = ((Gallery) tabs.getCurrentView()).getSelectedView();
		return ((TextView) card.findViewById(R.id.TextViewCardInfo)).getText().toString();
	}

	private static void buy(AppDriver app, String card) {
		// Pressing a card opens the Buy a card dialog; OK then goes to that dialog, the top
		// window.
		app.press(card);
		app.waitForText("Buy a card");
		app.press("OK");
	}

	@Test
	public void buyingCards() throws Exception {
		TestSupport.freshOpenFeint();
		// The driver is built directly rather than through TestSupport, so the dialog waiting at
		// start is answered with OK here.
		AppDriver app = new AppDriver();
		app.waitForText("OK");
		app.press("OK");
		app.waitForText("200");
		app.press("Play anonymously");
		app.press("Card shop");
		// Affordable is the smaller of what the credits pay for and what the cap of 10 leaves: for
		// Plus 1 at 10 credits, 200 / 10 = 20 against 10 − 2 = 8; for the Minus card at 25
		// credits, 200 / 25 = 8.
		app.waitForText("Owned: 2, affordable: 8");
		assertNotNull(app.find("Price: 10 credits"));
		app.press("Minus");
		app.waitForText("Price: 25 credits");
		assertNotNull(app.find("Owned: none, affordable: 8"));
		app.press("Plus");

		// the first card bought reaches the first levels of two achievements, which pay credits
		app.press("Plus 1");
		assertEquals("Buy this card for 10 credits?", ((TextView) app.topDialog().findViewById(android.R.id.message)).getText().toString());
		app.press("OK");
		app.waitForText("You have been awarded 10 credits.");
		assertTrue(app.lastToast(), app.lastToast().startsWith("New achievement: "));
		app.press("OK");
		app.waitForText("Owned: 3, affordable: 7");
		final List<String> unlocked = new ArrayList<String>();
		Achievement.list(new Achievement.ListCB() {
			public void onSuccess(List<Achievement> resources) {
				for (Achievement a : resources) {
					if (a.isUnlocked) {
						unlocked.add(a.resourceID());
					}
				}
			}
		});
		assertTrue(unlocked.toString(), unlocked.contains("1138632") && unlocked.contains("1138682"));

		// Page views are counted first so that only the two this purchase tracks are compared.
		int tracked = GoogleAnalyticsTracker.getInstance().getPageViews().size();
		buy(app, "Plus 1");
		app.waitForText("The card has been added to your collection.");
		List<String> pages = GoogleAnalyticsTracker.getInstance().getPageViews();
		assertEquals(Arrays.asList("/shop/buy", "/shop/buy/p1"), pages.subList(tracked, pages.size()));
		app.press("OK");
		app.waitForText("Owned: 4, affordable: 6");
		assertEquals(200, app.activity.getCredits());

		// the shop counts with the credits left after a purchase: 175 / 25 (185 with the award)
		app.press("Minus");
		swipeTo(app, 2);
		buy(app, "Minus 3");
		app.waitForText("You have been awarded 10 credits.");
		app.press("OK");
		app.waitUntil("Owned: 1, affordable: 7", 10000, () -> shownInfo(app).equals("Owned: 1, affordable: 7"));
		assertEquals(185, app.activity.getCredits());

		// fewer credits than the price
		app.press("Special");
		swipeTo(app, 4);
		app.press("Tie breaker");
		// A card dearer than the credits opens no dialog; the short run lets the refusal toast
		// appear.
		app.run(50);
		assertEquals("You do not have enough credits for this card.", app.lastToast());

		// no more than 10 of a card
		app.press("Plus");
		swipeTo(app, 1);
		// Each round raises owned to owned + 1 and expects affordable 10 − (owned + 1): owned = 2
		// expects Owned: 3, affordable: 7, and owned = 9 expects Owned: 10, affordable: none.
		for (int owned = 2; owned < 10; owned++) {
			buy(app, "Plus 2");
			String info = "Owned: " + (owned + 1) + ", affordable: " + (owned + 1 == 10 ? "none" : String.valueOf(9 - owned));
			// Waiting also for the progress text to go makes the OK below close the result dialog,
			// not the progress one.
			app.waitUntil(info, 10000, () -> shownInfo(app).equals(info) && app.find("Buying the card…") == null);
			app.press("OK");
		}
		app.press("Plus 2");
		app.run(50);
		assertEquals("You cannot buy more of this card.", app.lastToast());
		app.close();
	}

	@Test
	public void aPurchaseTheServerRefusesSaysSo() throws Exception {
		AppDriver app = TestSupport.connectedToMainScreen();
		app.press("Card shop");
		app.waitForText("Price: 10 credits");
		// the same player spends the credits on another device: 20 are left
		ProtocolClient otherDevice = new ProtocolClient(App.getUsername(RuntimeEnvironment.getApplication()), false);
		otherDevice.send(ProtocolClient.message(CommandType.REQUEST_SHOP_BUY).addStrVal("dbl"));
		assertTrue(otherDevice.await(CommandType.REQUEST_SHOP_BUY).getBoolVal(0));
		app.press("Plus/minus");
		buy(app, "Plus/minus 1");
		app.waitForText("Purchase failed");
		assertNotNull(app.find("The card could not be bought."));
		app.close();
	}

	@Test
	public void theShopIsClosedWhileQueuedAndSaysItIsOffline() throws Exception {
		// An online sidedeck of ten card ids is saved first so Play online can queue a duel.
		App.savePickedCards(RuntimeEnvironment.getApplication(), "sidedeckOnline",
				new String[] { "p1", "p1", "p2", "p2", "p3", "p3", "p4", "p4", "p5", "p5" });
		AppDriver app = TestSupport.connectedToMainScreen();
		app.press("Play online");
		app.press("Play");
		app.waitForText("Looking for an opponent…");
		// Practice and back return to the main screen while the queue stays, as the queued label
		// shows.
		app.press("Practice");
		app.back();
		app.waitForText("Play online (queued)");
		app.press("Card shop");
		app.waitForText("Price: 10 credits");
		app.press("Plus 1");
		app.run(50);
		assertEquals("The card shop is closed while you are queued for a duel.", app.lastToast());
		app.back();

		gameServer.server.shutdown();
		app.waitForText("The connection to the game server was lost.");
		// Cancel dismisses the lost-connection dialog; the shop then opens only to say it is
		// offline.
		app.press("Cancel");
		app.press("Card shop");
		app.waitForText("The card shop is not available offline.");
		app.close();
	}

	@Test
	public void theAchievementsShowLevelDateAndProgress() throws Exception {
		AppDriver app = TestSupport.connectedToMainScreen();
		app.press("Card shop");
		app.waitForText("Price: 10 credits");
		// One purchase reaches the first Collector level, whose progress the Cards tab shows.
		buy(app, "Plus 1");
		app.waitForText("You have been awarded 10 credits.");
		app.press("OK");
		app.back();
		app.pressMenu("Achievements");
		app.waitForText("Veteran");
		app.press("Cards");
		app.waitForText("Collector 1");
		assertNotNull(app.find("Buy 1 side cards.\n\nNext level: 1 / 10"));
		assertTrue(app.screenText(), app.screenText().contains("Earned on "));
		app.close();
	}
}
