package hu.galrovan.pazaak;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.UUID;

public class App extends Application {

	private static final String TAG = "Pazaak";

	// Typeface set on every screen (the platform's default: the project has no font asset).
	public static Typeface customFont0;

	@Override
	public void onCreate() {
		super.onCreate();
		customFont0 = Typeface.DEFAULT;
	}

	public static void debugPrint(String msg) {
		Log.d(TAG, msg);
	}

	private static SharedPreferences prefs(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * The user name to log in with: a unique generated one until the player registers.
	 */
	public static String getUsername(Context ctx) {
		String username = prefs(ctx).getString("username", null);
		if (username == null) {
			username = UUID.randomUUID().toString();
			prefs(ctx).edit().putString("username", username).commit();
		}
		return username;
	}

	/**
	 * The md5 password of a registered player, null for an anonymous one.
	 */
	public static String getPassword(Context ctx) {
		return prefs(ctx).getString("password", null);
	}

	public static void setCredentials(Context ctx, String username, String md5password) {
		prefs(ctx).edit().putString("username", username).putString("password", md5password).commit();
	}

	public static boolean getSettingSkipOpenFeint(Context ctx) {
		return prefs(ctx).getBoolean("skipOpenFeint", false);
	}

	public static void setSettingSkipOpenFeint(Context ctx, boolean skip) {
		prefs(ctx).edit().putBoolean("skipOpenFeint", skip).commit();
	}

	public static boolean getSettingSkipRegistration(Context ctx) {
		return prefs(ctx).getBoolean("skipRegistration", false);
	}

	public static void setSettingSkipRegistration(Context ctx, boolean skip) {
		prefs(ctx).edit().putBoolean("skipRegistration", skip).commit();
	}

	// Wagers are indexes into R.array.wager_steps, -1 while unset.
	public static int getMinWager(Context ctx) {
		return prefs(ctx).getInt("minWager", -1);
	}

	public static int getMaxWager(Context ctx) {
		return prefs(ctx).getInt("maxWager", -1);
	}

	public static void setMinWager(Context ctx, int wager) {
		prefs(ctx).edit().putInt("minWager", wager).commit();
	}

	public static void setMaxWager(Context ctx, int wager) {
		prefs(ctx).edit().putInt("maxWager", wager).commit();
	}

	/**
	 * The card ids of a saved sidedeck, null when none was saved.
	 */
	public static String[] loadPickedCards(Context ctx, String key) {
		String cards = prefs(ctx).getString(key, null);
		return cards == null ? null : cards.split(",");
	}

	public static void savePickedCards(Context ctx, String key, String[] cards) {
		prefs(ctx).edit().putString(key, implode(cards)).commit();
	}

	public static String implode(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}
}
