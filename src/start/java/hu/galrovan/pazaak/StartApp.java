package hu.galrovan.pazaak;

import hu.galrovan.pazaak.server.PazaakServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command: starts the game server stand-in, then runs Absolute Pazaak under Robolectric
 * from its launcher intent until its screen waits for the user, and prints what the screen shows
 * and saves a picture of it.
 * -Dpazaak.press="label;label;..." presses those in turn, each once the screen has settled
 * ("back" is the back key, "menu:Title" picks from the options menu).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// the game server stand-in, unless -Dpazaak.port names a running one
		if (System.getProperty("pazaak.port") == null) {
			// Port 0 lets the system pick a free port; the chosen one is published as pazaak.port
			// for this run.
			System.setProperty("pazaak.port", String.valueOf(new PazaakServer(0, 5000).getPort()));
		}
		AppDriver app = new AppDriver();
		app.settle();
		// An unset property gives one empty step, skipped like those between doubled semicolons.
		for (String step : System.getProperty("pazaak.press", "").split(";")) {
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("--- " + app.screenText() + "--- pressing " + step);
			app.step(step);
			app.settle();
		}
		// A relative path is taken from the working directory.
		File png = new File(System.getProperty("pazaak.screenshot", "target/screen.png"));
		app.savePng(png);
		System.out.println("=== The screen shows:\n" + app.screenText() + "=== Picture: " + png.getAbsolutePath());
	}
}
