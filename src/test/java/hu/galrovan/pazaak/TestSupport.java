package hu.galrovan.pazaak;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CloudStorage;
import com.openfeint.api.resource.Leaderboard;

import hu.galrovan.pazaak.fragments.MainFragment;
import hu.galrovan.pazaak.server.PazaakServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

/**
 * What the tests share: a fresh start of the app, as on a new device.
 */
public class TestSupport {

	/**
	 * Points the app at a port of this machine where no server listens.
	 */
	public static void noServer() throws IOException {
		// Port 0 gives a free port, and the socket is closed right after its number is read, so
		// nothing listens there and the app's connection fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("pazaak.port", String.valueOf(socket.getLocalPort()));
		}
	}

	/**
	 * Starts the game server stand-in on a free port of this machine and points the app at it.
	 */
	public static PazaakServer startServer() throws IOException {
		// Port 0 picks a free port. A duel's next set starts 300 ms after the last one ends, so
		// online tests need not wait long.
		PazaakServer server = new PazaakServer(0, 300);
		System.setProperty("pazaak.port", String.valueOf(server.getPort()));
		return server;
	}

	/**
	 * The game server stand-in, up for each test of a class; a test may stop it and start another.
	 */
	public static class GameServer extends ExternalResource {
		public PazaakServer server;

		@Override
		protected void before() throws IOException {
			server = startServer();
		}

		@Override
		protected void after() {
			// Each test gets its own server, so accounts and queues from one test never reach the
			// next.
			server.shutdown();
		}
	}

	public static String text(AppDriver app, int id) {
		return ((TextView) app.activity.findViewById(id)).getText().toString();
	}

	/**
	 * Empties the OpenFeint stand-in, as for a new device and a new OpenFeint account: no user is
	 * logged in, and no achievement, cloud blob or score is kept.
	 */
	public static void freshOpenFeint() throws ReflectiveOperationException {
		// These fields are static, so without this a user, achievements, blobs or scores from one
		// test would carry into the next.
		Field user = OpenFeint.class.getDeclaredField("currentUser");
		user.setAccessible(true);
		user.set(null, null);
		for (Class<?> kept : new Class<?>[] { Achievement.class, CloudStorage.class, Leaderboard.class }) {
			for (Field field : kept.getDeclaredFields()) {
				// Only static maps are emptied, which in the stubs are the achievements, the cloud
				// blobs and the best scores.
				if (Modifier.isStatic(field.getModifiers()) && Map.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					((Map<?, ?>) field.get(null)).clear();
				}
			}
		}
	}

	/**
	 * Starts the app, declines OpenFeint if it asks and waits until the main screen has tried to connect.
	 */
	public static AppDriver startToMainScreen() throws ReflectiveOperationException {
		freshOpenFeint();
		// The setting is read before the app starts, because the question only appears while it is
		// off.
		boolean asks = !App.getSettingSkipOpenFeint(RuntimeEnvironment.getApplication());
		AppDriver app = new AppDriver();
		if (asks) {
			app.waitForText("Connect to OpenFeint to keep your achievements and scores on the leaderboards?");
			app.press("Cancel");
		}
		// the splash screen's delay
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		// The main screen only counts once the connection attempt is over, so its result can be
		// awaited next.
		app.waitUntil("the main screen", 20000, () -> app.find("Play solo") != null
				&& !app.activity.getRdsControlThread().isConnecting());
		return app;
	}

	/**
	 * Starts the app with no game server to its main screen and closes the connection error.
	 */
	public static AppDriver offlineMainScreen() throws Exception {
		noServer();
		AppDriver app = startToMainScreen();
		// With nothing listening, the connection attempt ends in this dialog.
		app.waitForText("Connection error");
		app.press("OK");
		return app;
	}

	/**
	 * Starts the app to its main screen and waits until the game server has sent the credits.
	 */
	public static AppDriver connectedToMainScreen() throws ReflectiveOperationException {
		AppDriver app = startToMainScreen();
		// -1 stands for credits not yet received.
		app.waitUntil("the credits", 10000, () -> app.activity.getCredits() != -1);
		return app;
	}

	/**
	 * Makes the activity anew, as Android does on a configuration change (the fragments come back
	 * from the saved state), and waits until the new one has started over to its main screen.
	 */
	public static void recreateToMainScreen(AppDriver app) {
		app.controller.recreate();
		GlobalActivity remade = (GlobalActivity) app.controller.get();
		// The check is made on the recreated activity, which must get its own credits and show
		// MainFragment again.
		app.waitUntil("the new activity's main screen", 20000, () -> remade.getCredits() != -1
				&& remade.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MainFragment);
	}
}
