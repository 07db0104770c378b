/*
 * Hosts every screen of the game as a fragment in one container, and is the hub that the network,
 * OpenFeint and Facebook worker threads report back to. Screens change through setCurrentFragment,
 * which commits at once in the foreground and parks the request in nextFragment while paused, for
 * onResume to apply. Worker threads call the public Wrapper methods, which post to remoteHandler
 * so the private handlers run on the thread that created it in onCreate, and then pass each event
 * to the current fragment when it implements the matching receiver interface. Startup is a chain:
 * first onResume starts OpenFeint, its callback or a timeout leads to onOFInitialized, the splash
 * wait ends in onLoadingDone, onOFStartupFinished creates the RDS thread, and onRDSStartupFinished
 * shows the main screen and connects. Profile data, settings and per-OpenFeint-user statistics are
 * cached in fields, and the settings and statistics are also stored in default shared preferences.
 */
package hu.galrovan.pazaak;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.openfeint.api.Notification;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.ui.Dashboard;

import hu.galrovan.pazaak.fragments.AboutFragment;
import hu.galrovan.pazaak.fragments.AchievementsFragment;
import hu.galrovan.pazaak.fragments.CardshopFragment;
import hu.galrovan.pazaak.fragments.DuelMatchFragment;
import hu.galrovan.pazaak.fragments.IRDSAchievementsReceiverFragment;
import hu.galrovan.pazaak.fragments.IRDSCardshopReceiverFragment;
import hu.galrovan.pazaak.fragments.IRDSCreditsReceiverFragment;
import hu.galrovan.pazaak.fragments.IRDSMatchReceiverFragment;
import hu.galrovan.pazaak.fragments.IRDSQueueReceiverFragment;
import hu.galrovan.pazaak.fragments.IRDSRegisterReceiverFragment;
import hu.galrovan.pazaak.fragments.IRDSSidedeckReceiverFragment;
import hu.galrovan.pazaak.fragments.MainFragment;
import hu.galrovan.pazaak.fragments.MatchOverviewFragment;
import hu.galrovan.pazaak.fragments.QueueDuelFragment;
import hu.galrovan.pazaak.fragments.RegisterFragment;
import hu.galrovan.pazaak.fragments.RulesFragment;
import hu.galrovan.pazaak.fragments.SettingsFragment;
import hu.galrovan.pazaak.fragments.SidedeckPickerDuelFragment;
import hu.galrovan.pazaak.fragments.SidedeckPickerSoloFragmentUnlockingVersion;
import hu.galrovan.pazaak.fragments.SplashFragment;
import hu.galrovan.pazaak.fragments.StandaloneMatchFragment;
import hu.galrovan.pazaak.fragments.TutorialFragment;
import hu.galrovan.pazaak.fragments.WagerPickFragment;
import hu.galrovan.pazaak.game.Achievements;
import hu.galrovan.pazaak.game.Achievements.PazaakAchievement;
import hu.galrovan.pazaak.game.Achievements.PazaakAchievementType;
import hu.galrovan.pazaak.game.Card;
import hu.galrovan.pazaak.game.CardFactory;
import hu.galrovan.pazaak.game.RDSControlThread;
import hu.galrovan.pazaak.util.Base64;
import hu.galrovan.pazaak.util.DialogFixer;
import hu.galrovan.pazaak.util.FacebookControlThread;
import hu.galrovan.pazaak.util.MD5Hex;
import hu.galrovan.pazaak.util.OpenFeintControlThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalActivity extends FragmentActivity {

    // Ids for dialogs
	private static final int DIALOG_SERVERMESSAGE = 3001;
	private static final int DIALOG_DISCONNECTMESSAGE = 3003;
	/**
	 * Each ID selects one case in onCreateDialog; only some also have an onPrepareDialog case, so
	 * LEAVE_MATCH_DUEL, CHANGE_USER, ASK_OPENFEINT and FACEBOOK keep the text they were built
	 * with.
	 */
	public static final int DIALOG_PROGRESS = 3002;
	public static final int DIALOG_ENDOFSET = 3004;
	public static final int DIALOG_BUY_CARD = 3005;
	public static final int DIALOG_ENDOFSET_DUEL = 3006;
	public static final int DIALOG_LEAVE_MATCH_DUEL = 3007;
	public static final int DIALOG_CHANGE_USER = 3008;
	private static final int DIALOG_ASK_OPENFEINT = 3009;
	public static final int DIALOG_FACEBOOK = 3010;

	// Splash screen timeout in msec.
	private static final long SPLASH_DELAY = 3500L;

	// Facebook app id.
	private static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";

	// Dialog variables
	private String mProgressMessage;
	/**
	 * These texts are read by onPrepareDialog each time the matching dialog opens, so they must be
	 * set before showDialog; the server-message and disconnect dialogs share mServerMessage and
	 * mServerMessageTitle.
	 */
	private String mServerMessage;
	private String mServerMessageTitle;
	private String dialogMessage;
	private String cardshopMessage;
	/**
	 * When true, closing the server-message dialog with OK or back goes to the main screen;
	 * showServerMessage sets it per message and showDisconnectMessage clears it.
	 */
	private boolean mExitAfter;

	// Handler which is passed to remote Threads (listener thread), and which gives back results
	private Handler remoteHandler;
	/**
	 * The Application object cast to App, handed to most fragment constructors.
	 */
	private App mApp;

	// Google Analytics tracker and pageviews
	private static GoogleAnalyticsTracker tracker = null;
	/**
	 * tracker is static, so it outlives an activity instance; onCreate stops any tracker left by
	 * an earlier instance before getting a new one, and onDestroy stops and clears it.
	 */
	private static final String ANALYTICS_UA = "YOUR_ANALYTICS_ID";
	/**
	 * Page paths given to trackPage; a successful purchase also logs a per-card path made by
	 * appending a slash and the card id.
	 */
	private static final String ANALYTICS_PAGE_MAIN = "/main";
	private static final String ANALYTICS_PAGE_PLAY_SOLO = "/play/solo";
	private static final String ANALYTICS_PAGE_PLAY_DUEL_QUEUE = "/play/duel/queue";
	private static final String ANALYTICS_PAGE_PLAY_DUEL = "/play/duel/match";
	private static final String ANALYTICS_PAGE_ACHIEVEMENTS = "/achievements";
	private static final String ANALYTICS_PAGE_SHOP = "/shop";
	private static final String ANALYTICS_PAGE_SHOP_BUY = "/shop/buy";
	private static final String ANALYTICS_PAGE_ABOUT = "/about";
	private static final String ANALYTICS_PAGE_TUTORIAL = "/tutorial";
	private static final String ANALYTICS_PAGE_RULES = "/rules";
	private static final String ANALYTICS_PAGE_SETTINGS = "/settings";
	private static final String ANALYTICS_PAGE_REGISTER_SIGNUP = "/register/signup";
	private static final String ANALYTICS_PAGE_REGISTER = "/register";

	// Fragments, fragment manager, current fragment
	private FragmentManager fragmentManager;
	/**
	 * Main, solo sidedeck picker and duel overview are created once and reused; solo match, duel
	 * match and card shop are made anew each time, kept here so dialogs and the back key can reach
	 * them, and cleared by setCurrentFragment when the user leaves them.
	 */
	private MainFragment fragmentMain;
	private StandaloneMatchFragment fragmentSoloMatch;
	private SidedeckPickerSoloFragmentUnlockingVersion fragmentSidedeckPickerSolo;
	private MatchOverviewFragment fragmentMatchOverviewDuel;
	private DuelMatchFragment fragmentDuelMatch;
	private CardshopFragment fragmentCardshop;
	/**
	 * The fragment last requested in the foreground; the back key and every server callback
	 * dispatch on its type.
	 */
	private Fragment currentFragment;

	// Next fragment to be shown, when resumed. 
	// If this is not null, and Activity in not in the background, 
	// setCurrentFragment will be called with this fragment as parameter.
	private Fragment nextFragment;

	// To know, where we are...
	private boolean inBackground = true;

	// App settings.
	private boolean useSounds;
	/**
	 * Cached copies of the stored sound and vibration settings; the setters change both the field
	 * and the stored value.
	 */
	private boolean useVibrate;

	// User credentials.
	private byte[] avatar;
	/**
	 * -1 until the server sends a value through onReceivedInitClient or onReceivedCredits.
	 */
	private int credits = -1;
	private String nickName;
	/**
	 * Set to null after a successful card purchase, so readers see no cached sidedeck until the
	 * server sends one again.
	 */
	private String sidedeck = null;

	// Remote listener thread for the RDS connection.
	private RDSControlThread rdsControlThread = null;

	// Handler for background OpenFeint communication.
	private OpenFeintControlThread openfeintControlThread = null;

	// Has the RDS startup finished?
	private boolean initialized = false;

	// Should the OpenFeint dashboard be opened on the main screen?
	private boolean showOpenFeintConnect = false;

	// Has this app just started?
	private boolean firstRun = true;
	
	// Runnable executed when OF initialisation timed out
	private Runnable openfeintTimeoutRunnable;		

	// Sound effects.
	public static final int SOUND_ALERT = 0;
	public static final int SOUND_DEAL = 1;
	public static final int SOUND_MYTURN = 2;	
	private SoundPool soundPool = null;
	/**
	 * Sample IDs returned by SoundPool.load; playSound maps each SOUND_ constant to one of them,
	 * and they are only valid for this pool.
	 */
	private int soundAlert;
	private int soundDeal;
	private int soundMyTurn;

	// Vibration.
	private Vibrator vibrator;

	// Achievement description maps.
	private HashMap<PazaakAchievementType, Integer> achievementMap = new HashMap<PazaakAchievementType, Integer>();
	/**
	 * achievementTypeMap gives each achievement type its title string resource and achievementMap
	 * its description string resource; both are filled in onCreate and handed out as is by their
	 * getters.
	 */
	private HashMap<PazaakAchievementType, Integer> achievementTypeMap = new HashMap<PazaakAchievementType, Integer>();

	// Card shop unlock prices
	private HashMap<String, Integer> cardUnlockMap = new HashMap<String, Integer>();

	// Base cards
	private HashMap<String, Card> baseCards = null;

	// Card drawable reference relation.
	private HashMap<String, Integer> cardMap = new HashMap<String, Integer>();

	// Counters for OpenFeint achievements and scores
	private int playedSolo = 0;
	/**
	 * These counters are stored per OpenFeint user: each preference key is the statistic name
	 * followed by lastOpenFeintUser, so a user id 42 gives the key playedSolo42.
	 */
	private long scoreSolo = 0L;
	private long scoreDuel = 0L;
	/**
	 * Read from array resources in onCreate and passed together to each new
	 * OpenFeintControlThread.
	 */
	private String[] soloAchievementIds;
	private int[] soloAchievementLimits;
	/**
	 * Empty until an OpenFeint user has logged in once; userLoggedIn uses the empty value to tell
	 * a first user from a switch of users.
	 */
	private String lastOpenFeintUser = "";

	// Startup time
	private long startupTime = System.currentTimeMillis();	

	// Should we post to facebook, and has the user set it up?
	public boolean facebookEnabled = false;
	/**
	 * A wall post happens only when both facebookEnabled, set once authorization has completed,
	 * and postToFacebook, the user's setting, are true.
	 */
	private boolean postToFacebook;
	private String facebookKey = null;
	/**
	 * Token and expiry saved by authorizeFacebook and restored in onCreate only when fbEnabled is
	 * stored as true.
	 */
	private long facebookExpires = -1L;

	// Facebook api
	public Facebook facebook = new Facebook(FB_APP_ID);

	// Single thread, which receives achievement posts to facebook wall
	private FacebookControlThread facebookControlThread = null;
	
	// ======================================================================================
	// Regular Activity lifecycle functions
	// ======================================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        
		setContentView(R.layout.global_layout);
		// inBackground is still true at this point, so setCurrentFragment only parks the splash
		// fragment in nextFragment and onResume commits it.
		setCurrentFragment(new SplashFragment());

		// Card shop unlock prices
		cardUnlockMap.put("m1", new Integer(50));
		// Unlock price per card id; every priced id is also a key of cardMap below, so each priced
		// card has a drawable.
		cardUnlockMap.put("m2", new Integer(50));
		cardUnlockMap.put("m3", new Integer(50));
		cardUnlockMap.put("m4", new Integer(50));
		cardUnlockMap.put("m5", new Integer(50));
		cardUnlockMap.put("m6", new Integer(50));
		cardUnlockMap.put("pm1", new Integer(150));
		cardUnlockMap.put("pm2", new Integer(150));
		cardUnlockMap.put("pm3", new Integer(150));
		cardUnlockMap.put("pm4", new Integer(150));
		cardUnlockMap.put("pm5", new Integer(150));
		cardUnlockMap.put("pm6", new Integer(150));
		cardUnlockMap.put("pm12", new Integer(300));
		cardUnlockMap.put("dbl", new Integer(450));
		cardUnlockMap.put("s24", new Integer(600));
		cardUnlockMap.put("s36", new Integer(600));
		cardUnlockMap.put("tpm1", new Integer(900));

		// Achievement map initialization
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_PLAYED, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_PLAYED));
		// displayAchievement looks up titles here with get, so an achievement type missing from
		// this map would give getString a null Integer and throw on unboxing.
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_TIE_MAX, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_TIE_MAX));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_WON, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_WON));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_WON_IN_ROW, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_WON_IN_ROW));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_LOST, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_LOST));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_LOST_IN_ROW, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_LOST_IN_ROW));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_FLAWLESS, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_FLAWLESS));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_MERCILESS, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_MERCILESS));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_TB, new Integer(R.string.ACHIEVEMENT_TYPE_SETS_WON_TB));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_FILL, new Integer(R.string.ACHIEVEMENT_TYPE_SETS_WON_FILL));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_BUST, new Integer(R.string.ACHIEVEMENT_TYPE_SETS_WON_BUST));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_TB, new Integer(R.string.ACHIEVEMENT_TYPE_SETS_LOST_TB));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_FILL, new Integer(R.string.ACHIEVEMENT_TYPE_SETS_LOST_FILL));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_BUST, new Integer(R.string.ACHIEVEMENT_TYPE_SETS_LOST_BUST));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_TIED, new Integer(R.string.ACHIEVEMENT_TYPE_SETS_TIED));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_WON, new Integer(R.string.ACHIEVEMENT_TYPE_CREDITS_WON));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_WON_TOTAL, new Integer(R.string.ACHIEVEMENT_TYPE_CREDITS_WON_TOTAL));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_LOST, new Integer(R.string.ACHIEVEMENT_TYPE_CREDITS_LOST));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_LOST_TOTAL, new Integer(R.string.ACHIEVEMENT_TYPE_CREDITS_LOST_TOTAL));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_ANY, new Integer(R.string.ACHIEVEMENT_TYPE_CARDS_ANY));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUS, new Integer(R.string.ACHIEVEMENT_TYPE_CARDS_PLUS));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_MINUS, new Integer(R.string.ACHIEVEMENT_TYPE_CARDS_MINUS));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUSMINUS, new Integer(R.string.ACHIEVEMENT_TYPE_CARDS_PLUSMINUS));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_SPEC, new Integer(R.string.ACHIEVEMENT_TYPE_CARDS_SPEC));
		achievementTypeMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_LOGIN, new Integer(R.string.ACHIEVEMENT_TYPE_LOGIN));

		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_PLAYED, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_PLAYED_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_TIE_MAX, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_TIE_MAX_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_WON, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_WON_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_WON_IN_ROW, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_WON_IN_ROW_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_LOST, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_LOST_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_LOST_IN_ROW, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_LOST_IN_ROW_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_FLAWLESS, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_FLAWLESS_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_MERCILESS, new Integer(R.string.ACHIEVEMENT_TYPE_GAMES_MERCILESS_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_TB, new Integer(R.string.ACHIEVEMENT_TYPE_SETS_WON_TB_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_FILL, new Integer(R.string.ACHIEVEMENT_TYPE_SETS_WON_FILL_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_BUST, new Integer(R.string.ACHIEVEMENT_TYPE_SETS_WON_BUST_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_TB, new Integer(R.string.ACHIEVEMENT_TYPE_SETS_LOST_TB_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_FILL, new Integer(R.string.ACHIEVEMENT_TYPE_SETS_LOST_FILL_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_BUST, new Integer(R.string.ACHIEVEMENT_TYPE_SETS_LOST_BUST_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_TIED, new Integer(R.string.ACHIEVEMENT_TYPE_SETS_TIED_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_WON, new Integer(R.string.ACHIEVEMENT_TYPE_CREDITS_WON_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_WON_TOTAL, new Integer(R.string.ACHIEVEMENT_TYPE_CREDITS_WON_TOTAL_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_LOST, new Integer(R.string.ACHIEVEMENT_TYPE_CREDITS_LOST_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_LOST_TOTAL, new Integer(R.string.ACHIEVEMENT_TYPE_CREDITS_LOST_TOTAL_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_ANY, new Integer(R.string.ACHIEVEMENT_TYPE_CARDS_ANY_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUS, new Integer(R.string.ACHIEVEMENT_TYPE_CARDS_PLUS_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_MINUS, new Integer(R.string.ACHIEVEMENT_TYPE_CARDS_MINUS_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUSMINUS, new Integer(R.string.ACHIEVEMENT_TYPE_CARDS_PLUSMINUS_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_SPEC, new Integer(R.string.ACHIEVEMENT_TYPE_CARDS_SPEC_DESC));
		achievementMap.put(PazaakAchievementType.ACHIEVEMENT_TYPE_LOGIN, new Integer(R.string.ACHIEVEMENT_TYPE_LOGIN_DESC));

		// Referencing the drawables
		cardMap.put("01", new Integer(		R.drawable.card_01));
		// Card id to drawable resource; getBaseCards hands this map to CardFactory.loadCards. The
		// tpm1 card has two extra drawables under the keys tpm1p and tpm1m besides its own.
		cardMap.put("02", new Integer(		R.drawable.card_02));
		cardMap.put("03", new Integer(		R.drawable.card_03));
		cardMap.put("04", new Integer(		R.drawable.card_04));
		cardMap.put("05", new Integer(		R.drawable.card_05));
		cardMap.put("06", new Integer(		R.drawable.card_06));
		cardMap.put("07", new Integer(		R.drawable.card_07));
		cardMap.put("08", new Integer(		R.drawable.card_08));
		cardMap.put("09", new Integer(		R.drawable.card_09));
		cardMap.put("10", new Integer(		R.drawable.card_10));
		cardMap.put("p1", new Integer(		R.drawable.card_p1));
		cardMap.put("p2", new Integer(		R.drawable.card_p2));
		cardMap.put("p3", new Integer(		R.drawable.card_p3));
		cardMap.put("p4", new Integer(		R.drawable.card_p4));
		cardMap.put("p5", new Integer(		R.drawable.card_p5));
		cardMap.put("p6", new Integer(		R.drawable.card_p6));
		cardMap.put("m1", new Integer(		R.drawable.card_m1));
		cardMap.put("m2", new Integer(		R.drawable.card_m2));
		cardMap.put("m3", new Integer(		R.drawable.card_m3));
		cardMap.put("m4", new Integer(		R.drawable.card_m4));
		cardMap.put("m5", new Integer(		R.drawable.card_m5));
		cardMap.put("m6", new Integer(		R.drawable.card_m6));
		cardMap.put("pm1", new Integer(		R.drawable.card_pm1));
		cardMap.put("pm2", new Integer(		R.drawable.card_pm2));
		cardMap.put("pm3", new Integer(		R.drawable.card_pm3));
		cardMap.put("pm4", new Integer(		R.drawable.card_pm4));
		cardMap.put("pm5", new Integer(		R.drawable.card_pm5));
		cardMap.put("pm6", new Integer(		R.drawable.card_pm6));
		cardMap.put("pm12", new Integer(	R.drawable.card_pm12));
		cardMap.put("s24", new Integer(		R.drawable.card_sign24));
		cardMap.put("s36", new Integer(		R.drawable.card_sign36));
		cardMap.put("dbl", new Integer(		R.drawable.card_double));
		cardMap.put("tpm1p", new Integer(	R.drawable.card_tiepm1p));
		cardMap.put("tpm1m", new Integer(	R.drawable.card_tiepm1m));
		cardMap.put("tpm1", new Integer(	R.drawable.card_tiepm1));

		// Load sounds
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		// At most three streams play at once; onPause releases this pool when the activity is
		// finishing, after which playSound does nothing.
		if(soundPool != null) {
			soundAlert = soundPool.load(this, R.raw.alert_button_33, 1);
			soundDeal = soundPool.load(this, R.raw.deal_button_46, 1);
			soundMyTurn = soundPool.load(this, R.raw.myturn_beep_26, 1);
		}

		// Set up vibrator
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Read settings
		useSounds = loadSettingSounds();
		// Both settings default to true when nothing has been saved yet.
		useVibrate = loadSettingVibration();

		// Read openfeint achievement details
		soloAchievementIds = getResources().getStringArray(R.array.achievements_played_ids);
		soloAchievementLimits = getResources().getIntArray(R.array.achievements_played_limits);

		// Get the last openfeint user
		lastOpenFeintUser = loadLastOpenFeintUser();

		// Get openfeint counters
		playedSolo = loadStatisticGamesPlayed();
		// These loads must come after lastOpenFeintUser is read, because each key is suffixed with
		// that user id.
		scoreSolo = loadStatisticScoreSolo();
		scoreDuel = loadStatisticScoreDuel();

		// Should we post statuses to facebook?
		postToFacebook = loadSettingFacebookPost();
		
		// Initialize fragment manager
		fragmentManager = getSupportFragmentManager();

		// Handler for various calls from the async network handler
		remoteHandler = new Handler();

		// The application itself
		mApp = (App) getApplication();

		// The delegate returns false for every notification; achievement and high-score ones are
		// otherwise ignored, while any other category has its text shown through displayMessage
		// with the OpenFeint logo.
		Notification.setDelegate(new Notification.Delegate() {	
			@Override
			public boolean canShowNotification(Notification notification) {
				if (notification.getCategory().equals(Notification.Category.Achievement)) {
					final Achievement achievement = (Achievement) notification.getUserData().get("achievement");
					if (!achievement.isUnlocked) {
					}
					return false;
				}
				if (notification.getCategory().equals(Notification.Category.HighScore)) {
					return false;
				}

				displayMessage(notification.getText(), R.drawable.openfeint_logo);

				return false;
			}
		});

		// Initialize opef
		openfeintTimeoutRunnable = new Runnable() {
	    	// Posted with a SPLASH_DELAY delay by onFirstRunOpenFeintInit; if OpenFeint has not
	    	// answered by then, onOFTimedOut goes on with startup without it. onOFInitialized and
	    	// the approval flow remove it so it cannot fire afterwards.
	    	public void run() {
				onOFTimedOut();
			}
		};

		// Google Analytics
		if (tracker != null) {
			tracker.stop();
		}
		// Any failure while starting the tracker leaves it null, and trackPage then does nothing.
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			// Starts the tracker with the account id and a dispatch period of 60, then logs the
			// main page once per activity creation.
			tracker.start(ANALYTICS_UA, 60, this);
			trackPage(ANALYTICS_PAGE_MAIN);
		} catch (Exception e) {
			tracker = null;
		}
		try {
			// Reports the package name and version name to analytics; any exception here is
			// ignored.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			tracker.setProductVersion(packageInfo.packageName, packageInfo.versionName);
		} catch (Exception e) {}

		// Three separate reads of the default preferences; fbKey and fbExpire are written by the
		// onComplete callback in authorizeFacebook.
		facebookEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("fbEnabled", false);
		if (facebookEnabled) {
			facebookKey = PreferenceManager.getDefaultSharedPreferences(this).getString("fbKey", null);
			facebookExpires = PreferenceManager.getDefaultSharedPreferences(this).getLong("fbExpire", -1);
			facebook.setAccessToken(facebookKey);
			facebook.setAccessExpires(facebookExpires);
		}
		// The Facebook thread starts whether or not Facebook is enabled; postToWall checks the
		// flags before anything reaches it.
		facebookControlThread = new FacebookControlThread(this, facebook);
		facebookControlThread.start();		
	}	

	/**
	 * Builds a dialog the first time its ID is shown; the framework keeps it and calls
	 * onPrepareDialog before every showing, so changing text is left empty here and filled in
	 * there. Unknown IDs give null.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		switch(id) {

		// Shown on the first OpenFeint approval request. Cancel or back store the skip setting, so
		// later first-run approvals continue at once; OK sets showOpenFeintConnect so the next
		// actionMainScreen opens the dashboard. Every path resumes startup through
		// onOFInitialized.
		case DIALOG_ASK_OPENFEINT:
			dialog = new AlertDialog.Builder(this).setCancelable(true)
			.setTitle(R.string.title_openfeintenable)
			.setMessage(R.string.message_openfeintenable)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					App.setSettingSkipOpenFeint(GlobalActivity.this, true);
					onOFInitialized();
				}
			})
			.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					App.setSettingSkipOpenFeint(GlobalActivity.this, true);
					onOFInitialized();
				}})
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showOpenFeintConnect = true;
						onOFInitialized();
					}})
					.create();
			break;

		// Only OK starts authorization; the cancel button and back just close the dialog.
		case DIALOG_FACEBOOK:
			dialog = new AlertDialog.Builder(this).setCancelable(true)
			.setTitle(R.string.connect_with_facebook)
			.setMessage(R.string.connect_with_facebook_text)
			.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					authorizeFacebook();
				}
			})
			.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {					
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			})
			.create();
			break;

		// Not cancelable with back, so the user must pick a button; the fields come from the
		// newuser layout.
		case DIALOG_CHANGE_USER:
			LayoutInflater inflater = getLayoutInflater();
			dialog = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setTitle(R.string.title_changeuser)
			.setView(inflater.inflate(R.layout.newuser, null))
			.setNegativeButton(R.string.label_cancel, null)
			.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText etEmail = (EditText) ((AlertDialog) dialog).findViewById(R.id.EditTextEmail);
					EditText etPass = (EditText) ((AlertDialog) dialog).findViewById(R.id.EditTextPassword);
					// An empty email or password leaves the credentials unchanged. Otherwise the
					// password is kept only as its MD5 hex, both in App and in the RDS thread.
					if (!"".equals(etEmail.getText().toString()) && !"".equals(etPass.getText().toString())) {
						String md5pass = MD5Hex.StringToMD5Hex(etPass.getText().toString());
						App.setCredentials(
								GlobalActivity.this, 
								etEmail.getText().toString(),
								md5pass);
						rdsControlThread.setCredentials(etEmail.getText().toString(), md5pass, true);
						// With a live connection the new credentials are only set and the
						// connection closed here; without one, a new connection is started right
						// away with them.
						if (rdsControlThread.isConnected()) {
							rdsControlThread.disconnect();
						} else {
							rdsControlThread.connect();
						}
					}
				}
			})
			.create();
			break;

		// OK hands the decision to the duel match fragment; cancel just closes.
		case DIALOG_LEAVE_MATCH_DUEL:
			dialog = new AlertDialog.Builder(this)
			.setCancelable(true)
			.setTitle(R.string.title_leave_match)
			.setMessage(R.string.msg_leave_match)
			.setNegativeButton(R.string.label_cancel, null)
			.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					fragmentDuelMatch.handleConfirmLeaveMatch();
				}
			})
			.create();
			break;

		// OK and back act the same: the duel fragment continues the match, or, if it has already
		// been cleared by a screen change, the user goes to the match overview.
		case DIALOG_ENDOFSET_DUEL:
			dialog = new AlertDialog.Builder(this)
			.setCancelable(true)
			.setMessage("")
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (fragmentDuelMatch != null) {
						fragmentDuelMatch.handleEndofSetDialogListener();
					} else {
						actionMatchOverviewDuel();
					}
				}})
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (fragmentDuelMatch != null) {
							fragmentDuelMatch.handleEndofSetDialogListener();
						} else {
							actionMatchOverviewDuel();
						}
					}
				})
				.create();
			break;

		// Its text is cardshopMessage, set before showing; OK asks the shop fragment to go on with
		// the purchase.
		case DIALOG_BUY_CARD:
			dialog = new AlertDialog.Builder(this)
			.setCancelable(true)
			.setTitle(R.string.title_shop_confirm_buy)
			.setMessage("")
			.setNegativeButton(R.string.label_cancel, null)
			.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					fragmentCardshop.confirmBuyShopCard();
				}
			})
			.create();
			break;

		// OK and back both start the solo match countdown, provided the solo match fragment is
		// still held.
		case DIALOG_ENDOFSET:
			dialog = new AlertDialog.Builder(this)
			.setCancelable(true)
			.setMessage("")
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (fragmentSoloMatch != null) {
						fragmentSoloMatch.showCountdown();
					}
				}})
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (fragmentSoloMatch != null) {
							fragmentSoloMatch.showCountdown();
						}
					}
				})
				.create();
			break;

		// Indeterminate spinner; cancelling it with back leaves whatever was being waited for and
		// returns to the main screen.
		case DIALOG_PROGRESS:
			ProgressDialog progressdialog = new ProgressDialog(this);
			progressdialog.setMessage("");
			progressdialog.setIndeterminate(true);
			progressdialog.setCancelable(true);
			progressdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					actionMainScreen();
				}
			});
			dialog = progressdialog;
			break;

		// Text and title come from mServerMessage and mServerMessageTitle; leaving goes to the
		// main screen only when mExitAfter was set for this message.
		case DIALOG_SERVERMESSAGE: 
			dialog = new AlertDialog.Builder(this)
			.setCancelable(true)
			.setTitle(R.string.title_servermessage)
			.setMessage("")
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mExitAfter) {
						actionMainScreen();
					}
				}
			})
			.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mExitAfter) {
						actionMainScreen();
					}
				}
			})
			.create();
			break;

		// Cancel and back return to the main screen; Reconnect starts a new connection attempt and
		// leaves the current screen as it is.
		case DIALOG_DISCONNECTMESSAGE:
			dialog = new AlertDialog.Builder(this)
			.setCancelable(true)
			.setTitle(R.string.title_servermessage)
			.setMessage("")
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					actionMainScreen();
				}
			})
			.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					actionMainScreen();
				}})
				.setPositiveButton(R.string.label_reconnect, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rdsControlThread.connect();
					}}
				)
				.create();
			break;

		default:
			dialog = null;
		break;
		}
		return dialog;
	}


	/**
	 * These setters only store text; it appears the next time the matching dialog opens, because
	 * onPrepareDialog reads it then.
	 */
	public void setProgressDialogMessage(String msg) {
		mProgressMessage = msg;
	}

	public void setDialogMessage(String msg) {
		dialogMessage = msg;
	}

	public void setCardshopMessage(String msg) {
		cardshopMessage = msg;
	}

	/**
	 * Runs before every showing of a managed dialog: button fonts are fixed first, then the
	 * current message fields are copied in. The two end-of-set dialogs also play the alert sound
	 * as they open.
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {		
		super.onPrepareDialog(id, dialog);
		DialogFixer.fixDialogButtons(dialog, App.customFont0);
		switch(id) {
		case DIALOG_SERVERMESSAGE:
			((AlertDialog) dialog).setTitle(mServerMessageTitle);
			((AlertDialog) dialog).setMessage(mServerMessage);
			break;
		case DIALOG_PROGRESS:
			((ProgressDialog) dialog).setMessage(mProgressMessage);
			break;
		case DIALOG_DISCONNECTMESSAGE:
			((AlertDialog) dialog).setTitle(mServerMessageTitle);
			((AlertDialog) dialog).setMessage(mServerMessage);
			break;
		case DIALOG_ENDOFSET:
			playSound(SOUND_ALERT);
			((AlertDialog) dialog).setMessage(dialogMessage);
			break;
		case DIALOG_ENDOFSET_DUEL:
			playSound(SOUND_ALERT);
			((AlertDialog) dialog).setMessage(dialogMessage);
			break;
		case DIALOG_BUY_CARD:
			((AlertDialog) dialog).setMessage(cardshopMessage);
			break;
		default:
			break;	
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on every screen handled below; for the duel match the fragment decides
		// the return value.
		boolean retVal = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// No fragment yet: back is swallowed.
			if (currentFragment == null) {
				retVal = true;
			} else if (currentFragment instanceof QueueDuelFragment) {
				((QueueDuelFragment) currentFragment).handleBackKey();
			} else if (currentFragment instanceof SidedeckPickerDuelFragment) {
				actionMatchOverviewDuel();
			} else if (currentFragment instanceof WagerPickFragment) {
				actionMatchOverviewDuel();
			} else if (currentFragment instanceof RegisterFragment) {
				actionMainScreen();
			} else if (currentFragment instanceof MatchOverviewFragment) {
				actionMainScreen();
			} else if (currentFragment instanceof AchievementsFragment) {
				actionMainScreen();
			} else if (currentFragment instanceof CardshopFragment) {
				actionMainScreen();
			} else if (currentFragment instanceof AboutFragment) {
				actionMainScreen();
			} else if (currentFragment instanceof TutorialFragment) {
				actionMainScreen();
			} else if (currentFragment instanceof RulesFragment) {
				actionMainScreen();
			} else if (currentFragment instanceof SettingsFragment) {
				actionMainScreen();
			} else if (currentFragment instanceof SidedeckPickerSoloFragmentUnlockingVersion) {
				actionMainScreen();
			} else if (currentFragment instanceof StandaloneMatchFragment) {
				// handleBackKey returning false means the match fragment did not use the key, so
				// the user goes back to the solo sidedeck picker.
				if (!fragmentSoloMatch.handleBackKey()) {
					actionPickSidedeckSolo();
				}
			} else if (currentFragment instanceof DuelMatchFragment) {
				retVal = fragmentDuelMatch.handleBackKey();
			} else {
				// Screens not listed, such as the splash and main fragments, get the default back
				// behavior.
				retVal = super.onKeyDown(keyCode, event);					
			}
		} else {
			// Other keys get the default handling.
			retVal = super.onKeyDown(keyCode, event);			
		}		
		return retVal;
	}

	// ======================================================================================
	// Startup methods
	// ======================================================================================

	/**
	 * Called when the RDS control thread has finished starting up.
	 */
	public void onRDSStartupFinished() {
		// Posted so it runs on the handler's thread: marks startup as done, leaves the splash for
		// the main screen, and connects unless a connection is already up or being made.
		remoteHandler.post(new Runnable() {
			@Override
			public void run() {		
				initialized = true;
				actionMainScreen();				
				if (!rdsControlThread.isConnected() && !rdsControlThread.isConnecting()) {
					rdsControlThread.connect();
				}
			}
		});
	}

	public void onOFStartupFinished() {
		// Any previous RDS thread is quit and replaced, so each call restarts the server link with
		// the stored username and password. Then OpenFeint is given the local counters and asked
		// for scores and achievements.
		remoteHandler.post(new Runnable() {
			@Override
			public void run() {		
				if (rdsControlThread != null) {
					rdsControlThread.quit();
					rdsControlThread = null;
				}
				rdsControlThread = new RDSControlThread(
						App.getUsername(GlobalActivity.this), 
						App.getPassword(GlobalActivity.this), 
						GlobalActivity.this, mApp);
				rdsControlThread.start();
				if (openfeintControlThread != null) {
					openfeintControlThread.OFFetchScores(playedSolo, scoreSolo, scoreDuel);
					openfeintControlThread.OFFetchAchievements();				
				}
			}
		});	
	}

	/**
	 * Replaces any running OpenFeint control thread with a new one carrying the solo achievement
	 * ids and limits; every startup path ends here.
	 */
	private void onLoadingDone() {
		if (openfeintControlThread != null) {
			openfeintControlThread.quitOpenFeintControlThread();
		}
		openfeintControlThread = new OpenFeintControlThread(
				GlobalActivity.this,
				soloAchievementIds, 
				soloAchievementLimits);
		openfeintControlThread.start();
	}

	/**
	 * Runs when OpenFeint has not answered within SPLASH_DELAY. Clearing firstOpenFeintLogin makes
	 * a late userLoggedIn fetch scores instead of repeating startup, and a late approval request
	 * fall back to OpenFeint's own flow. No extra splash wait is needed, since the delay has
	 * already passed.
	 */
	private void onOFTimedOut() {
		firstOpenFeintLogin = false;
		openfeintTimeoutRunnable = null;
		onLoadingDone();
	}	

	/**
	 * Removes a pending timeout so startup cannot continue twice, then keeps the splash up for at
	 * least SPLASH_DELAY after startupTime. Example: if this runs 1200 ms after startup,
	 * onLoadingDone is posted to run 2300 ms later; at 4000 ms it runs at once.
	 */
	private void onOFInitialized() {
		if (openfeintTimeoutRunnable != null) {
			remoteHandler.removeCallbacks(openfeintTimeoutRunnable);
			openfeintTimeoutRunnable = null;
		}
		long elapsedTime = System.currentTimeMillis() - startupTime;
		if (elapsedTime < SPLASH_DELAY) {
			remoteHandler.postDelayed(new Runnable() {
				public void run() {
					onLoadingDone();
				}
			}, SPLASH_DELAY - elapsedTime);
		} else {
			onLoadingDone();
		}
	}

	// True until the first OpenFeint login or approval callback has been handled.
	private boolean firstOpenFeintLogin = true;
	/**
	 * Called once, from the first onResume. With a user already logged in, startup continues at
	 * once; otherwise the timeout is armed and OpenFeint is initialized with landscape orientation
	 * and the default cloud compression, and its delegate drives the rest.
	 */
	private void onFirstRunOpenFeintInit() {

		// OpenFeint takes some seconds to initialize...
		// So for OF, I wait for the callback. I will set a timeout too.
		boolean alreadyOFLoggedin = false;
		// A failure while asking OpenFeint counts as not logged in.
		try {
			alreadyOFLoggedin = OpenFeint.isUserLoggedIn();
		} catch (Exception e) {}

		if (alreadyOFLoggedin) {
			App.debugPrint("OF already initialized");
			firstOpenFeintLogin = false;
			onOFInitialized();
		} else {
			// The timeout is posted before initialize so that a callback arriving quickly can
			// remove it.
			remoteHandler.postDelayed(
					openfeintTimeoutRunnable, 
					SPLASH_DELAY);

			Map<String, Object> options = new HashMap<String, Object>();
			options.put(
					"SettingCloudStorageCompressionStrategy", 
					"CloudStorageCompressionStrategyDefault"
					);
			options.put(
					"RequestedOrientation", 
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					);
			final OpenFeintSettings settings = new OpenFeintSettings(
					"Absolute Pazaak", 
					"YOUR_OPENFEINT_PRODUCT_KEY", 
					"YOUR_OPENFEINT_PRODUCT_SECRET", 
					"YOUR_OPENFEINT_APP_ID", 
					options
					);
			OpenFeint.initialize(getApplicationContext(), settings, new OpenFeintDelegate() {
				@Override
				public void userLoggedIn(CurrentUser user) {
					// A login clears the skip setting. With no earlier user stored, the counters
					// gathered so far are saved under the new user's id; otherwise the counters
					// are reloaded from that user's keys. The first callback continues startup,
					// later ones refresh OpenFeint scores and achievements, and the main screen's
					// OpenFeint icon is made fully opaque.
					App.debugPrint("OF userLoggedIn: " + user.userID() + " " + user.name);
					App.setSettingSkipOpenFeint(GlobalActivity.this, false);
					if ("".equals(lastOpenFeintUser)) {
						setLastOpenFeintUser(user.userID());
						setStatisticGamesPlayed(playedSolo);
						setStatisticScoreSolo(scoreSolo);
						setStatisticScoreDuel(scoreDuel);
					} else {
						setLastOpenFeintUser(user.userID());
						playedSolo = loadStatisticGamesPlayed();
						scoreSolo = loadStatisticScoreSolo();
						scoreDuel = loadStatisticScoreDuel();
					}
					if (firstOpenFeintLogin) {
						App.debugPrint("OF first login");
						firstOpenFeintLogin = false;
						onOFInitialized();
					} else {
						App.debugPrint("OF NOT first login");
						if (openfeintControlThread != null) {
							openfeintControlThread.OFFetchScores(
									playedSolo, 
									scoreSolo, 
									scoreDuel
									);
							openfeintControlThread.OFFetchAchievements();
						}
					}
					if (fragmentMain != null) {
						fragmentMain.setOpenFeintAlpha(255);
					}
				}

				/**
				 *  This is called when openfeint callback is called, so we need to make 
				 *  a decision about connecting to OpenFeint.
				 */
				@Override
				public boolean showCustomApprovalFlow(Context ctx) {
					// Only the first request is taken over: if the user chose to skip before,
					// startup continues; otherwise the timeout is removed, so the splash waits for
					// the user's answer, and the question dialog is shown. Returning false leaves
					// the approval to OpenFeint.
					App.debugPrint("OF approval fun");
					boolean retVal;
					if (firstOpenFeintLogin) {
						firstOpenFeintLogin = false;
						if (App.getSettingSkipOpenFeint(GlobalActivity.this)) {
							onOFInitialized();
						} else {
							if (openfeintTimeoutRunnable != null) {
								remoteHandler.removeCallbacks(openfeintTimeoutRunnable);
								// to avoid timeout
							}
							showDialog(DIALOG_ASK_OPENFEINT);				    	
						}
						retVal = true;
					} else {
						// Let OpenFeint show its own approval flow
						retVal = false;
					}
					return retVal;
				}
			});
		}
	}

	private void onFirstRunFacebookInit() {
		// Only forwards to OpenFeint startup; the saved Facebook token is already restored in
		// onCreate.
		onFirstRunOpenFeintInit();
	}

	// ======================================================================================
	// Other Activity lifecycle methods
	// ======================================================================================

	@Override
	public void onResume() {
		super.onResume();
		// Cleared before nextFragment is applied, because setCurrentFragment only commits while
		// not in the background.
		inBackground = false;
		// Only the first resume of this instance starts the OpenFeint startup chain.
		if (firstRun) {
			firstRun = false;
			onFirstRunFacebookInit();
		}
		// Applies the last screen requested while paused; earlier requests were overwritten.
		if (nextFragment != null) {
			setCurrentFragment(nextFragment);
			nextFragment = null;			
		}
	}

	@Override
	public void onPause() {
		// Set first so that sounds, vibration and screen changes requested from here on are held
		// back.
		inBackground = true;
		// When finishing, the sound pool is released, every worker thread is stopped and pending
		// analytics are sent. When only pausing, a queue entry is withdrawn from the server and
		// the overview requested, which setCurrentFragment parks for the next resume.
		if (isFinishing()) {
			if (soundPool != null) {
				soundPool.release();
				soundPool = null;
			}
			if (rdsControlThread != null) {
				rdsControlThread.quit();
				rdsControlThread = null;			
			}
			if (openfeintControlThread != null) {
				openfeintControlThread.quitOpenFeintControlThread();
				openfeintControlThread = null;			
			}		
			if (facebookControlThread != null) {
				facebookControlThread.quitFacebookControlThread();
				facebookControlThread = null;
			}
			if (tracker != null) {
				tracker.dispatch();
			}
		} else {
			if (isQueued()) {
				rdsControlThread.serverLeaveQueue();
				actionMatchOverviewDuel();
			}
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The static tracker is stopped and cleared so no later instance finds a stopped tracker
		// in it.
		if (tracker != null) {
			tracker.stop();
			tracker = null;
		}
		if (fragmentMain != null) {
			// Lets the main fragment release what it holds before the activity goes away.
			fragmentMain.cleanUpOnExit();
		}
		// Destroyed without finishing (the activity is made anew): its threads go with it
		if (rdsControlThread != null) {
			rdsControlThread.quit();
		}
		if (openfeintControlThread != null) {
			openfeintControlThread.quitOpenFeintControlThread();
		}
		if (facebookControlThread != null) {
			facebookControlThread.quitFacebookControlThread();
		}
		super.onDestroy();
	}

	// ======================================================================================
	// Fragment handling / switching
	// ======================================================================================

	public void setCurrentFragment(Fragment newFragment) {
		// In the foreground, replaces the container's fragment with a slide animation unless the
		// new one is null or already current; currentFragment is set in both cases, even to null.
		// In the background the request goes to nextFragment for onResume.
		if (!inBackground) {
			if (newFragment != null && !newFragment.equals(currentFragment)) {
				// Clean up
				if (currentFragment instanceof StandaloneMatchFragment && fragmentSoloMatch != null) {
					// Leaving a solo match stops its control thread. Dropping the held match, duel
					// and shop references makes the end-of-set dialogs take their null paths
					// afterwards.
					fragmentSoloMatch.cleanupControlThread();
					fragmentSoloMatch = null;
				}
				if (currentFragment instanceof DuelMatchFragment && fragmentDuelMatch != null) {
					fragmentDuelMatch = null;
				}
				if (currentFragment instanceof CardshopFragment && fragmentCardshop != null) {
					fragmentCardshop = null;
				}
				// This is the final fragment replacement (should be onscreen)
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slideinfromright, R.anim.slideouttoleft);
				fragmentTransaction.replace(R.id.fragmentContainer, newFragment);
				fragmentTransaction.commit();
			}
			currentFragment = newFragment;
		} else {
			// currentFragment stays the same until the activity returns
			nextFragment = newFragment;
		}
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	public void actionReconnect() {
		// Shows the progress dialog with a fixed text, then connects; onConnected, onCannotConnect
		// or onCannotLogin dismiss it.
		mProgressMessage = "connecting";
		showDialog(DIALOG_PROGRESS);
		rdsControlThread.connect();
	}

	public void actionMainScreen() {
		// One MainFragment is reused for the activity's life; if the user agreed to OpenFeint, the
		// dashboard opens once on top of it and the flag is cleared.
		if (fragmentMain == null) {
			fragmentMain = new MainFragment(mApp);
		}
		setCurrentFragment(fragmentMain);
		if (showOpenFeintConnect) {
			showOpenFeintConnect = false;
			Dashboard.open();
		}
	}

	public void actionPickSidedeckSolo() {
		// The solo sidedeck picker is reused, so its state stays between visits; the duel picker
		// below is made anew each time.
		if (fragmentSidedeckPickerSolo == null) {
			fragmentSidedeckPickerSolo = new SidedeckPickerSoloFragmentUnlockingVersion();
		}
		setCurrentFragment(fragmentSidedeckPickerSolo);
	}

	public void actionPickSidedeckDuel() {
		setCurrentFragment(new SidedeckPickerDuelFragment(mApp));
	}

	public void actionMatchOverviewDuel() {
		if (fragmentMatchOverviewDuel == null) {
			fragmentMatchOverviewDuel = new MatchOverviewFragment(mApp);
		}
		setCurrentFragment(fragmentMatchOverviewDuel);
	}

	public void actionPickWagerDuel() {
		setCurrentFragment(new WagerPickFragment(mApp));
	}

	public void actionPlaySolo() {
		// Always a fresh match fragment, kept so the back key and the end-of-set dialog can reach
		// it.
		fragmentSoloMatch = new StandaloneMatchFragment(mApp);
		setCurrentFragment(fragmentSoloMatch);
		trackPage(ANALYTICS_PAGE_PLAY_SOLO);
	}

	public void actionAbout() {
		setCurrentFragment(new AboutFragment());
		trackPage(ANALYTICS_PAGE_ABOUT);
	}

	public void actionTutorial() {
		setCurrentFragment(new TutorialFragment());
		trackPage(ANALYTICS_PAGE_TUTORIAL);
	}

	public void actionRules() {
		setCurrentFragment(new RulesFragment());
		trackPage(ANALYTICS_PAGE_RULES);
	}

	public void actionSettings() {
		setCurrentFragment(new SettingsFragment(mApp));
		trackPage(ANALYTICS_PAGE_SETTINGS);
	}

	public void actionAchievements() {
		setCurrentFragment(new AchievementsFragment(mApp));
		trackPage(ANALYTICS_PAGE_ACHIEVEMENTS);
	}

	public void actionCardshop() {
		// Kept so the buy dialog can call back into the shop.
		fragmentCardshop = new CardshopFragment(mApp);
		setCurrentFragment(fragmentCardshop);
		trackPage(ANALYTICS_PAGE_SHOP);
	}

	public void actionRegister() {
		setCurrentFragment(new RegisterFragment(mApp));
		trackPage(ANALYTICS_PAGE_REGISTER);
	}

	public void actionQueueDuel() {
		setCurrentFragment(new QueueDuelFragment(mApp));
		trackPage(ANALYTICS_PAGE_PLAY_DUEL_QUEUE);
	}

	public void actionPlayDuel(int side, int wagerId, String player0, String player1) {
		// side is 0 when this player moves first and 1 otherwise, as set by onNewMatch.
		fragmentDuelMatch = new DuelMatchFragment(mApp, side, wagerId, player0, player1);
		setCurrentFragment(fragmentDuelMatch);
		trackPage(ANALYTICS_PAGE_PLAY_DUEL);
	}

	// ======================================================================================
	// Auxiliary methods
	// ======================================================================================

	public boolean isQueued() {
		// Queue state lives in MainFragment; with no main fragment yet the user counts as not
		// queued, and setQueued does nothing.
		boolean isQueued = false;
		if (fragmentMain != null) {
			isQueued = fragmentMain.isQueued(); 
		}
		return isQueued;
	}

	public void setQueued(boolean flag) {
		if (fragmentMain != null) {
			fragmentMain.setQueued(flag);		
		}
	}

	public void playSound(int sound) {
		// Silent when sounds are off, while in the background, or after the pool is released;
		// unknown codes are ignored. Each sample plays once at full volume on both channels at
		// normal rate.
		if (useSounds && !inBackground) {
			if (soundPool != null) {
				switch(sound) {
				case SOUND_ALERT:
					soundPool.play(soundAlert, 1, 1, 0, 0, 1);
					break;
				case SOUND_DEAL:
					soundPool.play(soundDeal, 1, 1, 0, 0, 1);
					break;
				case SOUND_MYTURN:
					soundPool.play(soundMyTurn, 1, 1, 0, 0, 1);
					break;
				}
			}					
		}
	}

	public void vibrate(long millisecs) {
		// Does nothing when vibration is off, no vibrator service exists, or the activity is in
		// the background.
		if (useVibrate && vibrator != null && !inBackground) {
			vibrator.vibrate(millisecs);
		}
	}

	public void vibrate() {
		// Default buzz of 100 ms.
		vibrate(100);
	}

	public void showDisconnectMessage(String title, String msg) {
		// Calls showDialog directly, so callers must be on the handler's thread, as onDisconnected
		// is.
		mExitAfter = false;
		mServerMessageTitle = title;
		mServerMessage = msg;
		showDialog(DIALOG_DISCONNECTMESSAGE);
	}

	// ======================================================================================
	// Server event handler methods
	// ======================================================================================

	private void onConnecting() {
		App.debugPrint("GlobalActivity.onConnecting");
		mProgressMessage = "connecting";
		showDialog(DIALOG_PROGRESS);
	}

	/**
	 * Each public Wrapper method below is the entry point for worker threads: it posts to
	 * remoteHandler so the private handler touches dialogs and fragments on the thread that
	 * created the handler in onCreate.
	 */
	public void onConnectingWrapper() {
		remoteHandler.post(new Runnable() {
			public void run() {
				onConnecting();
			}
		});
	}

	private void onConnected() {
		App.debugPrint("GlobalActivity.onConnected");
		try {
			// dismissDialog throws when no dialog with that ID was ever shown; that case is
			// ignored, as in the handlers below.
			dismissDialog(DIALOG_PROGRESS);
			dismissDialog(DIALOG_DISCONNECTMESSAGE);
		} catch (Exception e) {}
		fragmentMain.onConnected();
	}

	public void onConnectedWrapper() {
		remoteHandler.post(new Runnable() {
			public void run() {
				onConnected();
			}
		});
	}

	private void onDisconnected() {
		App.debugPrint("GlobalActivity.onDisconnected");
		// Shows the disconnect dialog with its reconnect choice, switches to the main screen and
		// lets the main fragment update itself.
		showDisconnectMessage(
				getString(R.string.title_connection_error), 
				getString(R.string.message_connection_disco));
		actionMainScreen();
		fragmentMain.onDisconnected();
	}

	public void onDisconnectedWrapper() {
		remoteHandler.post(new Runnable() {
			public void run() {
				onDisconnected();
			}
		});
	}

	private void onCannotConnect() {
		App.debugPrint("GlobalActivity.onCannotConnect");
		try {
			dismissDialog(DIALOG_PROGRESS);
		} catch (Exception e) {}
		// Swaps the progress dialog for an error message that does not leave the current screen.
		showServerMessage(
				getString(R.string.title_connection_error), 
				getString(R.string.message_connection_error));
		fragmentMain.onCannotConnect();
	}

	public void onCannotConnectWrapper() {
		remoteHandler.post(new Runnable() {
			public void run() {
				onCannotConnect();
			}
		});
	}

	private void onCannotLogin() {
		App.debugPrint("GlobalActivity.onCannotLogin");
		try {
			dismissDialog(DIALOG_PROGRESS);
		} catch (Exception e) {}
		showServerMessage(
				getString(R.string.title_login_error), 
				getString(R.string.message_login_error));
		fragmentMain.onCannotLogin();
	}

	public void onCannotLoginWrapper() {
		remoteHandler.post(new Runnable() {
			public void run() {
				onCannotLogin();
			}
		});
	}

	/**
	 * exitafter makes closing the dialog return to the main screen.
	 */
	public void onServerMessage(String msg, boolean exitafter) {
		showServerMessage(getString(R.string.title_servermessage), msg, exitafter);		
	}

	public void showServerMessage(final String title, final String msg, final boolean exitafter) {
		// Can be called from any thread: the fields are set and the dialog shown inside the posted
		// runnable, and every showDialog runs onPrepareDialog again, so the latest message's text
		// is shown.
		remoteHandler.post(new Runnable() {
			public void run() {
				mExitAfter = exitafter;
				mServerMessageTitle = title;
				mServerMessage = msg;
				showDialog(DIALOG_SERVERMESSAGE);
			}
		});
	}

	public void showServerMessage(final String title, final String msg) {
		showServerMessage(title, msg, false);
	}

	private void onReceivedInitClient(
			int minVersion, 
			String nickname, 
			int credits, 
			String avatar) {
		// A minVersion above zero shows the version-mismatch message with exit-after set and
		// stores no profile data; otherwise nickname, credits and decoded avatar are cached before
		// the main fragment is told.
		if (minVersion > 0) {
			showServerMessage(
					getString(R.string.title_version_mismatch), 
					getString(R.string.msg_version_mismatch),
					true);
		} else {
			setNickName(nickname);
			setCredits(credits);
			setAvatar(avatar);
			if (fragmentMain != null) {
				fragmentMain.onReceivedInitClient(
						minVersion, 
						nickname, 
						credits, 
						avatar);
			}
		}
	}

	public void onReceivedInitClientWrapper(final int minVersion, final String nickname, final int credits, final String avatar) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onReceivedInitClient(minVersion, nickname, credits, avatar);
			}
		});
	}

	private void onReceivedCredits(int credits) {
		// The main fragment is updated even when not on screen; the current fragment is also told
		// when it implements the credits receiver interface.
		setCredits(credits);
		if (fragmentMain != null) {
			fragmentMain.onReceivedCredits(credits);
		}
		if (currentFragment != null && currentFragment instanceof IRDSCreditsReceiverFragment) {
			((IRDSCreditsReceiverFragment) currentFragment).onReceivedCredits(credits);
		}
	}

	public void onReceivedCreditsWrapper(final int credits) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onReceivedCredits(credits);
			}
		});
	}

	private void onReceivedSidedeck(String sidedeck) {
		// The sidedeck is cached whatever the screen; only a sidedeck receiver on screen is told.
		setSidedeck(sidedeck);
		if (currentFragment != null && currentFragment instanceof IRDSSidedeckReceiverFragment) {
			((IRDSSidedeckReceiverFragment) currentFragment).onReceivedSidedeck(sidedeck);
		}
	}

	public void onReceivedSidedeckWrapper(final String sidedeck) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onReceivedSidedeck(sidedeck);
			}
		});
	}

	private void onReceivedShopCards(HashMap<String, Integer> shopCards) {
		// Shop cards reach only a shop receiver on screen; otherwise they are dropped.
		if (currentFragment != null && currentFragment instanceof IRDSCardshopReceiverFragment) {
			((IRDSCardshopReceiverFragment) currentFragment).onReceivedShopCards(shopCards);
		}
	}

	public void onReceivedShopCardsWrapper(final HashMap<String, Integer> shopCards) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onReceivedShopCards(shopCards);
			}
		});
	}

	private void onReceivedBuyCardResult(boolean result, String cardId) {
		if (currentFragment != null && currentFragment instanceof IRDSCardshopReceiverFragment) {
			((IRDSCardshopReceiverFragment) currentFragment).onReceivedBuyCardResult(result, cardId);
		}
		// On success the cached sidedeck is cleared and two pages logged; card pm1 gives /shop/buy
		// and /shop/buy/pm1.
		if (result) {
			setSidedeck(null);
			trackPage(ANALYTICS_PAGE_SHOP_BUY);
			trackPage(ANALYTICS_PAGE_SHOP_BUY + "/" + cardId);
		}
	}

	public void onReceivedBuyCardResultWrapper(final boolean result, final String cardId) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onReceivedBuyCardResult(result, cardId);
			}
		});
	}

	private void onReceivedAchievements(List<Integer> achievements) {
		if (currentFragment != null && currentFragment instanceof IRDSAchievementsReceiverFragment) {
			((IRDSAchievementsReceiverFragment) currentFragment).onReceivedAchievements(achievements);
		}
	}

	public void onReceivedAchievementsWrapper(final List<Integer> achievements) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onReceivedAchievements(achievements);
			}
		});
	}

	private void onReceivedAchievementUpdate(
			PazaakAchievementType type, 
			int count) {
		// Every achievement of this type whose limit the count has not yet reached gets an
		// OpenFeint progress update; the others are skipped. Example: with limits 10 and 50 and a
		// count of 12, only the one with limit 50 is updated.
		ArrayList<PazaakAchievement> achievements = Achievements.getAchievementsByType(type);

		int size = achievements.size();
		for (int i = 0; i < size; i++) {
			if (count < achievements.get(i).getLimit() && openfeintControlThread != null) {
				openfeintControlThread.OFupdateDuelProgressAchievements(
						achievements.get(i), 
						count);
			}
		}
	}

	public void onReceivedAchievementUpdateWrapper(
			final PazaakAchievementType type, 
			final int count) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onReceivedAchievementUpdate(type, count);
			}
		});
	}

	private void onRegistrationResult(boolean success) {
		if (currentFragment != null && currentFragment instanceof IRDSRegisterReceiverFragment) {
			((IRDSRegisterReceiverFragment) currentFragment).onRegistrationResult(success);
		}
		if (success) {
			// Only a successful sign-up is logged to analytics.
			trackPage(ANALYTICS_PAGE_REGISTER_SIGNUP);
		}
	}

	public void onRegistrationResultWrapper(final boolean success) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onRegistrationResult(success);
			}
		});
	}	
	
	private void onQueued() {
		// Marks the main fragment as queued even when the queue screen is not the one showing.
		setQueued(true);
		try {
			dismissDialog(DIALOG_PROGRESS);
		} catch (Exception e) {}
		if (currentFragment != null && currentFragment instanceof IRDSQueueReceiverFragment) {
			((IRDSQueueReceiverFragment) currentFragment).onQueued();
		}
	}

	public void onQueuedWrapper() {
		remoteHandler.post(new Runnable() {
			public void run() {
				onQueued();
			}
		});
	}

	private void onNewMatch(final boolean isMyTurn, final int wagerId, String player0, String player1) {
		// Leaving the queue state comes first, so the main fragment no longer reports queued
		// whichever branch runs next.
		setQueued(false);
		try {
			dismissDialog(DIALOG_PROGRESS);
		} catch (Exception e) {}
		if (inBackground) {
			// A match found while in the background is left right away
			rdsControlThread.serverLeaveGame(isMyTurn ? 0 : 1);
			actionMatchOverviewDuel();
		} else {
			// The same side number is given to the new duel fragment.
			actionPlayDuel(isMyTurn ? 0 : 1, wagerId, player0, player1);
		}
	}

	public void onNewMatchWrapper(final boolean isMyTurn, final int wagerId, final String player0, final String player1) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onNewMatch(isMyTurn, wagerId, player0, player1);
			}
		});
	}

	private void onInitMatch(String[] initSidedeck) {
		// Match events reach only a current fragment implementing the match receiver interface; on
		// any other screen they are dropped, as in the match handlers below.
		if (currentFragment != null && currentFragment instanceof IRDSMatchReceiverFragment) {
			((IRDSMatchReceiverFragment) currentFragment).onInitMatch(initSidedeck);
		}
	}

	public void onInitMatchWrapper(final String[] initSidedeck) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onInitMatch(initSidedeck);
			}
		});
	}	

	private void onStartGame(int startingPlayer, String startingCard, int[] scores) {
		if (currentFragment != null && currentFragment instanceof IRDSMatchReceiverFragment) {
			((IRDSMatchReceiverFragment) currentFragment).onStartGame(startingPlayer, startingCard, scores);
		}
	}

	public void onStartGameWrapper(final int startingPlayer, final String startingCard, final int[] scores) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onStartGame(startingPlayer, startingCard, scores);
			}
		});
	}

	private void onSetMyTurn(
			int startingSide, 
			int setTurn, 
			String cardId, 
			int[] scores, 
			boolean forceStand, 
			boolean opponentStands) {
		if (currentFragment != null && currentFragment instanceof IRDSMatchReceiverFragment) {
			((IRDSMatchReceiverFragment) currentFragment).onSetMyTurn(
					startingSide,
					setTurn,
					cardId,
					scores,
					forceStand,
					opponentStands
					);
		}
	}

	public void onSetMyTurnWrapper(
			final int startingSide, 
			final int setTurn, 
			final String cardId, 
			final int[] scores, 
			final boolean forceStand, 
			final boolean opponentStands) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onSetMyTurn(
						startingSide, 
						setTurn, 
						cardId, 
						scores, 
						forceStand, 
						opponentStands
						);
			}
		});
	}	

	private void onStartSet(int startingPlayer, int turn, String turnCard, int[] scores) {
		if (currentFragment != null && currentFragment instanceof IRDSMatchReceiverFragment) {
			((IRDSMatchReceiverFragment) currentFragment).onStartSet(
					startingPlayer,
					turn,
					turnCard,
					scores
					);
		}
	}

	public void onStartSetWrapper(final int startingPlayer, final int turn, final String turnCard, final int[] scores) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onStartSet(startingPlayer, turn, turnCard, scores);
			}
		});
	}

	protected void onEndSet(int winner, boolean tie, int[] roundswon) {
		if (currentFragment != null && currentFragment instanceof IRDSMatchReceiverFragment) {
			((IRDSMatchReceiverFragment) currentFragment).onEndSet(
					winner,
					tie,
					roundswon
					);
		}
	}

	public void onEndSetWrapper(final int winner, final boolean tie, final int[] roundswon) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onEndSet(winner, tie, roundswon);
			}
		});
	}

	private void onPutCardFinished(boolean isStand) {
		if (currentFragment != null && currentFragment instanceof IRDSMatchReceiverFragment) {
			((IRDSMatchReceiverFragment) currentFragment).onPutCardFinished(isStand);
		}
	}

	public void onPutCardFinishedWrapper(final boolean isStand) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onPutCardFinished(isStand);
			}
		});
	}

	private void onMatchCancelled() {
		if (currentFragment != null && currentFragment instanceof IRDSMatchReceiverFragment) {
			((IRDSMatchReceiverFragment) currentFragment).onMatchCancelled();
		}
	}

	public void onMatchCancelledWrapper() {
		remoteHandler.post(new Runnable() {
			public void run() {
				onMatchCancelled();
			}
		});
	}

	private void onAquiredCredits(int count) {
		// For a count of 25 the text is the awarded message, a space, 25, a space, the credits
		// label and a full stop; it does not send the user to the main screen.
		showServerMessage(
				getString(R.string.title_credits_awarded),
				getString(R.string.message_credits_awarded) + " " + count + " " + getString(R.string.label_credits2) + "."
		);
	}

	public void onAquiredCreditsWrapper(final int count) {
		remoteHandler.post(new Runnable() {
			public void run() {
				onAquiredCredits(count);
			}
		});
	}

	// ======================================================================================
	// Getter / setter methods
	// ======================================================================================

	public HashMap<String, Integer> getCardUnlockMap() {
		// Returns the map itself, so changes made by callers show here too; the two achievement
		// getters below do the same.
		return cardUnlockMap;
	}

	public HashMap<PazaakAchievementType, Integer> getAchievementTypeMap() {
		return achievementTypeMap;
	}

	public HashMap<PazaakAchievementType, Integer> getAchievementMap() {
		return achievementMap;
	}	

	public void setRdsControlThread(RDSControlThread rcThread) {
		// Lets another object replace the RDS thread; onOFStartupFinished also replaces it itself.
		rdsControlThread = rcThread;
	}

	public RDSControlThread getRdsControlThread() {
		return rdsControlThread;
	}

	public void setStatisticGamesPlayed(final int played) {
		// The field and the stored value change inside a posted runnable, so
		// getStatisticGamesPlayed returns the old value until it runs, and the key uses the
		// OpenFeint user current at that moment.
		remoteHandler.post(new Runnable() {
			public void run() {
				playedSolo = played;
				PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this).edit().putInt("playedSolo"+getLastOpenFeintUser(), played).commit();
			}
		});
	}

	public int getStatisticGamesPlayed() {
		return playedSolo;
	}

	private int loadStatisticGamesPlayed() {
		// Reads the key of the current OpenFeint user, 0 when nothing is stored.
		return PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this).getInt("playedSolo" + getLastOpenFeintUser(), 0);
	}

	/**
	 * Posted like setStatisticGamesPlayed, with the same delay before the field changes.
	 */
	public void setStatisticScoreSolo(final long score) {
		remoteHandler.post(new Runnable() {
			public void run() {
				scoreSolo = score;
				PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this).edit().putLong("scoreSolo"+getLastOpenFeintUser(), score).commit();
			}
		});
	}

	public long getStatisticScoreSolo() {
		return scoreSolo;
	}

	private long loadStatisticScoreSolo() {
		return PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this).getLong("scoreSolo" + getLastOpenFeintUser(), 0L);
	}       

	/**
	 * Posted like the other statistic setters, with the same delay before the field changes.
	 */
	public void setStatisticScoreDuel(final long score) {
		remoteHandler.post(new Runnable() {
			public void run() {
				scoreDuel = score;
				PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this).edit().putLong("scoreDuel"+getLastOpenFeintUser(), score).commit();
			}
		});
	}

	public long getStatisticScoreDuel() {
		return scoreDuel;
	}

	private long loadStatisticScoreDuel() {
		return PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this).getLong("scoreDuel" + getLastOpenFeintUser(), 0L);
	}

	public void setSettingVibration(boolean vibrate) {
		// Unlike the statistic setters, this and the other setting setters change the field at
		// once on the calling thread.
		useVibrate = vibrate;
		PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this).edit().putBoolean("vibrate", vibrate).commit();
	}

	public boolean loadSettingVibration() {
		return PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this).getBoolean("vibrate", true);
	}

	public boolean getSettingVibration() {
		return useVibrate;
	}

	public void setSettingSounds(boolean sounds) {
		useSounds = sounds;
		PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this).edit().putBoolean("sounds", sounds).commit();
	}

	public boolean loadSettingSounds() {
		return PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this).getBoolean("sounds", true);
	}

	public boolean getSettingFacebookPost() {
		return postToFacebook;
	}

	public void setSettingFacebookPost(boolean post) {
		postToFacebook = post;
		PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this).edit().putBoolean("postFacebook", post).commit();
	}

	public boolean loadSettingFacebookPost() {
		// Defaults to true, but nothing is posted until facebookEnabled is also true.
		return PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this).getBoolean("postFacebook", true);
	}

	public boolean getSettingSounds() {
		return useSounds;
	}

	public void setLastOpenFeintUser(String OFUid) {
		// Later statistic reads and writes use this id in their keys.
		lastOpenFeintUser = OFUid;
		PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this).edit().putString("lastOFUser", OFUid).commit();
	}

	public String getLastOpenFeintUser() {
		return lastOpenFeintUser;
	}

	private String loadLastOpenFeintUser() {
		return PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this).getString("lastOFUser", "");
	}

	public HashMap<String, Card> getBaseCards() {
		// Loaded from cardMap on first request and kept for the rest of the activity's life.
		if (baseCards == null) {
			baseCards = CardFactory.loadCards(getApplicationContext(), cardMap);
		}
		return baseCards;
	}

	public void setCredits(int credits) {
		this.credits = credits;
	}

	public int getCredits() {
		return credits;
	}

	public void setSidedeck(String sidedeck) {
		this.sidedeck = sidedeck;
	}

	public String getSidedeck() {
		return sidedeck;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
	}

	public void setAvatar(String avatarb64) {
		// A null string clears the avatar; otherwise the Base64 text is decoded into bytes.
		if (avatarb64 == null) {
			this.avatar = null;
		} else {
			this.avatar = Base64.decode(avatarb64);
		}
	}	

	public byte[] getAvatar() {
		return this.avatar;
	}

	// ======================================================================================
	// OpenFeint methods
	// =====================================================================================

	public void OFupdatePlayedAchievements(int count) {
		// Each OpenFeint method here forwards to the control thread and does nothing while it is
		// null, that is before onLoadingDone creates it or after onPause clears it when finishing.
		if (openfeintControlThread != null) {
			openfeintControlThread.OFupdateSoloProgressAchievements(count);	
		}
	}

	public void OFUnlockSoloSecretAchievement(String achievement) {
		if (openfeintControlThread != null) {
			openfeintControlThread.OFUnlockSoloSecretAchievement(achievement);
		}
	}

	public void OFupdateSoloScore(long score) {
		if (openfeintControlThread != null) {
			openfeintControlThread.OFupdateSoloScore(score);
		}
	}

	public void OFupdateDuelScore(long score) {
		if (openfeintControlThread != null) {
			openfeintControlThread.OFupdateDuelScore(score);
		}
	}

	private void localDisplayMessage(final String message) {
		// -1 means no icon is set, so the layout's own image stays.
		localDisplayMessage(message, -1);
	}

	private void localDisplayMessage(final String message, final int imgRes) {
		// Builds a toast from the toast_base layout with the app font, shown briefly at the top
		// across the full width; it must run on the handler's thread, which displayMessage
		// arranges.
		View achiView = getLayoutInflater().inflate(R.layout.toast_base, null);
		ImageView achiIcon = (ImageView) achiView.findViewById(R.id.imageViewToastIcon);
		TextView achiText = (TextView) achiView.findViewById(R.id.textViewToastMsg);

		achiText.setText(message);
		achiText.setTypeface(App.customFont0);
		if (imgRes != -1) {
			achiIcon.setImageResource(imgRes);
		}		

		Toast t = new Toast(this);
		t.setView(achiView);
		t.setGravity(Gravity.NO_GRAVITY | Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		t.setMargin(0, 0);
		t.setDuration(Toast.LENGTH_SHORT);
		t.show();			
	}

	/**
	 * Can be called from any thread; the toast is built inside the posted runnable.
	 */
	public void displayMessage(final String message, final int imgRes) {
		remoteHandler.post(new Runnable() {
			public void run() {
				localDisplayMessage(message, imgRes);    		
			}
		});		
	}

	public void displayMessage(final String message) {
		remoteHandler.post(new Runnable() {
			public void run() {
				localDisplayMessage(message);    		
			}
		});		
	}

	public void displayAchievement(final PazaakAchievement achi) {		
		// Posts to the wall first, which is skipped unless Facebook posting is on; the text joins
		// the achievement title and its level.
		postToWall("...has achieved " + 
				getString(achievementTypeMap.get(achi.getAchiType())) + " " + 
				achi.getLevel() + " in Absolute Pazaak!");
		
		remoteHandler.post(new Runnable() {
			public void run() {
				// Levels 1 to 5 get a badge image; any other level keeps -1 and shows no icon.
				int img = -1;
				switch(achi.getLevel()) {
				case 1:
					img = R.drawable.achilevel1;
					break;
				case 2:
					img = R.drawable.achilevel2;
					break;
				case 3:
					img = R.drawable.achilevel3;
					break;
				case 4:
					img = R.drawable.achilevel4;
					break;
				case 5:
					img = R.drawable.achilevel5;
					break;
				}				
				
				// For level 2 the text is the new-achievement label, a colon, the title and then
				// 2.
				localDisplayMessage(
						getString(R.string.new_achievement) + ": " +
						getString(achievementTypeMap.get(achi.getAchiType())) + " " +
						achi.getLevel(),
						img
				);
				
				// Also unlocks the matching OpenFeint achievement, when the control thread exists.
				if (openfeintControlThread != null) {
					openfeintControlThread.OFunlockDuelProgressAchievements(achi);
				}
			}
		});
	}

	// ======================================================================================
	// Google Analytics pagetrack
	// ======================================================================================

	private void trackPage(String page) {
		// Does nothing when the tracker failed to start or has been stopped.
		if (tracker != null) {
			tracker.trackPageView(page);
		}
	}

	// ======================================================================================
	// Facebook
	// ======================================================================================	

	public void authorizeFacebook() {
		// Asks for publishing and offline permissions; the answer comes back through
		// onActivityResult, which must pass it on to authorizeCallback for these callbacks to run.
		facebook.authorize(
				this, 
				new String[] { 
						"publish_stream",
						"offline_access"  },				
						new DialogListener() {
							@Override
							public void onComplete(Bundle values) {
								// On success the token and expiry are stored with fbEnabled true,
								// so onCreate restores them next time, and the main screen's
								// Facebook icon is made fully opaque.
								App.debugPrint("FB oncomplete");
								facebookEnabled = true;
								facebookKey = facebook.getAccessToken();
								facebookExpires = facebook.getAccessExpires();
								PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this)
								.edit()
								.putString("fbKey", facebookKey)
								.putLong("fbExpire", facebookExpires)
								.putBoolean("fbEnabled", true)
								.commit();
								if (fragmentMain != null) {
									fragmentMain.setFacebookAlpha(255);
								}
							}
							@Override
							public void onFacebookError(FacebookError e) {
								// A failed authorization dims the icon and shows an error but
								// leaves facebookEnabled as it was; the next callback does the
								// same.
								App.debugPrint("FB onFBerror");
								if (fragmentMain != null) {
									fragmentMain.setFacebookAlpha(128);
								}
								displayMessage(getString(R.string.message_facebook_error));
							}
							@Override
							public void onError(DialogError e) {
								App.debugPrint("FB onerror");
								if (fragmentMain != null) {
									fragmentMain.setFacebookAlpha(128);
								}
								displayMessage(getString(R.string.message_facebook_error));
							}
							@Override
							public void onCancel() {
								// Cancelling turns Facebook off and stores that, so onCreate will
								// not restore a token.
								App.debugPrint("FB oncancel");
								if (fragmentMain != null) {
									fragmentMain.setFacebookAlpha(128);
								}
								facebookEnabled = false;
								PreferenceManager.getDefaultSharedPreferences(GlobalActivity.this)
								.edit()
								.putBoolean("fbEnabled", false)
								.commit();
							}
						});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to the Facebook library whatever the request code, then to the
		// default handling.
		facebook.authorizeCallback(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void postToWall(final String msg) {
		App.debugPrint("PTW 0");
		// The flags are checked now and the network on the handler's thread; with no active,
		// connected network the message is dropped, not kept for later.
		if (facebookEnabled && postToFacebook) {
			App.debugPrint("PTW 1");
			remoteHandler.post(new Runnable() {
				@Override
				public void run() {
					ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					if (cm != null) {
						NetworkInfo ni = cm.getActiveNetworkInfo();
						if (ni != null && ni.isConnected()) {
							App.debugPrint("PTW 2");
							realPostToWall(msg);
						}
					}
				}
			});
		}
	}

	private void realPostToWall(final String msg) {
		App.debugPrint("RPTW 0");
		// The flags are checked again because they may change between posting and running; the
		// Facebook thread then sends the message.
		if (facebookEnabled && postToFacebook) {
			App.debugPrint("RPTW 1");
			if (facebookControlThread != null) {
				App.debugPrint("RPTW 2");
				facebookControlThread.postToWall(msg);
			}
		}
	}

}
