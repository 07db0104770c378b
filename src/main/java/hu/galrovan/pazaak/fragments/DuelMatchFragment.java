/*
 * Drives one side of an online duel match, turning server callbacks into board updates and player
 * actions into server calls. The server first calls onInitMatch with the local side deck, which
 * replies serverInitMatchFinished; onStartGame and onStartSet then lead into onSetMyTurn, which
 * passes scores and the dealt card to setMyTurn. setMyTurn draws the card, applies toggle flips
 * and, on the local turn, starts a 30-second countdown on a Handler. The player's side-card plays,
 * end turn and stand go back out through putCard and endOfTurn. onEndSet updates the set dots and
 * either schedules the next set or ends the match and records statistics.
 */
package hu.galrovan.pazaak.fragments;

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

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.game.Card;
import hu.galrovan.pazaak.game.Game;
import hu.galrovan.pazaak.game.CardFactory;
import hu.galrovan.pazaak.util.DialogFixer;

import java.util.ArrayList;
import java.util.HashMap;

public class DuelMatchFragment extends Fragment implements IRDSMatchReceiverFragment {

	private App mApp;
	private View matchView;
	private GlobalActivity wrapperActivity;
	private boolean initialized;
	/**
	 * 0 or 1 for a real match, used to index the server's per-player arrays; -1 only from the
	 * no-argument constructor, which makes onCreateView leave the match and onStart skip init.
	 */
	private int playerIndex;
	private int wager;
	private RelativeLayout cvpWindow;
	
	private Button buttonEndTurn;
	private Button buttonStand;
	
	private ProgressBar turnProgress;
	private ProgressBar nextSetSoon;
	private TextView nextSetSoonText;
	
	private TextView playerScoreDisplay;
	private TextView opponentScoreDisplay;
	private TextView playerNameDisplay;
	private TextView opponentNameDisplay;

	private ImageView[] playerSlots = new ImageView[Game.MAX_CARDS];
	private ImageView[] opponentSlots = new ImageView[Game.MAX_CARDS];
	private ImageView[] playerSide = new ImageView[Game.SIDEDECK_LIMIT];
	private ImageView[] opponentSide = new ImageView[Game.SIDEDECK_LIMIT];
	
	private LinearLayout turnControlsBottom;
	private ArrayList<Card> playerCards = new ArrayList<Card>();
	private ArrayList<Card> opponentCards = new ArrayList<Card>();
	/**
	 * Counts the opponent's side cards seen being played, so each one blanks the next face-down
	 * slot from left to right.
	 */
	private int opponentUsedCards = 0;
	private int playerScore = 0;
	private int opponentScore = 0;
	private boolean playerStand = false;
	private boolean opponentStand = false;

	/**
	 * Allows one side card per turn: setMyTurn sets it when a new turn starts, and playing a card
	 * or the countdown running out clears it.
	 */
	private boolean canUseSide = true;
	/**
	 * The multi-value side card whose value is being chosen in the picker; the picker buttons and
	 * putCard work on this card.
	 */
	private Card cvpCard;
	private int playerSetWon = 0;
	private int opponentSetWon = 0;
	private ImageView[] cvpImages = new ImageView[4];
	private ImageView[] playerSetDisplay = new ImageView[3];
	private ImageView[] opponentSetDisplay = new ImageView[3];
	private boolean myTurn;
	private int setCounter = 0;
	/**
	 * Starts at -1 so the first turn sequence from the server, 0 from onStartGame, differs from it
	 * and is handled.
	 */
	private int turnSequence = -1;
	private Handler countdownHandler;
	private Runnable nextsetRunnable;
	/**
	 * Seconds left on the between-sets countdown; nextsetRunnable decrements it on each tick and
	 * dismisses the dialog once it reaches 0.
	 */
	private int nextSetSoonCounter = 0;
	private Runnable countDownRunnable;
	/**
	 * Set only when the player confirms leaving, so onStop stops the timers and notifies the
	 * server only then, not on every stop.
	 */
	private boolean quittingMatch;
	/**
	 * Set once a side has won three sets; the end-of-set dialog then leads to the match overview,
	 * and onStop skips the leave signal.
	 */
	private boolean gameover = false;
	
	private ImageView[] panels = new ImageView[2];
	
	private HashMap<String, Card> baseCards;
	private ArrayList<Card> playerSidedeck = new ArrayList<Card>();
	private String player0nick;
	private String player1nick;
	
	// The framework makes a fragment anew with this when it restores the activity.
	public DuelMatchFragment() {
		// The -1 index and wager mark the fragment as having no match to show.
		this(null, -1, -1, null, null);
	}

	public DuelMatchFragment(App app, int playerIndex, int wager, String player0nick, String player1nick){
		this.mApp = app;
		this.playerIndex = playerIndex;
		this.wager = wager;
		this.player0nick = player0nick;
		this.player1nick = player1nick;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		wrapperActivity = (GlobalActivity)getActivity();
		
		// The inflated view is kept in a field, so a second onCreateView call reuses it instead of
		// building the board again.
		if(matchView == null){
			matchView = inflater.inflate(R.layout.match, container, false);
			DialogFixer.fixActivityViewTree((ViewGroup)matchView, App.customFont0, 0);
			
			// Both values must be set (not -1) for the board to be wired up; otherwise the user is
			// sent back to the main screen.
			if(playerIndex!=-1 && wager!=-1){
				
				//display the init overlay that will be removed once the game starts
				matchView.findViewById(R.id.RelativeLayoutOnlineInitOverlay).setVisibility(View.VISIBLE);
				
				baseCards = wrapperActivity.getBaseCards();
				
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
				turnControlsBottom = (LinearLayout)matchView.findViewById(R.id.LinearLayoutTurnControls);
				cvpWindow = (RelativeLayout)matchView.findViewById(R.id.RelativeLayoutCardValuePicker);
				cvpImages[0] = (ImageView)matchView.findViewById(R.id.ImageViewPickValue0);
				cvpImages[1] = (ImageView)matchView.findViewById(R.id.ImageViewPickValue1);
				cvpImages[2] = (ImageView)matchView.findViewById(R.id.ImageViewPickValue2);
				cvpImages[3] = (ImageView)matchView.findViewById(R.id.ImageViewPickValue3);
				
				// Each picker image carries its own index, which the shared click listener passes
				// to setSelectedValue.
				cvpImages[0].setTag(new Integer(0));
				cvpImages[1].setTag(new Integer(1));
				cvpImages[2].setTag(new Integer(2));
				cvpImages[3].setTag(new Integer(3));
				
				OnClickListener useCardListener = new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Clears the highlight on all four picker images first, so only the tapped
						// one shows the blue background.
						cvpImages[0].setBackgroundDrawable(null);
						cvpImages[1].setBackgroundDrawable(null);
						cvpImages[2].setBackgroundDrawable(null);
						cvpImages[3].setBackgroundDrawable(null);
						v.setBackgroundResource(R.color.pazaakblue);
						cvpCard.setSelectedValue((Integer)v.getTag());
						// Use stays disabled until a value is picked, because pickCardValue
						// disables it each time the picker opens.
						matchView.findViewById(R.id.ButtonUseCardValue).setEnabled(true);
					}
				};
				
				cvpImages[0].setOnClickListener(useCardListener);
				cvpImages[1].setOnClickListener(useCardListener);
				cvpImages[2].setOnClickListener(useCardListener);
				cvpImages[3].setOnClickListener(useCardListener);
				
				matchView.findViewById(R.id.ButtonCancelCard).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						pickCardValueCancel();
					}
				});
				matchView.findViewById(R.id.ButtonUseCardValue).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Blocks a second side card this turn before the card is sent to the
						// server.
						canUseSide = false;
						cvpWindow.setVisibility(View.GONE);
						turnControlsBottom.setVisibility(View.VISIBLE);
						putCard(cvpCard);
					}
				});
				
				buttonEndTurn = (Button)matchView.findViewById(R.id.ButtonEndTurn);
				buttonEndTurn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Stops the turn countdown first so it cannot fire and hide the controls
						// after the turn has been handed over.
						countdownHandler.removeCallbacks(countDownRunnable);
						endOfTurn();
					}
				});
				buttonStand = (Button)matchView.findViewById(R.id.ButtonStand);
				buttonStand.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Ignores repeat taps once the player already stands, so a stand is sent
						// only once.
						if(!playerStand){
							countdownHandler.removeCallbacks(countDownRunnable);
							playerStand = true;
							endOfTurn();
						}
					}
				});
				
				playerScoreDisplay = (TextView)matchView.findViewById(R.id.TextViewPlayerScore);
				opponentScoreDisplay = (TextView)matchView.findViewById(R.id.TextViewOpponentScore);
				
				playerNameDisplay =  (TextView)matchView.findViewById(R.id.TextViewLabelPlayer);
				opponentNameDisplay =  (TextView)matchView.findViewById(R.id.TextViewLabelOpponent);
				
				// A null or empty nickname falls back to the generic player or opponent label,
				// picked by which seat is local; e.g. with playerIndex 1 an empty player0nick
				// becomes the opponent label.
				if(player0nick==null){
					if(playerIndex==0){
						player0nick = getString(R.string.label_player);
					}else{
						player0nick = getString(R.string.label_opponent);
					}
				}
				if("".equals(player0nick)){
					if(playerIndex==0){
						player0nick = getString(R.string.label_player);
					}else{
						player0nick = getString(R.string.label_opponent);
					}
				}
				if(player1nick==null){
					if(playerIndex==0){
						player1nick = getString(R.string.label_opponent);
					}else{
						player1nick = getString(R.string.label_player);
					}
				}
				if("".equals(player1nick)){
					if(playerIndex==0){
						player1nick = getString(R.string.label_opponent);
					}else{
						player1nick = getString(R.string.label_player);
					}
				}
				// The local player's name always goes in the player label, so seat 1 shows
				// player1nick there and player0nick as the opponent.
				if(playerIndex==0){
					playerNameDisplay.setText(player0nick);
					opponentNameDisplay.setText(player1nick);
				}else{
					playerNameDisplay.setText(player1nick);
					opponentNameDisplay.setText(player0nick);
				}
				
				turnProgress = (ProgressBar)matchView.findViewById(R.id.ProgressBarTurnCountdown);

				nextSetSoon = (ProgressBar)matchView.findViewById(R.id.ProgressBarNextSetSoon);
				nextSetSoonText = (TextView)matchView.findViewById(R.id.textViewNextSetSoon);

				countdownHandler = new Handler();
				nextsetRunnable = new Runnable(){
					@Override
					public void run() {
						// With a start value of 5 this shows 5, 4, 3, 2, 1 once a second; the run
						// where the counter is 0 dismisses the end-of-set dialog instead of
						// posting again, leaving the counter at -1.
						if(nextSetSoonCounter>0){
							nextSetSoonText.setText(String.valueOf(nextSetSoonCounter));
							countdownHandler.postDelayed(this, 1000);
						}else{
							wrapperActivity.dismissDialog(GlobalActivity.DIALOG_ENDOFSET_DUEL);
						}
						nextSetSoonCounter--;
					}
				};

				countDownRunnable = new Runnable(){
					int current;
					@Override
					public void run() {
						// The countdown stops on its own once it is no longer the local turn, even
						// if a callback is still queued.
						if(myTurn){
							// The progress bar holds the seconds left: it starts at 30 from
							// setMyTurn and loses 1 each second, vibrating on the last ticks, when
							// current is 5 down to 0.
							current = turnProgress.getProgress()-1;
							if(current>-1){
								if(current<6){
									wrapperActivity.vibrate();
								}
								wrapperActivity.runOnUiThread(new Runnable(){
									@Override
									public void run() {
										turnProgress.setProgress(current);
									}});
								countdownHandler.postDelayed(this, 1000);
							}else{
								wrapperActivity.runOnUiThread(new Runnable(){
									@Override
									public void run() {
										canUseSide = false;
										turnProgress.setVisibility(View.GONE);
										turnControlsBottom.setVisibility(View.INVISIBLE);
									}});
							}
						}
					}
				};
				
				//use side click listener
				
				OnClickListener sideDeckClickListener = new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(myTurn && canUseSide){
							Card tmpCard = (Card)v.getTag();
							if(tmpCard!=null){ // the tag is cleared once the side card has been used
								// A single-value card is played at once; a card with several
								// values opens the picker, and the choice is played through the
								// Use button.
								if(tmpCard.getValues().length==1){
									canUseSide = false;
									putCard(tmpCard);
								}else{
									wrapperActivity.vibrate();
									pickCardValue(tmpCard, (ImageView)v);
								}
							}
						}
					}
				};

				for(int i=0;i<Game.SIDEDECK_LIMIT;i++){
					playerSide[i].setOnClickListener(sideDeckClickListener);
				}
				
			}else{
				//go back to the main screen
				wrapperActivity.actionMainScreen();
			}
		}else{
			((ViewGroup)matchView.getParent()).removeView(matchView);
		}
		return matchView;
	}

	/**
	 * Always returns true, so the back key is consumed: it closes an open value picker, and
	 * otherwise asks whether to leave the match.
	 */
	public boolean handleBackKey() {
		if(cvpWindow.getVisibility() == View.VISIBLE){
			pickCardValueCancel();
		}else{
			wrapperActivity.showDialog(GlobalActivity.DIALOG_LEAVE_MATCH_DUEL);
		}
		return true;
	}
	
	public void handleEndofSetDialogListener() {
		if(gameover){
			wrapperActivity.actionMatchOverviewDuel();
		}
	}
	
	/**
	 * The flag must be set before navigating away, because onStop checks it to tell the server the
	 * player left.
	 */
	public void handleConfirmLeaveMatch() {
		quittingMatch = true;
		wrapperActivity.actionMatchOverviewDuel();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// init runs only once per fragment instance, so later onStart calls from the fragment
		// coming back do not ask the server to set up the match again.
		if(!initialized && playerIndex!=-1){
			init();
		}
	}
	
	@Override
	public void onStop() {
		if(quittingMatch){
			countdownHandler.removeCallbacks(countDownRunnable);
			countdownHandler.removeCallbacks(nextsetRunnable);
			if(!gameover){

				//signal to the server that we left the game
				App.debugPrint("OnlineMatchActivity onStop signaling gamestate");
				// Only an unfinished match is reported as left; after three sets the server
				// already has the result.
				wrapperActivity.getRdsControlThread().serverLeaveGame(playerIndex);
			}
		}
		super.onStop();
	}
	
	//rmi callbacks
	
	@Override
	public void onInitMatch(String sidedeck[]) {
		// Expects at least SIDEDECK_LIMIT card ids that are all keys of baseCards.
		playerSidedeck.clear();
		for(int i=0; i<Game.SIDEDECK_LIMIT; i++) {
			String tmpCardId = sidedeck[i];
			playerSide[i].setImageDrawable(baseCards.get(tmpCardId).getCardDrawable());
			//we clone a card from the base cards, not from the player's own sidedeck!
			playerSidedeck.add(baseCards.get(tmpCardId).clone().setTag(playerSide[i]) );
			// Card and view point at each other: the card's tag is its slot view, used by putCard
			// to blank it, and the view's tag is the card, read by the click listener.
			playerSide[i].setTag(playerSidedeck.get(playerSidedeck.size()-1)); //set last element as tag
		}
		//draw the backs of the opponent's side cards
		for(int i=0;i<Game.SIDEDECK_LIMIT;i++){
			opponentSide[i].setImageResource(R.drawable.card_back);
		}
		playerSetWon = 0;
		opponentSetWon = 0;
		updateSetsWon();

		wrapperActivity.getRdsControlThread().serverInitMatchFinished(playerIndex);
	}
	
	@Override
	public void onStartGame(int startingPlayer, String startingCard, int[]scores) {
		// The first turn uses sequence 0, which differs from the initial -1, so the starting
		// player's countdown begins.
		onSetMyTurn(startingPlayer, 0, startingCard, scores, false, false);
		matchView.findViewById(R.id.RelativeLayoutOnlineInitOverlay).setVisibility(View.GONE);
	}
	
	//private helpers
	
	private void dialogAlert(String msg){
		wrapperActivity.setDialogMessage(msg);
		wrapperActivity.showDialog(GlobalActivity.DIALOG_ENDOFSET_DUEL);
	}

	/**
	 * Fills the first N of three dots red and the rest grey for each side; e.g. 2 sets won gives
	 * red, red, grey. The counts are expected to stay within 0 to 3.
	 */
	private void updateSetsWon(){

		for(int i=0; i< playerSetWon; i++){
			playerSetDisplay[i].setImageResource(R.drawable.red_dot);
		}
		for(int i=playerSetWon; i< 3; i++){
			playerSetDisplay[i].setImageResource(R.drawable.grey_dot);
		}
		for(int i=0; i< opponentSetWon; i++){
			opponentSetDisplay[i].setImageResource(R.drawable.red_dot);
		}
		for(int i=opponentSetWon; i< 3; i++){
			opponentSetDisplay[i].setImageResource(R.drawable.grey_dot);
		}
	}
	
	private void pickCardValueCancel() {
		cvpWindow.setVisibility(View.GONE);
		turnControlsBottom.setVisibility(View.VISIBLE);
	}
	
	private void pickCardValue(Card card, ImageView sideCard){
		turnControlsBottom.setVisibility(View.INVISIBLE);
		cvpCard = card;
		matchView.findViewById(R.id.ButtonUseCardValue).setEnabled(false);
		int i=0;
		// Shows one picker image per playable form of the card, drawn from baseCards by id, and
		// hides the remaining slots of the four.
		for(i=0;i<cvpCard.getPlayedAs().length; i++){
			cvpImages[i].setImageDrawable(baseCards.get(cvpCard.getPlayedAs()[i]) .getCardDrawable());
			cvpImages[i].setVisibility(View.VISIBLE);
			cvpImages[i].setBackgroundDrawable(null);
		}
		for(i=cvpCard.getPlayedAs().length ;i< cvpImages.length;i++){
			cvpImages[i].setVisibility(View.GONE);
		}
		cvpWindow.setVisibility(View.VISIBLE);
	}
	
	private void init(){
		// Asks the server to set up this player's match; the reply arrives later through
		// onInitMatch.
		setCounter++;
    	wrapperActivity.getRdsControlThread().serverInitMyMatch(playerIndex);
		initialized = true;
	}
	
	/**
	 * Clears scores, stand flags, dealt cards and all slot images so the next set starts from an
	 * empty board.
	 */
	private void newSet(){
		playerScore = 0;
		opponentScore = 0;
		playerScoreDisplay.setText(String.valueOf(playerScore));
		opponentScoreDisplay.setText(String.valueOf(opponentScore));
		playerStand = false;
		opponentStand = false;
		playerCards.clear();
		opponentCards.clear();
		for(int i=0;i<Game.MAX_CARDS;i++){
			playerSlots[i].setImageDrawable(null);
			playerSlots[i].setTag(null);
			opponentSlots[i].setImageDrawable(null);
			opponentSlots[i].setTag(null);
		}
		nextSetSoon.setVisibility(View.GONE);
		nextSetSoonText.setVisibility(View.GONE);
	}
	
	private void endOfTurn(){
		// The local view switches to the opponent's turn before the server is told, so the
		// player's controls are hidden at once; the turnSequence sent is the field, the number of
		// the turn being ended.
		setMyTurn(false, 0, null, playerStand);
		wrapperActivity.getRdsControlThread().serverEndOfTurn(playerIndex, playerStand, turnSequence);
	}
	
	private void putCard(Card card){
		((ImageView)card.getTag()).setImageDrawable(null);
		((ImageView)card.getTag()).setTag(null);
		wrapperActivity.getRdsControlThread().serverPutCard(playerIndex, CardFactory.cardToServerCard(card));
	}
	
	/**
	 * Shared by every turn change: it sets the highlight and name colours, draws any newly dealt
	 * card for whichever side receives it, and then starts or stops the local turn controls.
	 */
	private void setMyTurn(boolean yourTurn, int turnSequence, String cardId, boolean forceStand){

		App.debugPrint("setMyTurn " + yourTurn + " " + turnSequence + " " + forceStand );
		
		myTurn = yourTurn;
		
		// A standing player's name is drawn grey (0xffaaaaaa), otherwise white.
		if(playerStand){
			playerNameDisplay.setTextColor(0xffaaaaaa);
		}else{
			playerNameDisplay.setTextColor(0xffffffff);
		}
		
		if(opponentStand){
			opponentNameDisplay.setTextColor(0xffaaaaaa);
		}else{
			opponentNameDisplay.setTextColor(0xffffffff);
		}

		if(myTurn){
			panels[0].setImageResource(R.drawable.match_display_bg_left_a);
			panels[1].setImageResource(R.drawable.match_display_bg_right_i);
		}else{
			panels[0].setImageResource(R.drawable.match_display_bg_left_i);
			panels[1].setImageResource(R.drawable.match_display_bg_right_a);
		}

		// A null cardId means no card was dealt with this update, as when endOfTurn calls this
		// method.
		if(cardId!=null){
			Card tmpCard = baseCards.get(cardId);
			if(myTurn){
				// player got card
				if(!tmpCard.isPlayerCard()){
					wrapperActivity.vibrate();
				}
				playerCards.add(tmpCard);
				// The slot shows the card in its selected form, looked up by the id in getPlayedAs
				// at getSelectedValue; the slot index is the card count minus one, so at most
				// MAX_CARDS cards fit.
				playerSlots[playerCards.size()-1].setImageDrawable(baseCards.get(tmpCard.getPlayedAs()[tmpCard.getSelectedValue()]).getCardDrawable());
				wrapperActivity.playSound(GlobalActivity.SOUND_DEAL);

				//toggle flips
				if(tmpCard.getToggleValues().length>0){
					// Checks every earlier card but not the new one: if the absolute value of its
					// selected form equals any of the new card's toggle values, it is replaced by
					// the base card with the opposite id and redrawn. For example, a toggle value
					// of 2 swaps both an earlier +2 and an earlier -2.
					for(int i=0;i<playerCards.size()-1;i++){
						for(int j=0; j<tmpCard.getToggleValues().length; j++){
							if(Math.abs(playerCards.get(i).getValues()[playerCards.get(i).getSelectedValue()])==tmpCard.getToggleValues()[j]){
								playerCards.set(i, baseCards.get(CardFactory.getOpposite(playerCards.get(i).getId())) );
								playerSlots[i].setImageDrawable(playerCards.get(i).getCardDrawable());
							}
						}
					}
				}
				
			}else{
				//opponent got card
				opponentCards.add(tmpCard);
				opponentSlots[opponentCards.size()-1].setImageDrawable(baseCards.get(tmpCard.getPlayedAs()[tmpCard.getSelectedValue()]).getCardDrawable());
				wrapperActivity.playSound(GlobalActivity.SOUND_DEAL);
				
				//opponent used sidecard
				if(tmpCard.isPlayerCard()){
					opponentSide[opponentUsedCards].setImageDrawable(null);
					opponentUsedCards++;
				}
				
				//toggle flips
				if(tmpCard.getToggleValues().length>0){
					for(int i=0;i<opponentCards.size()-1;i++){
						for(int j=0; j<tmpCard.getToggleValues().length; j++){
							if(Math.abs(opponentCards.get(i).getValues()[opponentCards.get(i).getSelectedValue()])==tmpCard.getToggleValues()[j]){
								opponentCards.set(i, baseCards.get(CardFactory.getOpposite(opponentCards.get(i).getId())) );
								opponentSlots[i].setImageDrawable(opponentCards.get(i).getCardDrawable());
							}
						}
					}
				}
			}
		}
		
		if(myTurn){
			if(this.turnSequence != turnSequence){//handle each turn sequence only once
				// force stand for player when requested
				if(forceStand){
					playerStand = true;
					this.turnSequence = turnSequence;
					endOfTurn();
				}else{
					canUseSide = true;
					this.turnSequence = turnSequence;
					//adjust buttons and start the turn countdown
					turnControlsBottom.setVisibility(View.VISIBLE);
					wrapperActivity.playSound(GlobalActivity.SOUND_MYTURN);
					// 30 is the number of one-second ticks countDownRunnable counts down before
					// the controls are hidden.
					turnProgress.setProgress(30);
					turnProgress.setVisibility(View.VISIBLE);
					countdownHandler.postDelayed(countDownRunnable, 1000);
				}
			}
		}else{
			// Leaving the local turn also closes the value picker and stops the countdown, so
			// neither can act during the opponent's turn.
			turnControlsBottom.setVisibility(View.INVISIBLE);
			turnProgress.setVisibility(View.GONE);
			cvpWindow.setVisibility(View.GONE);
			countdownHandler.removeCallbacks(countDownRunnable);
		}
	}
	
	@Override
	public void onPutCardFinished(boolean isStand) {
		App.debugPrint("onRMIPutCardFinished " + isStand);
		// When the server reports that the played card makes the player stand, the turn is ended
		// with a stand.
		if(isStand){
			playerStand = true;
			endOfTurn();
			countdownHandler.removeCallbacks(countDownRunnable);
		}
	}
	
	@Override
	public void onSetMyTurn(int startingSide, int setTurn, String cardId, int[] scores, boolean forceStand, boolean opponentStands) {
		// The scores come indexed by seat; e.g. with playerIndex 1 the local score is scores[1]
		// and the opponent's is scores[0].
		playerScore = scores[playerIndex];
		playerScoreDisplay.setText(String.valueOf(playerScore));
		opponentScore = scores[1-playerIndex];
		opponentScoreDisplay.setText(String.valueOf(opponentScore));
		opponentStand = opponentStands;

		setMyTurn(startingSide == playerIndex, setTurn, cardId, forceStand);
	}
	
	@Override
    public void onStartSet(int startingPlayer, int turn, String turnCard, int[] scores) {
    	try{
    		// dismissDialog throws when the dialog was never shown, which the catch ignores.
    		wrapperActivity.dismissDialog(GlobalActivity.DIALOG_ENDOFSET);
    	}catch(Exception e){
    		// dialog was not shown, do nothing
    	}
    	// The board is cleared before the first turn of the set is applied, so the turn's card
    	// lands in the first slot.
    	newSet();
		onSetMyTurn(startingPlayer, turn, turnCard, scores, false, false);
    }
	
	@Override
	public void onEndSet(int winner, boolean tie, int roundswon[]) {
		wrapperActivity.vibrate();
		playerSetWon = roundswon[playerIndex];
		opponentSetWon = roundswon[1-playerIndex];
		updateSetsWon();
		panels[0].setImageResource(R.drawable.match_display_bg_left_i);
		panels[1].setImageResource(R.drawable.match_display_bg_right_i);
		turnControlsBottom.setVisibility(View.INVISIBLE);
		cvpWindow.setVisibility(View.GONE);
		turnProgress.setVisibility(View.GONE);
		countdownHandler.removeCallbacks(countDownRunnable);
		
		//display who won, update statistics
		String msgText = "";
		// -2 means the opponent left and -1 a tie; any other winner is a seat index, compared with
		// playerIndex.
		if(winner==-2){
			msgText += "Your opponent has left the match.";
		}else if(winner==-1){
			msgText += "Set is tied with " + playerScore + " - " + opponentScore;
		}else if(winner == playerIndex){
			msgText +=  "You won the set with " + playerScore + " - " + opponentScore;
			if(tie)msgText += " (tie broken)";
			msgText += ".";
		}else{
			msgText +=  "You lost the set with " + playerScore + " - " + opponentScore;
			if(tie)msgText += " (tie broken)";
			msgText += ".";
		}
		
		panels[0].setImageResource(R.drawable.match_display_bg_left_i);
		panels[1].setImageResource(R.drawable.match_display_bg_right_i);
		
		// The first side to reach three sets wins the match.
		if(roundswon[0]==3||roundswon[1]==3){
			//match over
			if(roundswon[playerIndex]==3){
				msgText += "\nYou won the match and " + wager + " credits.";
			}else{
				msgText += "\nYou lost the match and " + wager + " credits.";
			}
			gameover = true;
			msgText += "\n\nPress OK to leave the match.";
			dialogAlert(msgText);

			int gamesPlayed = wrapperActivity.getStatisticGamesPlayed();
			wrapperActivity.setStatisticGamesPlayed(++gamesPlayed);
			wrapperActivity.OFupdatePlayedAchievements(gamesPlayed);
			long duelScore = wrapperActivity.getStatisticScoreDuel();
			// A match adds 5 duel points when won and 2 when lost, plus 5 more for a win where all
			// four side slots still hold their card, that is, no side card was used. For example,
			// a win with no side cards adds 10.
			duelScore += (roundswon[playerIndex]==3 ? 5 : 2);
			if(roundswon[playerIndex]==3 && (playerSide[0].getTag()!=null) && (playerSide[1].getTag()!=null) && (playerSide[2].getTag()!=null) && (playerSide[3].getTag()!=null)){
				duelScore+=5;
			}

			//store the new duel score and report it
			wrapperActivity.setStatisticScoreDuel(duelScore);
			wrapperActivity.OFupdateDuelScore(duelScore);
		}else{
			//new set
			nextSetSoon.setVisibility(View.VISIBLE);
			nextSetSoonText.setText("10");
			nextSetSoonText.setVisibility(View.VISIBLE);
			// Five seconds until the next set, counted down by nextsetRunnable, which also closes
			// the dialog at the end.
			nextSetSoonCounter = 5;
			countdownHandler.post(nextsetRunnable);
			msgText += "\nThe new set starts in " + 5 + " seconds.";
			dialogAlert(msgText);
		}
	}

	@Override
	public void onMatchCancelled() {
		wrapperActivity.showServerMessage("Match cancelled", "Your opponent cancelled the match", true);
	}
}
