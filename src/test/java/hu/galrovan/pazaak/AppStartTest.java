/*
 * Checks that, with no game server reachable, the app still reaches its main screen, reports the
 * failed connection in a dialog, and shows the anonymous player offline with Reconnect while
 * online play stays disabled.
 */
package hu.galrovan.pazaak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startsToTheMainScreenAndSaysThatNoServerAnswers() throws Exception {
		TestSupport.noServer();
		AppDriver app = TestSupport.startToMainScreen();
		app.waitForText("Cannot connect to the game server.");
		assertNotNull(app.find("Connection error"));
		assertNotNull(app.find("anonymous"));
		assertNotNull(app.find("offline"));
		assertNotNull(app.find("Reconnect"));
		assertEquals(false, app.find("Play online").isEnabled());
		app.close();
	}
}
