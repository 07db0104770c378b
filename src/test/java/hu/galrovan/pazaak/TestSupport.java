package hu.galrovan.pazaak;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.openfeint.api.OpenFeint;

import hu.galrovan.pazaak.server.PazaakServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

/**
 * What the tests share: a fresh start of the app, as on a new device.
 */
public class TestSupport {

	/**
	 * Points the app at a port of this machine where no server listens.
	 */
	public static void noServer() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("pazaak.port", String.valueOf(socket.getLocalPort()));
		}
	}

	/**
	 * Starts the game server stand-in on a free port of this machine and points the app at it.
	 */
	public static PazaakServer startServer() throws IOException {
		PazaakServer server = new PazaakServer(0, 300);
		System.setProperty("pazaak.port", String.valueOf(server.getPort()));
		return server;
	}

	/**
	 * Logs the OpenFeint stand-in's user out, as a new device has none.
	 */
	public static void openFeintLoggedOut() throws ReflectiveOperationException {
		Field user = OpenFeint.class.getDeclaredField("currentUser");
		user.setAccessible(true);
		user.set(null, null);
	}

	/**
	 * Starts the app, declines OpenFeint if it asks and waits until the main screen has tried to connect.
	 */
	public static AppDriver startToMainScreen() throws ReflectiveOperationException {
		openFeintLoggedOut();
		boolean asks = !App.getSettingSkipOpenFeint(RuntimeEnvironment.getApplication());
		AppDriver app = new AppDriver();
		if (asks) {
			app.waitForText("Connect to OpenFeint to keep your achievements and scores on the leaderboards?");
			app.press("Cancel");
		}
		// the splash screen's delay
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		app.waitUntil("the main screen", 20000, () -> app.find("Play solo") != null
				&& !app.activity.getRdsControlThread().isConnecting());
		return app;
	}

	/**
	 * Starts the app to its main screen and waits until the game server has sent the credits.
	 */
	public static AppDriver connectedToMainScreen() throws ReflectiveOperationException {
		AppDriver app = startToMainScreen();
		app.waitUntil("the credits", 10000, () -> app.activity.getCredits() != -1);
		return app;
	}
}
