package hu.galrovan.pazaak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric as its user does: starts the launcher activity of the manifest,
 * lets the app's threads and posted work run, reads what the screen shows and presses what is on it.
 * The start command (StartApp) and the tests drive the app through it.
 */
public class AppDriver {

	public final ActivityController<? extends Activity> controller;
	public final GlobalActivity activity;

	public AppDriver() {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher activity named in the manifest; with none this is null and the next step
		// throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		try {
			// setup() takes the activity through create, start and resume until it is visible.
			controller = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The launcher activity must be a GlobalActivity, or this cast throws.
		activity = (GlobalActivity) controller.get();
		// Robolectric leaves the window's views told that the window is gone; tell them it shows,
		// as Android does (a ViewFlipper, for one, flips only in a shown window).
		View decor = activity.getWindow().getDecorView();
		// Reaches private fields by name, so this depends on the platform classes keeping those
		// names.
		ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
		decor.dispatchWindowVisibilityChanged(View.VISIBLE);
	}

	/**
	 * Lets the app run for the given time: the main looper's clock moves on with real time,
	 * so the app's own threads and its posted work keep their pace.
	 */
	public void run(long millis) {
		// At least one step always runs, even for zero millis; run(50) makes about five 10 ms
		// steps.
		long end = System.currentTimeMillis() + millis;
		do {
			// The looper's clock moves 10 ms for each 10 ms slept, keeping it level with the wall
			// clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Runs the app until the condition holds; fails after the timeout.
	 */
	public void waitUntil(String what, long timeoutMillis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		// The condition is checked before every step, so one that already holds costs no time.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what + "; the screen shows:\n" + screenText());
			}
			run(10);
		}
	}

	public void waitForText(String text) {
		waitUntil("\"" + text + "\"", 20000, () -> find(text) != null);
	}

	/**
	 * Runs the app until what the screen shows stays the same for a second.
	 */
	public void settle() {
		String last = screenText();
		long stableSince = System.currentTimeMillis();
		// After 30 seconds it returns even if the screen still changes; nothing is thrown.
		long end = stableSince + 30000;
		while (System.currentTimeMillis() - stableSince < 1000 && System.currentTimeMillis() < end) {
			run(50);
			String now = screenText();
			if (!now.equals(last)) {
				last = now;
				stableSince = System.currentTimeMillis();
			}
		}
	}

	// The dialogs on screen, the last shown first.
	private static List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<Dialog>();
		// Robolectric's list can still hold dismissed dialogs and the same dialog more than once;
		// only the showing ones are kept, each once.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && !shown.contains(dialogs.get(i))) {
				shown.add(dialogs.get(i));
			}
		}
		return shown;
	}

	// The windows on screen, the topmost first: shown dialogs, then the activity.
	private List<View> windows() {
		List<View> windows = new ArrayList<View>();
		for (Dialog dialog : dialogs()) {
			windows.add(dialog.getWindow().getDecorView());
		}
		// The activity always comes last, so the list is never empty and index 0 is the top
		// window.
		windows.add(activity.getWindow().getDecorView());
		return windows;
	}

	public Dialog topDialog() {
		List<Dialog> dialogs = dialogs();
		return dialogs.isEmpty() ? null : dialogs.get(0);
	}

	// The text views under the view that have text; only the shown ones on a screen's window.
	private static void collect(View view, List<TextView> texts) {
		// A view on no window, as a toast's, is never shown, so only its own visibility is checked
		// there.
		if (view.getVisibility() != View.VISIBLE || (view.isAttachedToWindow() && !view.isShown())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * The text views shown, the topmost window first.
	 */
	public List<TextView> texts() {
		List<TextView> texts = new ArrayList<TextView>();
		for (View window : windows()) {
			collect(window, texts);
		}
		return texts;
	}

	/**
	 * What the screen shows, a line a text: buttons in brackets, checked boxes with [x], disabled ones marked.
	 */
	public String screenText() {
		StringBuilder sb = new StringBuilder();
		for (TextView t : texts()) {
			String text = t.getText().toString();
			// A CompoundButton is also a Button, so it has to be tested first to get its check
			// mark.
			if (t instanceof CompoundButton) {
				text = (((CompoundButton) t).isChecked() ? "[x] " : "[ ] ") + text;
			} else if (t instanceof Button) {
				text = "[" + text + "]";
			} else if (t instanceof EditText) {
				text = "<" + text + ">";
			}
			sb.append(text).append(t.isEnabled() ? "" : " (disabled)").append('\n');
		}
		return sb.toString();
	}

	public String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null || toast.getView() == null) {
			return null;
		}
		List<TextView> texts = new ArrayList<TextView>();
		collect(toast.getView(), texts);
		// The toast's first text; null if the latest toast has no view or no text.
		return texts.isEmpty() ? null : texts.get(0).getText().toString();
	}

	/**
	 * The shown text view with exactly this text, in the topmost window that has one.
	 */
	public TextView find(String text) {
		for (TextView t : texts()) {
			if (t.getText().toString().equals(text)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Taps the text view with exactly this label in the topmost window.
	 */
	public void press(String label) {
		TextView view = null;
		List<TextView> texts = new ArrayList<TextView>();
		// Only the top window is searched: a label under a dialog can't be pressed.
		collect(windows().get(0), texts);
		for (TextView t : texts) {
			// of the views that show the label, a button rather than a title
			if (t.getText().toString().equals(label) && (view == null || !view.isClickable())) {
				// Once a clickable match is held it is kept; before that, a later match replaces
				// an earlier one.
				view = t;
			}
		}
		if (view == null) {
			throw new AssertionError("The top window shows no \"" + label + "\"; the screen shows:\n" + screenText());
		}
		if (!view.isEnabled()) {
			throw new AssertionError("\"" + label + "\" is disabled");
		}
		View item = view;
		// Climbs to the ancestor that is a direct child of a list, if there is one.
		while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) {
			item = (View) item.getParent();
		}
		if (item.getParent() instanceof AdapterView) {
			// a tap on a list's item selects it; a tap on the selected item clicks it
			AdapterView<?> list = (AdapterView<?>) item.getParent();
			int position = list.getPositionForView(item);
			if (list.getSelectedItemPosition() != position) {
				list.setSelection(position);
			} else {
				list.performItemClick(item, position, list.getItemIdAtPosition(position));
			}
		} else {
			// the tap goes to the first view under it that takes clicks
			View target = view;
			while (!target.isClickable() && target.getParent() instanceof View) {
				target = (View) target.getParent();
			}
			target.performClick();
		}
		run(10);
	}

	public void back() {
		Dialog dialog = topDialog();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The back key goes to the top dialog if one shows, else to the activity.
		if (dialog != null) {
			dialog.dispatchKeyEvent(down);
			dialog.dispatchKeyEvent(up);
		} else {
			activity.dispatchKeyEvent(down);
			activity.dispatchKeyEvent(up);
		}
		run(10);
	}

	/**
	 * One step of the user's: "back" is the back key, "menu:Title" an item of the options menu,
	 * anything else a label to press.
	 */
	public void step(String step) {
		if (step.equals("back")) {
			back();
		} else if (step.startsWith("menu:")) {
			// Drops the five characters of "menu:", so "menu:Settings" picks "Settings".
			pressMenu(step.substring(5));
		} else {
			press(step);
		}
	}

	/**
	 * Opens the options menu of the screen and picks the item with this title.
	 */
	public void pressMenu(String title) {
		// A fresh menu filled by the activity's own callback; nothing is shown on screen.
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				run(10);
				return;
			}
		}
		throw new AssertionError("The menu has no \"" + title + "\"");
	}

	/**
	 * Draws the screen, with its dialogs on top, into a PNG file.
	 */
	public void savePng(File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// The decor must already be laid out: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// No display runs the screen changes' animations here: drop the screens that were leaving.
		((ViewGroup) activity.findViewById(R.id.fragmentContainer)).clearDisappearingChildren();
		decor.draw(canvas);
		List<View> windows = windows();
		// From the lowest dialog up to index 0, so the top one is drawn last; the activity, last
		// in the list, is already drawn.
		for (int i = windows.size() - 2; i >= 0; i--) {
			View dialog = windows.get(i);
			canvas.save();
			// Dialogs are centred: a 300-wide dialog on a 480-wide screen starts 90 pixels from
			// the left.
			canvas.translate((decor.getWidth() - dialog.getWidth()) / 2f, (decor.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Exits the app as its Exit menu does, which ends its threads.
	 */
	public void close() {
		activity.finish();
		// finish() comes first, so the destroy that follows is that of a finishing activity.
		controller.pause().stop().destroy();
	}
}
