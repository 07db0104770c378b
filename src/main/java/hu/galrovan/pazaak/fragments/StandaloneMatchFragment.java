/*
 * Runs the screen for a solo Pazaak match against a computer opponent, while a
 * StandaloneMatchControlThread applies the game rules in the background. Taps on buttons,
 * side-deck cards and the value picker go to the thread through its handlePutCard and
 * handleNewTurn calls. The thread reports back through the remote* methods. Each of these posts a
 * Runnable to gameStateHandler, so the matching local* method changes views on the thread that
 * created the handler. A match starts with init, which builds both side decks and starts the
 * thread; remoteStartInit then begins the first set. After a set, a countdown or the skip button
 * leads to proceedWithNextSet.
 */
package hu.galrovan.pazaak.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.openfeint.api.OpenFeint;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;
import hu.galrovan.pazaak.ISoloMatchHandler;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.game.Card;
import hu.galrovan.pazaak.game.Game;
import hu.galrovan.pazaak.game.StandaloneMatchControlThread;
import hu.galrovan.pazaak.util.DialogFixer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class StandaloneMatchFragment extends Fragment implements ISoloMatchHandler
{
	/**
	 * Set on every onCreateView from getActivity(), so the host activity must be a GlobalActivity
	 * or the cast throws.
	 */
	private GlobalActivity wrapperActivity;

	
	/**
	 * Created in initView, which runs from onCreateView, so it is bound to the UI thread's Looper;
	 * every remote* method posts through it.
	 */
	private Handler gameStateHandler;
	private StandaloneMatchControlThread matchControlThread;

	/**
	 * initView fills indices 0 to 8 of both slot arrays, and newSet walks up to MAX_CARDS, so
	 * every index below MAX_CARDS must be one of those filled here.
	 */
	private ImageView playerSlots[] = new ImageView[Game.MAX_CARDS];
	private ImageView opponentSlots[] = new ImageView[Game.MAX_CARDS];
	private ImageView playerSide[] = new ImageView[Game.SIDEDECK_LIMIT];
	private ImageView opponentSide[] = new ImageView[Game.SIDEDECK_LIMIT];
	private TextView playerScoreDisplay;
	private TextView opponentScoreDisplay;
	private TextView playerNameDisplay;
	private TextView opponentNameDisplay;
	/**
	 * One image per possible value of a multi-value side card; each holds its index 0 to 3 as a
	 * tag, which is passed to setSelectedValue.
	 */
	private ImageView cvpImages[] = new ImageView[4];
	private RelativeLayout cvpWindow;
	/**
	 * The card whose value is being chosen; written by pickCardValue and read by the value and Use
	 * listeners.
	 */
	private Card cvpCard;
	/**
	 * Three dots per side, because three won sets end the match (see localUpdateSetsWon).
	 */
	private ImageView playerSetDisplay[] = new ImageView[3];
	private ImageView opponentSetDisplay[] = new ImageView[3];
	private HashMap<String, Card> baseCards;
	private String playerIds[];
	private Random rnd = new Random();
	private ArrayList<Card> playerSidedeck = new ArrayList<Card>();
	private ArrayList<Card> opponentSidedeck = new ArrayList<Card>();
	/**
	 * myTurn and canUseSide together gate taps on the player's side cards; localUpdateCurrentTurn
	 * sets them, and playing a card clears canUseSide, so only one side card can be used per turn.
	 */
	private boolean myTurn = false;
	private boolean canUseSide = false;
	private Button buttonEndTurn;
	private Button buttonStand;
	private LinearLayout turnControlsBottom;
	private ImageView panels[] = new ImageView[2];
	/**
	 * Derived in localUpdateSetsWon; proceedWithNextSet reads it to choose between a new set and a
	 * new match.
	 */
	private boolean gameOver;
	private RelativeLayout nextSetBtnContainer;
	private ProgressBar nextSetPB;
	private TextView nextSetTV;
	private int countDownCounter;
	private Runnable countDownRunnable;
	/**
	 * Kept across onCreateView calls so the board and the running match survive a new view pass.
	 */
	private View matchView;
	private int matchCounter = 0;
	private App mApp;
	// The framework makes a fragment anew with this when it restores the activity.
	public StandaloneMatchFragment() {
		// On this path mApp stays null.
		this(null);
	}

	public StandaloneMatchFragment(App app) {
		super();
	    mApp = app;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// screen init
		wrapperActivity = (GlobalActivity) getActivity();
		// The layout is inflated and wired only once; on later calls the kept view is detached
		// from its old parent first, because a View can belong to only one parent.
		if (matchView == null) {
			matchView = inflater.inflate(R.layout.match, container, false);
			DialogFixer.fixActivityViewTree((ViewGroup)matchView, App.customFont0, 0); 
			initView();
		}
		else {
			((ViewGroup)matchView.getParent()).removeView(matchView);
		}
		return matchView;
	}
	
	private void initView() {
		gameStateHandler = new Handler();
		// sidedeck init
		this.playerIds = App.loadPickedCards(this.getActivity(), "sidedeckOffline");
		// check if player has sidedeck
		if (playerIds.length != Game.SIDEDECK_SIZE) {
			// In this branch no views are bound and no match thread is started; only the side-deck
			// picker is opened.
			wrapperActivity.actionPickSidedeckSolo();
		}
		else
		{
			baseCards = wrapperActivity.getBaseCards();

			// init slots get images
			playerSlots[0] = (ImageView)matchView.findViewById(R.id.ImageViewPlayerCard0);
			playerSlots[1] = (ImageView)matchView.findViewById(R.id.ImageViewPlayerCard1);
			playerSlots[2] = (ImageView)matchView.findViewById(R.id.ImageViewPlayerCard2);
			playerSlots[3] = (ImageView)matchView.findViewById(R.id.ImageViewPlayerCard3);
			playerSlots[4] = (ImageView)matchView.findViewById(R.id.ImageViewPlayerCard4);
			playerSlots[5] = (ImageView)matchView.findViewById(R.id.ImageViewPlayerCard5);
			playerSlots[6] = (ImageView)matchView.findViewById(R.id.ImageViewPlayerCard6);
			playerSlots[7] = (ImageView)matchView.findViewById(R.id.ImageViewPlayerCard7);
			playerSlots[8] = (ImageView)matchView.findViewById(R.id.ImageViewPlayerCard8);
			opponentSlots[0] = (ImageView)matchView.findViewById(R.id.ImageViewOpponentCard0);
			opponentSlots[1] = (ImageView)matchView.findViewById(R.id.ImageViewOpponentCard1);
			opponentSlots[2] = (ImageView)matchView.findViewById(R.id.ImageViewOpponentCard2);
			opponentSlots[3] = (ImageView)matchView.findViewById(R.id.ImageViewOpponentCard3);
			opponentSlots[4] = (ImageView)matchView.findViewById(R.id.ImageViewOpponentCard4);
			opponentSlots[5] = (ImageView)matchView.findViewById(R.id.ImageViewOpponentCard5);
			opponentSlots[6] = (ImageView)matchView.findViewById(R.id.ImageViewOpponentCard6);
			opponentSlots[7] = (ImageView)matchView.findViewById(R.id.ImageViewOpponentCard7);
			opponentSlots[8] = (ImageView)matchView.findViewById(R.id.ImageViewOpponentCard8);
			playerSide[0] = (ImageView)matchView.findViewById(R.id.ImageViewSidePlayer0);
			playerSide[1] = (ImageView)matchView.findViewById(R.id.ImageViewSidePlayer1);
			playerSide[2] = (ImageView)matchView.findViewById(R.id.ImageViewSidePlayer2);
			playerSide[3] = (ImageView)matchView.findViewById(R.id.ImageViewSidePlayer3);
			opponentSide[0] = (ImageView)matchView.findViewById(R.id.ImageViewSideOpponent0);
			opponentSide[1] = (ImageView)matchView.findViewById(R.id.ImageViewSideOpponent1);
			opponentSide[2] = (ImageView)matchView.findViewById(R.id.ImageViewSideOpponent2);
			opponentSide[3] = (ImageView)matchView.findViewById(R.id.ImageViewSideOpponent3);
			playerSetDisplay[0] = (ImageView)matchView.findViewById(R.id.ImageViewSetPlayer0);
			playerSetDisplay[1] = (ImageView)matchView.findViewById(R.id.ImageViewSetPlayer1);
			playerSetDisplay[2] = (ImageView)matchView.findViewById(R.id.ImageViewSetPlayer2);
			opponentSetDisplay[0] = (ImageView)matchView.findViewById(R.id.ImageViewSetOpponent0);
			opponentSetDisplay[1] = (ImageView)matchView.findViewById(R.id.ImageViewSetOpponent1);
			opponentSetDisplay[2] = (ImageView)matchView.findViewById(R.id.ImageViewSetOpponent2);
			panels[0] = (ImageView)matchView.findViewById(R.id.imageViewPlayerPanel);
			panels[1] = (ImageView)matchView.findViewById(R.id.imageViewOpponentPanel);

			this.turnControlsBottom = (LinearLayout)matchView.findViewById(R.id.LinearLayoutTurnControls);
			this.cvpWindow = (RelativeLayout)matchView.findViewById(R.id.RelativeLayoutCardValuePicker);
			this.cvpImages[0] = (ImageView)matchView.findViewById(R.id.ImageViewPickValue0);
			this.cvpImages[1] = (ImageView)matchView.findViewById(R.id.ImageViewPickValue1);
			this.cvpImages[2] = (ImageView)matchView.findViewById(R.id.ImageViewPickValue2);
			this.cvpImages[3] = (ImageView)matchView.findViewById(R.id.ImageViewPickValue3);
			// These Integer tags are the value indices the shared listener below reads back.
			this.cvpImages[0].setTag(new Integer (0));
			this.cvpImages[1].setTag(new Integer (1));
			this.cvpImages[2].setTag(new Integer (2));
			this.cvpImages[3].setTag(new Integer (3));
			// Clears every highlight, marks only the tapped choice, stores its index on cvpCard
			// and enables the Use button, which pickCardValue disabled.
			OnClickListener useCardListener = new OnClickListener() {
				public void onClick(View v) {
					cvpImages[0].setBackgroundDrawable(null);
					cvpImages[1].setBackgroundDrawable(null);
					cvpImages[2].setBackgroundDrawable(null);
					cvpImages[3].setBackgroundDrawable(null);
					v.setBackgroundResource(R.color.pazaakblue);
					cvpCard.setSelectedValue((Integer)v.getTag());
					matchView.findViewById(R.id.ButtonUseCardValue).setEnabled(true);
				}
			};
			this.cvpImages[0].setOnClickListener(useCardListener);
			this.cvpImages[1].setOnClickListener(useCardListener);
			this.cvpImages[2].setOnClickListener(useCardListener);
			this.cvpImages[3].setOnClickListener(useCardListener);
			matchView.findViewById(R.id.ButtonCancelCard).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pickCardValueCancel();
				}
			});
			matchView.findViewById(R.id.ButtonUseCardValue).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Cleared first so no second side card can be played this turn while the
					// thread handles this one.
					canUseSide = false;
					cvpWindow.setVisibility(View.GONE);
					turnControlsBottom.setVisibility(View.VISIBLE);
					matchControlThread.handlePutCard(cvpCard);
				}
			});
			this.buttonEndTurn = (Button)matchView.findViewById(R.id.ButtonEndTurn);
			this.buttonEndTurn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Controls stay hidden until localUpdateCurrentTurn shows them for the
					// player's next turn; false means ending the turn without standing.
					turnControlsBottom.setVisibility(View.INVISIBLE);
					matchControlThread.handleNewTurn(false);
				}
			});
			this.buttonStand = (Button)matchView.findViewById(R.id.ButtonStand);
			this.buttonStand.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					turnControlsBottom.setVisibility(View.INVISIBLE);
					// true tells the thread the player stands instead of just ending the turn.
					matchControlThread.handleNewTurn(true);
				}
			});

			// scores
			playerScoreDisplay = (TextView)matchView.findViewById(R.id.TextViewPlayerScore);
			opponentScoreDisplay = (TextView)matchView.findViewById(R.id.TextViewOpponentScore);
			playerNameDisplay = (TextView)matchView.findViewById(R.id.TextViewLabelPlayer);
			opponentNameDisplay = (TextView)matchView.findViewById(R.id.TextViewLabelOpponent);
			// Without a signed-in user the player label keeps its layout text.
			if (OpenFeint.isUserLoggedIn()) {
				playerNameDisplay.setText(OpenFeint.getCurrentUser().name);
			}
			// put sidecard listener
			OnClickListener sideDeckClickListener = new OnClickListener() {
				public void onClick(View v) {
					if (myTurn && canUseSide) {
						Card tmpCard = (Card)v.getTag();
						// A used slot has its tag cleared by localClearSideSlot, so tapping an
						// empty slot does nothing.
						if ( tmpCard != null) {
							if (tmpCard.getValues().length == 1) { // skip pick value if only one exist
								canUseSide = false;
								matchControlThread.handlePutCard(tmpCard);
							} else {
								// Multi-value cards open the picker; the card goes to the thread
								// only when the Use button is pressed.
								wrapperActivity.vibrate();
								pickCardValue(tmpCard, (ImageView)v);
							}
						}
					}
				}
			};
			for (int i=0;i<Game.SIDEDECK_LIMIT;i++) {
				playerSide[i].setOnClickListener(sideDeckClickListener);
			}
			// next set button
			nextSetPB = (ProgressBar) matchView.findViewById(R.id.ProgressBarNextSetSoon);
			nextSetTV = (TextView) matchView.findViewById(R.id.textViewNextSetSoon);
			nextSetBtnContainer = (RelativeLayout) matchView.findViewById(R.id.relativeLayoutSkipDelay);
			matchView.findViewById(R.id.buttonSkipDelay).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hideCountdown();
					// The pending tick is removed so the countdown cannot call proceedWithNextSet
					// a second time.
					gameStateHandler.removeCallbacks(countDownRunnable);
					proceedWithNextSet();
				}
			});
			// Decrements before showing, so starting from 6 the ticks show 5, 4, 3, 2, 1; the
			// sixth run reaches 0, hides the countdown and moves on, about five seconds after the
			// first tick.
			countDownRunnable = new Runnable() {
				public void run() {
					countDownCounter--;
					nextSetTV.setText(String.valueOf(countDownCounter));
					if (countDownCounter < 1) {
						hideCountdown();
						proceedWithNextSet();
					} else {     // tick again in 1 second
						gameStateHandler.postDelayed(this, 1000);
					}
				}
			};
			// engine init
			init();
		}

	
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true only when the back key was used to close the value picker; otherwise the caller
	 * handles it.
	 */
	public boolean handleBackKey()
	{
		boolean ok = true;
		if (this.cvpWindow.getVisibility() == View.VISIBLE)
		{
			this.pickCardValueCancel();
		}
		else
			ok = false;
		return ok;
	}

	public void showCountdown() {
		// Starting at 6 gives the five visible ticks traced at the runnable; the first tick runs
		// at once through post.
		countDownCounter = 6;
		nextSetPB.setVisibility(View.VISIBLE);
		nextSetTV.setText("");
		nextSetTV.setVisibility(View.VISIBLE);
		// init timer task
		gameStateHandler.post(countDownRunnable);
		// show button
		nextSetBtnContainer.setVisibility(View.VISIBLE);
	}

	private void hideCountdown() {
		nextSetBtnContainer.setVisibility(View.GONE);
		nextSetTV.setVisibility(View.GONE);
		nextSetPB.setVisibility(View.GONE);
	}

	/**
	 * Once a side has three sets the whole match is rebuilt; otherwise the board is reset and the
	 * thread is told to start a turn without standing.
	 */
	private void proceedWithNextSet() {
		if (gameOver) {
			newGame();
		} else {
			newSet();
			matchControlThread.handleNewTurn(false);
		}
	}
	/**
	 * Builds both side decks and starts a new control thread; callers must stop any previous
	 * thread first, as newGame does.
	 */
	private void init()
	{
		int i;
		ArrayList<String> playerIdPicker = new ArrayList<String>();
		String tmpCardId;
		Card tmpCard;

		// A working copy of the ids, so removing picked entries below leaves playerIds intact for
		// the next match.
		for (i = 0; i < playerIds.length; i++)
		{
			playerIdPicker.add(playerIds[i]);
		}
		// player sidedeck init
		playerSidedeck.clear();
		for (i = 0; i < Game.SIDEDECK_LIMIT; i++) {   // gather every card ID once
			// Each pick removes its id from the copy, so no id is drawn twice; SIDEDECK_LIMIT must
			// not exceed the number of ids, or nextInt gets a bound of 0 and throws.
			tmpCardId = playerIdPicker.remove(rnd.nextInt(playerIdPicker.size())); // get a RND val to pick from
			playerSide[i].setImageDrawable(baseCards.get(tmpCardId).getCardDrawable()); // set image
			// The clone and the ImageView point at each other through their tags; the tap listener
			// goes from view to card, and the thread clears a slot by passing back the card's
			// view.
			playerSidedeck.add(baseCards.get(tmpCardId).clone().setTag(playerSide[i])); // clone pick to NEW object and pass the ImageView to it as Tag
			playerSide[i].setTag(playerSidedeck.get(playerSidedeck.size() - 1)); // set image holder's tag to Card object
		}

		// opponent sidedeck init
		opponentSidedeck.clear();
		i = 0;
		String[] allIds = baseCards.keySet().toArray(new String[0]);
		// The opponent draws with replacement from all base cards, retrying until SIDEDECK_LIMIT
		// player cards are found, so duplicates are possible; the loop ends only if at least one
		// player card exists.
		while (i < Game.SIDEDECK_LIMIT)   {// pick random cards until four player cards are found
			tmpCard = baseCards.get(allIds[rnd.nextInt(allIds.length)]);
			if (tmpCard.isPlayerCard())
			{
					// The opponent's cards show only their back, hiding their values from the
					// player.
					opponentSide[i].setImageResource(R.drawable.card_back); // set image
					opponentSidedeck.add(tmpCard.clone().setTag(opponentSide[i])); // clone pick to NEW object and pass the ImageView to it as Tag
					opponentSide[i].setTag(opponentSidedeck.get(opponentSidedeck.size() - 1)); // set image holder's tag to Card object
					i++;
				}
		}

		// create and start match control thread
		matchControlThread = new StandaloneMatchControlThread(this, baseCards, playerSidedeck, opponentSidedeck);
		matchControlThread.start();
		// Resets the set dots to grey and clears gameOver before the first set.
		localUpdateSetsWon(0,0);
	}

	private void newGame()
	{
		// The old thread is told to quit before init replaces matchControlThread with a new one.
		matchControlThread.quitMatchControlThread();

		init();
	}

	/**
	 * Clears scores, stand colours, board images and slot tags on the UI, then tells the thread a
	 * new set begins.
	 */
	private void newSet()
	{
		localUpdateScores(0,0);
		updateStandStatus(false, false);
		for (int i = 0; i < Game.MAX_CARDS; i++)
		{
			playerSlots[i].setImageDrawable(null);
			playerSlots[i].setTag(null);
			opponentSlots[i].setImageDrawable(null);
			opponentSlots[i].setTag(null);
		}
		// send signal to thread
		matchControlThread.handleNewSet();
	}

	private void pickCardValueCancel()
	{
		// Closing the picker leaves canUseSide unchanged, so the player may still choose another
		// side card this turn.
		cvpWindow.setVisibility(View.GONE);
		turnControlsBottom.setVisibility(View.VISIBLE);
	}

	private void pickCardValue(Card card, ImageView sideCard)
	{
		// Each getPlayedAs entry is a base-card id whose image shows one choice; a card may offer
		// at most four, the size of cvpImages.
		turnControlsBottom.setVisibility(View.INVISIBLE);
		cvpCard = card;
		// disable pick button
		matchView.findViewById(R.id.ButtonUseCardValue).setEnabled(false);
		// set card graphics
		int i;
		for (i = 0; i < this.cvpCard.getPlayedAs().length; i++)
		{
			cvpImages[i].setImageDrawable(baseCards.get(this.cvpCard.getPlayedAs()[i]).getCardDrawable());
			cvpImages[i].setVisibility(View.VISIBLE);
			cvpImages[i].setBackgroundDrawable(null);
		}
		// Choices beyond this card's value count are hidden, so fewer than four never show images
		// left from an earlier card.
		for (i = this.cvpCard.getPlayedAs().length; i < this.cvpImages.length; i++)
		{
			cvpImages[i].setVisibility(View.GONE);
		}
		cvpWindow.setVisibility(View.VISIBLE);
	}

	public void cleanupControlThread()
	{
		matchControlThread.quitMatchControlThread();
	}
	
	/**
	 * Exactly three won sets counts as a win; the games-played count is raised on every call.
	 */
	private void localOnEndMatch(int playerSetWon, int opponentSetWon, int setCounter, int sidecardsUsed) {
		boolean win = (playerSetWon == 3) ? true : false;
		int scoreToAdd = 0;
		
		// Statistic_GamesPlayed
		int gamesPlayed = wrapperActivity.getStatisticGamesPlayed();
		wrapperActivity.setStatisticGamesPlayed(++gamesPlayed);
		wrapperActivity.OFupdatePlayedAchievements(gamesPlayed);
		// Statistic_Score
		scoreToAdd = (win) ? 5 : 2; // lose = 2, win = 5
		if (!win && sidecardsUsed < 2) { // no points for a loss with fewer than two -/+ cards
			scoreToAdd = 0;
		}
		if (win && sidecardsUsed == 0) { // win without -/+ (bonus)
			scoreToAdd = 10;
		}
		if (scoreToAdd != 0) {
			long soloScore = wrapperActivity.getStatisticScoreSolo();
			soloScore += scoreToAdd;
			wrapperActivity.setStatisticScoreSolo(soloScore);
			wrapperActivity.OFupdateSoloScore(soloScore);
		}
		// Extra Achievements
		if (playerSetWon == 3 && opponentSetWon == 0 && setCounter > 3) { // win without giving opponent a set
			wrapperActivity.OFUnlockSoloSecretAchievement("996382");
		} if (playerSetWon == 3 && opponentSetWon == 0 && setCounter == 3) { // win without giving opponent a set
			wrapperActivity.OFUnlockSoloSecretAchievement("996392");
		}
	}
	
	/*************************** LOCAL CALLS ****************************************/
	private void localUpdateSetsWon(int playerSetsWon, int opponentSetsWon)
	{
		// Example: (2, 1) leaves gameOver false and shows two red dots and one grey for the
		// player, one red and two grey for the opponent.
		gameOver = (playerSetsWon == 3 || opponentSetsWon == 3) ? true : false;
		int i;
		for (i = 0; i < playerSetsWon; i++)
		{
			playerSetDisplay[i].setImageResource(R.drawable.red_dot);
		}
		for (i = playerSetsWon; i < 3; i++)
		{
			playerSetDisplay[i].setImageResource(R.drawable.grey_dot);
		}
		for (i = 0; i < opponentSetsWon; i++)
		{
			opponentSetDisplay[i].setImageResource(R.drawable.red_dot);
		}
		for (i = opponentSetsWon; i < 3; i++)
		{
			opponentSetDisplay[i].setImageResource(R.drawable.grey_dot);
		}
	}

	/**
	 * A standing side's name is shown dimmed; otherwise it is shown in white.
	 */
	private void updateStandStatus(boolean playerStand, boolean opponentStand) {
		if (playerStand)
			playerNameDisplay.setTextColor(0xffaaaaaa);
		else
			playerNameDisplay.setTextColor(0xffffffff);
		if (opponentStand)
			opponentNameDisplay.setTextColor(0xffaaaaaa);
		else
			opponentNameDisplay.setTextColor(0xffffffff);
	}

	private void localUpdateScores(int playerScore, int opponentScore)
	{
		playerScoreDisplay.setText(String.valueOf(playerScore));
		opponentScoreDisplay.setText(String.valueOf(opponentScore));
	}

	/**
	 * canUseSide is only taken on the player's turn; on the opponent's turn myTurn is false, which
	 * already blocks side-card taps.
	 */
	private void localUpdateCurrentTurn(boolean yourTurn, boolean canUseSide, boolean playerStand, boolean opponentStand)
	{
		myTurn = yourTurn;
		updateStandStatus(playerStand, opponentStand);
		if (yourTurn)
		{
			this.canUseSide = canUseSide;
			this.turnControlsBottom.setVisibility(View.VISIBLE);
			wrapperActivity.playSound(GlobalActivity.SOUND_MYTURN);
			wrapperActivity.vibrate();
			// The active player's panel uses the _a image and the other side uses _i.
			panels[0].setImageResource(R.drawable.match_display_bg_left_a);
			panels[1].setImageResource(R.drawable.match_display_bg_right_i);
		}
		else
		{
			this.turnControlsBottom.setVisibility(View.INVISIBLE);
			panels[0].setImageResource(R.drawable.match_display_bg_left_i);
			panels[1].setImageResource(R.drawable.match_display_bg_right_a);
		}
	}

	private void localDialogAlert(String message)
	{
		wrapperActivity.setDialogMessage(message);
		// Controls are hidden while the end-of-set dialog is up.
		turnControlsBottom.setVisibility(View.INVISIBLE);
		wrapperActivity.showDialog(GlobalActivity.DIALOG_ENDOFSET);
	}

	private void localUpdatePlayerBoard(int position, Drawable cardDrawable)
	{
		playerSlots[position].setImageDrawable(cardDrawable);
		wrapperActivity.playSound(GlobalActivity.SOUND_DEAL);
	}

	private void localUpdateOpponentBoard(int position, Drawable cardDrawable)
	{
		opponentSlots[position].setImageDrawable(cardDrawable);
		wrapperActivity.playSound(GlobalActivity.SOUND_DEAL);
	}

	/**
	 * Order matters: the thread is initialised before newSet sends it handleNewSet, and only then
	 * is the first turn started.
	 */
	private void localStartInit()
	{
		matchControlThread.handleInit();
		newSet();
		matchControlThread.handleNewTurn(false);
	}

	/**
	 * Clearing the tag as well makes the side-deck listener ignore later taps on this slot.
	 */
	private void localClearSideSlot(ImageView sideSlot)
	{
		sideSlot.setImageDrawable(null);
		sideSlot.setTag(null);
	}

	private void localStillMyTurn()
	{
	}

	private void localUnlockAchievement(String achiId)
	{
		wrapperActivity.OFUnlockSoloSecretAchievement(achiId);
	}

	
	/*************************** THREAD CALLS ****************************************/
	public void remoteUpdateSetsWon(final int playerSetsWon, final int opponentSetsWon)
	{
		// Each remote* method is meant for the match thread; its arguments are final so the posted
		// Runnable can capture them, and the view changes run later on the handler's thread in
		// posting order.
		gameStateHandler.post(new Runnable()
		{
			public void run()
			{
				localUpdateSetsWon(playerSetsWon, opponentSetsWon);
			}			
		});
	}

	public void remoteUpdateScores(final int playerScore, final int opponentScore)
	{
		gameStateHandler.post(new Runnable()
		{
			public void run()
			{
				localUpdateScores(playerScore, opponentScore);
			}			
		});
	}

	public void remoteUpdateCurrentTurn(final boolean yourTurn, final boolean canUseSide, final boolean playerStand, final boolean opponentStand)
	{
		gameStateHandler.post(new Runnable()
		{
			public void run()
			{
				localUpdateCurrentTurn(yourTurn, canUseSide, playerStand, opponentStand);
			}
		});
	}

	public void remoteDialogAlert(final String message)
	{
		gameStateHandler.post(new Runnable()
		{
			public void run()
			{
				localDialogAlert(message);
			}
		});
	}

	public void remoteUpdatePlayerBoard(final int position, final Drawable cardDrawable)
	{
		gameStateHandler.post(new Runnable()
		{
			public void run()
			{
				localUpdatePlayerBoard(position, cardDrawable);
			}			
		});
	}

	public void remoteUpdateOpponentBoard(final int position, final Drawable cardDrawable)
	{
		gameStateHandler.post(new Runnable()
		{
			public void run()
			{
				localUpdateOpponentBoard(position, cardDrawable);
			}			
		});
	}

	public void remoteStartInit()
	{
		gameStateHandler.post(new Runnable()
		{
			public void run()
			{
				localStartInit();
			}
		});
	}

	public void remoteClearSideSlot(final ImageView sideSlot)
	{
		gameStateHandler.post(new Runnable()
		{
			public void run()
			{
				localClearSideSlot(sideSlot);
			}			
		});
	}

	public void remoteStillMyTurn()
	{
		gameStateHandler.post(new Runnable()
		{
			public void run()
			{
				localStillMyTurn();
			}
		});
	}

	/**
	 * Statistics and achievements are also updated through the handler, so they run after any
	 * board updates posted before them.
	 */
	public void remoteOnEndMatch(final int playerSetWon, final int opponentSetWon, final int setCounter, final int sidecardsUsed) {
		gameStateHandler.post(new Runnable()
		{
			public void run()
			{
				localOnEndMatch(playerSetWon, opponentSetWon, setCounter, sidecardsUsed);
			}
		});
	}

	public void remoteUnlockAchievement(final String achiId)
	{
		gameStateHandler.post(new Runnable()
		{
			public void run()
			{
				localUnlockAchievement(achiId);
			}
		});
	}

}
