/*
 * The main menu screen of the card game. It builds its view once, wires each button to an action
 * on the hosting GlobalActivity, and loads a message-of-the-day page into a WebView. As an
 * INetworkFragment it gets network callbacks: connection, login and credit events switch the
 * screen between an online state (play-online enabled, credits and nickname shown) and an offline
 * state (reconnect button, offline label, default avatar). onResume rebuilds the same state from
 * what the activity already holds, and the queued flag set through setQueued decides where the
 * play-online button leads.
 */
package hu.galrovan.pazaak.fragments;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.ui.Dashboard;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.util.DialogFixer;

import java.util.HashMap;
import java.util.List;

public class MainFragment extends Fragment implements INetworkFragment {

    /**
     * Kept across onCreateView calls, so the tree and its listeners are built only once; later
     * calls reuse it.
     */
    private View mainView;
    private TextView tvNick;
    private TextView tvCredits;
    WebView motdView;
    /**
     * Written by the chrome client when the page reports its title and read when the load
     * finishes; it starts null, so a page without a title never counts as a message.
     */
    String motdTitle = null;
    /**
     * Set only through setQueued; the play-online listener reads it at click time.
     */
    private boolean queued;

    /**
     * Assigned in onCreateView; the network callbacks and onResume use it, so the view must have
     * been created before they run.
     */
    private GlobalActivity wrapperActivity;

    /**
     * Null when the framework builds the fragment through the no-argument constructor.
     */
    private App mApp;

    // The framework makes a fragment anew with this when it restores the activity.
    public MainFragment() {
        this(null);
    }

    public MainFragment(App app) {
        super();
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        mApp = app;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed on each call; the listeners read this field when clicked, so they reach the
        // current activity even though they were made once.
        wrapperActivity = (GlobalActivity) getActivity();

        if (mainView == null) {
            mainView = inflater.inflate(R.layout.main, container, false);
            // Runs once on the new tree before any child is looked up, passing the app's custom
            // font.
            DialogFixer.fixActivityViewTree((ViewGroup) mainView, App.customFont0, 0);

            Button playStandaloneButton = (Button) mainView.findViewById(R.id.ButtonPlayStandalone);
            playStandaloneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    wrapperActivity.actionPickSidedeckSolo();
                }
            });

            Button playOnlineButton = (Button) mainView.findViewById(R.id.ButtonPlayOnline);
            // Starts disabled and is enabled only once a credit value other than -1 is known, in
            // onReceivedInitClient or a connected onResume.
            playOnlineButton.setEnabled(false);
            playOnlineButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
					// A queued player goes to the queue screen; otherwise the button opens the
					// match overview.
					if (queued) {
						wrapperActivity.actionQueueDuel();
					} else {
						wrapperActivity.actionMatchOverviewDuel();
					}
                }
            });

            Button registerButton = (Button) mainView.findViewById(R.id.ButtonRegister);
            registerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The register row is hidden first so it does not stay on screen behind the
                    // action that follows.
                    mainView.findViewById(R.id.linearLayoutRegisterButtons).setVisibility(View.GONE);
                    wrapperActivity.actionRegister();
                }
            });

            Button loginDifferentUserButton = (Button) mainView.findViewById(R.id.ButtonLoginDifferentUser);
            loginDifferentUserButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainView.findViewById(R.id.linearLayoutRegisterButtons).setVisibility(View.GONE);
                    wrapperActivity.showDialog(GlobalActivity.DIALOG_CHANGE_USER);
                }
            });

            Button playAnonymButton = (Button) mainView.findViewById(R.id.ButtonPlayAnonym);
            playAnonymButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainView.findViewById(R.id.linearLayoutRegisterButtons).setVisibility(View.GONE);
                    // Once stored, the skip setting stops onResume and onReceivedInitClient from
                    // showing the register row again for an anonymous user.
                    App.setSettingSkipRegistration(getActivity(), true);
                }
            });

            Button changeAvatarButton = (Button) mainView.findViewById(R.id.ButtonChangeAvatar);
            changeAvatarButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            Button changeNicknameButton = (Button) mainView.findViewById(R.id.ButtonChangeNickname);
            // Disabled here and given no listener, so it does nothing when tapped.
            changeNicknameButton.setEnabled(false);

            Button cancelProfileButton = (Button) mainView.findViewById(R.id.ButtonCancelProfile);
            cancelProfileButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainView.findViewById(R.id.linearLayoutProfileButtons).setVisibility(View.GONE);
                }
            });

            Button cardshopButton = (Button) mainView.findViewById(R.id.ButtonCardshop);
            cardshopButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GlobalActivity) getActivity()).actionCardshop();
                }
            });

            Button exitButton = (Button) mainView.findViewById(R.id.ButtonExit);
            exitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the options menu rather than leaving directly; its exit item is what
                    // finishes the activity.
                    getActivity().openOptionsMenu();
                }
            });

            Button reconnectButton = (Button) mainView.findViewById(R.id.ButtonReconnect);
            // Hidden until a disconnect, a failed connect or login, or an offline resume makes it
            // visible.
            reconnectButton.setVisibility(View.GONE);
            reconnectButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GlobalActivity) getActivity()).actionReconnect();
                }
            });

            tvNick = (TextView) mainView.findViewById(R.id.TextViewNickname);
            tvNick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offer registration to anonymous users
                    if (wrapperActivity.getNickName() == null) {
                        mainView.findViewById(R.id.linearLayoutRegisterButtons).setVisibility(View.VISIBLE);
                    }
                }
            });

            tvCredits = (TextView) mainView.findViewById(R.id.TextViewCredits);

            mainView.findViewById(R.id.imageViewOpenfeintBadge).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
					Dashboard.open();
                }
            });

            mainView.findViewById(R.id.imageViewFacebookBadge).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With Facebook enabled the tap starts authorization; otherwise a dialog is
                    // shown.
                    if (wrapperActivity.facebookEnabled) {
                        wrapperActivity.authorizeFacebook();
                    } else {
                        wrapperActivity.showDialog(GlobalActivity.DIALOG_FACEBOOK);
                    }
                }
            });

            motdView = (WebView) mainView.findViewById(R.id.webViewMOTD);
            // LOAD_NO_CACHE makes each load fetch the page again instead of showing a stored copy.
            motdView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            motdView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    motdTitle = title;
                }
            });
            motdView.setWebViewClient(new WebViewClient() {
                // Set by any load error and never reset, and the client is made once per view, so
                // after one error the message stays hidden for this view's life.
                private boolean failed = false;

                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    failed = true;
                }

                // Show the message of the day only if the page loaded and has the expected title
                public void onPageFinished(WebView view, String url) {
                    // For example, a page titled "motd" that loaded without error dims the logo to
                    // 66 of 255 and shows the WebView over it with a transparent background; any
                    // other title leaves both as the layout set them.
                    if (!failed && "motd".equals(motdTitle)) {
                        ((ImageView) mainView.findViewById(R.id.imageViewBgLogo)).setAlpha(66);
                        view.setBackgroundColor(Color.TRANSPARENT);
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The uid parameter carries the user name stored by App for the current activity.
            motdView.loadUrl("http://motd.game.example/motd/android/multiplayer/motd.php?uid="
                    + App.getUsername(getActivity()));

        } else {
            ((ViewGroup) mainView.getParent()).removeView(mainView);
        }

        // On later calls the else branch has first removed the cached view from its old parent,
        // since a view can only have one parent; the same tree is then returned.
        return mainView;
    }

    /**
     * Does nothing if called before the view exists; 255 shows the badge fully, lower values fade
     * it.
     */
    public void setOpenFeintAlpha(int alpha) {
        if (mainView != null) {
            ((ImageView) mainView.findViewById(R.id.imageViewOpenfeintBadge)).setAlpha(alpha);
        }
    }

    public void setFacebookAlpha(int alpha) {
        if (mainView != null) {
            ((ImageView) mainView.findViewById(R.id.imageViewFacebookBadge)).setAlpha(alpha);
        }
    }

    public boolean isQueued() {
    	return queued;
    }
    
    /**
     * Updates the flag and the play-online label together; it reads mainView, so the view must
     * already exist.
     */
    public void setQueued(boolean queued) {
    	this.queued = queued;
    	if (queued) {
    		((Button) mainView.findViewById(R.id.ButtonPlayOnline)).setText(R.string.label_play_online_queued);
    	} else {
    		((Button) mainView.findViewById(R.id.ButtonPlayOnline)).setText(R.string.label_play_online);
    	}
    }
    
    /**
     * clearCache(true) also removes the WebView's cached files on disk.
     */
    public void cleanUpOnExit() {
        if (motdView != null) {
            motdView.clearCache(true);
            motdView.destroyDrawingCache();
        }
    }

    @Override
    public void onDestroyView() {
        App.debugPrint("MainFragment.onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mainmenu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled below return true; any other id returns false so other handlers may
        // process it.
        super.onOptionsItemSelected(item);
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_tutorial:
                ((GlobalActivity) getActivity()).actionTutorial();
                break;
            case R.id.menu_rules:
                ((GlobalActivity) getActivity()).actionRules();
                break;
            case R.id.menu_achievements:
                ((GlobalActivity) getActivity()).actionAchievements();
                break;
            case R.id.menu_settings:
                ((GlobalActivity) getActivity()).actionSettings();
                break;
            case R.id.menu_about:
                ((GlobalActivity) getActivity()).actionAbout();
                break;
            case R.id.menu_exit:
                ((GlobalActivity) getActivity()).finish();
                break;
            default:
                result = false;
        }

        return result;
    }

    @Override
    public void onResume() {
        // A null control thread means no connection exists yet, so the method only calls super and
        // leaves the screen as created.
        if (wrapperActivity.getRdsControlThread() == null) {
            // restored with the activity, which has not started its connection yet
            super.onResume();
            return;
        }
        // Offline: the same reset as a failed connection, except the nickname and avatar are left
        // unchanged.
        if (!wrapperActivity.getRdsControlThread().isConnected()) {
            App.debugPrint("MainFragment.onResumeOffline");

            mainView.findViewById(R.id.ButtonPlayOnline).setEnabled(false);
            mainView.findViewById(R.id.linearLayoutRegisterButtons).setVisibility(View.GONE);
            mainView.findViewById(R.id.ButtonReconnect).setVisibility(View.VISIBLE);
            tvCredits.setText(R.string.label_offline);
        } else {
            App.debugPrint("MainFragment.onResumeConnected");

            mainView.findViewById(R.id.ButtonReconnect).setVisibility(View.GONE);
            // -1 marks unknown credits; for example -1 shows the offline label and keeps
            // play-online disabled, while 40 shows "40" and enables it.
            if (wrapperActivity.getCredits() == -1) {
                tvCredits.setText(R.string.label_offline);
            } else {
                tvCredits.setText(String.valueOf(wrapperActivity.getCredits()));
                mainView.findViewById(R.id.ButtonPlayOnline).setEnabled(true);
            }
            if (wrapperActivity.getNickName() != null) {
                tvNick.setText(wrapperActivity.getNickName());
            } else {
                tvNick.setText(R.string.label_anonymous);
                // An anonymous user sees the register row unless the skip setting was stored by
                // the play-anonymously button.
                if (!App.getSettingSkipRegistration(getActivity())) {
                    mainView.findViewById(R.id.linearLayoutRegisterButtons).setVisibility(View.VISIBLE);
                }
            }
        }

        // Called in both branches, after the screen reflects the current connection state.
        wrapperActivity.getRdsControlThread().reconnectOnDirty();

        super.onResume();

        // 255 shows the badge fully and 128 fades it; any exception from the library's status
        // calls falls back to the faded badge.
        try {
            if (OpenFeint.isUserLoggedIn()) {
                if (OpenFeint.isNetworkConnected()) {
                    ((ImageView) mainView.findViewById(R.id.imageViewOpenfeintBadge)).setAlpha(255);
                } else {
                    ((ImageView) mainView.findViewById(R.id.imageViewOpenfeintBadge)).setAlpha(128);
                }
            } else {
                ((ImageView) mainView.findViewById(R.id.imageViewOpenfeintBadge)).setAlpha(128);
            }
        } catch (Exception e) {
            ((ImageView) mainView.findViewById(R.id.imageViewOpenfeintBadge)).setAlpha(128);
        }
        // Full opacity only when Facebook is enabled and its session is valid; anything else fades
        // the badge.
        if (wrapperActivity.facebookEnabled && wrapperActivity.facebook.isSessionValid()) {
            ((ImageView) mainView.findViewById(R.id.imageViewFacebookBadge)).setAlpha(255);
        } else {
            ((ImageView) mainView.findViewById(R.id.imageViewFacebookBadge)).setAlpha(128);
        }
    }

    @Override
    public void onReceivedInitClient(int minVersion, String nickname, int credit, String avatar) {
        App.debugPrint("MainFragment.onReceivedInitClient");

        // Any credit value of 0 or more counts as logged in; for example 0 enables play-online and
        // shows "0", while -1 takes the offline branch.
        if (credit > -1) {
            mainView.findViewById(R.id.ButtonPlayOnline).setEnabled(true);
            // A null nickname leaves the nickname label unchanged; only the register row may
            // change.
            if (nickname != null) {
                tvNick.setText(nickname);
                mainView.findViewById(R.id.linearLayoutRegisterButtons).setVisibility(View.GONE);
            } else if (!App.getSettingSkipRegistration(getActivity())) {
                mainView.findViewById(R.id.linearLayoutRegisterButtons).setVisibility(View.VISIBLE);
            }
            tvCredits.setText(String.valueOf(credit));
            if (avatar != null) {
                // The avatar string is handed to the activity, and the bytes it returns through
                // getAvatar are decoded into the image.
                wrapperActivity.setAvatar(avatar);
                ((ImageView) mainView.findViewById(R.id.ImageViewAvatar)).setImageBitmap(
                        BitmapFactory.decodeByteArray(wrapperActivity.getAvatar(), 0, wrapperActivity.getAvatar().length));
            } else {
                // Clearing the activity's avatar keeps it in step with the default image shown
                // here.
                wrapperActivity.setAvatar((String) null);
                ((ImageView) mainView.findViewById(R.id.ImageViewAvatar)).setImageResource(R.drawable.avatar);
            }
        } else {
            tvCredits.setText(R.string.label_offline);
            mainView.findViewById(R.id.ButtonPlayOnline).setEnabled(false);
        }
    }

    /**
     * Sidedeck, shop, achievement, purchase and registration callbacks are left empty; this screen
     * only reacts to connection, login and credit events.
     */
    @Override
    public void onReceivedSidedeck(String sidedeck) {
    }

    @Override
    public void onReceivedShopCards(HashMap<String, Integer> shopCards) {
    }

    @Override
    public void onReceivedCredits(int credit) {
        App.debugPrint("MainFragment.onReceivedCredits");

        // Shows the credit count stored in the activity, not the credit argument; -1 there shows
        // the offline label.
        if (wrapperActivity.getCredits() == -1) {
            tvCredits.setText(R.string.label_offline);
        } else {
            tvCredits.setText(String.valueOf(wrapperActivity.getCredits()));
        }
    }

    @Override
    public void onReceivedAchievements(List<Integer> achis) {
    }

    @Override
    public void onReceivedBuyCardResult(boolean success, String card) {
    }

    @Override
    public void onRegistrationResult(boolean registrationResult) {
    }

    /**
     * Only hides the reconnect button; play-online, nickname and credits wait for
     * onReceivedInitClient.
     */
    @Override
    public void onConnected() {
        App.debugPrint("MainFragment.onConnected");

        mainView.findViewById(R.id.ButtonReconnect).setVisibility(View.GONE);
    }

    @Override
    public void onDisconnected() {
        App.debugPrint("MainFragment.onDisconnected");

        // Clearing the queue resets the play-online label and makes the button lead to the match
        // overview once enabled again.
        setQueued(false);
        mainView.findViewById(R.id.ButtonPlayOnline).setEnabled(false);
        mainView.findViewById(R.id.linearLayoutRegisterButtons).setVisibility(View.GONE);
        mainView.findViewById(R.id.ButtonReconnect).setVisibility(View.VISIBLE);
        tvNick.setText(R.string.label_anonymous);
        tvCredits.setText(R.string.label_offline);

        wrapperActivity.setAvatar((String) null);
        ((ImageView) mainView.findViewById(R.id.ImageViewAvatar)).setImageResource(R.drawable.avatar);
    }

    @Override
    public void onQueued() {
    }

    /**
     * Match and game events do nothing on this screen; the queued label changes only through
     * setQueued.
     */
    @Override
    public void onNewMatch(boolean isMyTurn, int wagerId, String player0, String player1) {
    }

    /**
     * Same reset as onDisconnected, but the queued flag and its label are left as they were.
     */
    @Override
    public void onCannotConnect() {
        App.debugPrint("MainFragment.onCannotConnect");

        mainView.findViewById(R.id.ButtonPlayOnline).setEnabled(false);
        mainView.findViewById(R.id.linearLayoutRegisterButtons).setVisibility(View.GONE);
        mainView.findViewById(R.id.ButtonReconnect).setVisibility(View.VISIBLE);
        tvNick.setText(R.string.label_anonymous);
        tvCredits.setText(R.string.label_offline);

        wrapperActivity.setAvatar((String) null);
        ((ImageView) mainView.findViewById(R.id.ImageViewAvatar)).setImageResource(R.drawable.avatar);
    }

    /**
     * Same reset as a failed connection; the queued flag is not changed here either.
     */
    @Override
    public void onCannotLogin() {
        App.debugPrint("MainFragment.onCannotLogin");

        mainView.findViewById(R.id.ButtonPlayOnline).setEnabled(false);
        mainView.findViewById(R.id.linearLayoutRegisterButtons).setVisibility(View.GONE);
        mainView.findViewById(R.id.ButtonReconnect).setVisibility(View.VISIBLE);
        tvNick.setText(R.string.label_anonymous);
        tvCredits.setText(R.string.label_offline);

        wrapperActivity.setAvatar((String) null);
        ((ImageView) mainView.findViewById(R.id.ImageViewAvatar)).setImageResource(R.drawable.avatar);
    }

    @Override
    public void onInitMatch(String[] mySidedeckArray) {
    }

    @Override
    public void onStartGame(int startingPlayer, String startingCard, int[] scores) {
    }

    @Override
    public void onStartSet(int startingPlayer, int turn, String turnCard, int[] scores) {
    }

    @Override
    public void onPutCardFinished(boolean isStand) {
    }

    @Override
    public void onSetMyTurn(int startingSide, int setTurn, String cardId, int[] scores, boolean forceStand, boolean opponentStands) {
    }

    @Override
    public void onEndSet(int winner, boolean tie, int[] roundswon) {
    }

    @Override
    public void onMatchCancelled() {
    }

    /**
     * Empty; the credit label changes only through onReceivedInitClient, onReceivedCredits and
     * onResume.
     */
    @Override
    public void onAquiredCredits(int credits) {
    }

}
