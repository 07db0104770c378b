/*
 * Runs a card match against a computer opponent on its own Looper thread, keeping all game state
 * on that thread. The UI posts turn, card, init and new-set requests through the handle* methods,
 * and results go back through the ISoloMatchHandler callbacks. Each set rebuilds two separate draw
 * decks. stateNewTurn drives play: it flips the turn, draws a random card through Shuffle and
 * putCard, and recurses until the player must act or both sides stand. realPutCard applies
 * toggles, recalculates the score and applies automatic stands, while the AI* methods pick the
 * opponent's side cards by simulating scores with preCalculateScore.
 */
package hu.galrovan.pazaak.game;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.ISoloMatchHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class StandaloneMatchControlThread extends Thread {
	
	/**
	 * Receives every remote* callback. All of them are invoked from this thread, not from the UI
	 * thread.
	 */
	private ISoloMatchHandler activity;
	/**
	 * Slots are set to null once played, so the AI scans skip them. The AI reads indexes 0 to
	 * SIDEDECK_LIMIT-1, so the list must have at least that many entries.
	 */
	private ArrayList<Card> opponentSidedeck = new ArrayList<Card>();
	/**
	 * Looked up by card id to build the draw decks, to pick board drawables by played-as id and to
	 * fetch the flipped version of a toggled card.
	 */
	private HashMap<String, Card> baseCards;
	private Random rnd = new Random();	
	
	/**
	 * True while the player acts. At set end it is overwritten with the set winner (true for the
	 * player) or a random value on a tie, and newSet then inverts it.
	 */
	private boolean myTurn;
	/**
	 * One draw pile per side, so the two sides never draw from the same cards. Cards are removed
	 * as they are drawn.
	 */
	private ArrayList<Card> commonDeckPlayer = new ArrayList<Card>();
	private ArrayList<Card> commonDeckOpponent = new ArrayList<Card>();
	
	/**
	 * Board cards in play order. The order matters because a double scores the card placed just
	 * before it.
	 */
	private ArrayList<Card> playerCards = new ArrayList<Card>();
	private ArrayList<Card> opponentCards = new ArrayList<Card>();
	private int playerScore = 0;
	private int opponentScore = 0;	
	/**
	 * Once set, a stand flag stays set until newSet clears it.
	 */
	private boolean playerStand = false; 
	private boolean opponentStand = false;
	private int playerSetWon = 0;
	private int opponentSetWon = 0;
	/**
	 * Number of sets started. It is reported to remoteOnEndMatch when the match ends.
	 */
	private int setCounter = 0;
	
	private int roundCounter = 0;
	/**
	 * Counts side cards across the whole match; only init resets it. remoteUpdateCurrentTurn
	 * compares it with SIDEDECK_LIMIT.
	 */
	private int playerSideCardsUsed = 0;
	private boolean canUseSide = false;
	
	/**
	 * Assigned in run. Every handle* method and quitMatchControlThread dereference it, so they
	 * must only be called after run has started.
	 */
	private Handler outsideHandler;
	/**
	 * Holds the last card put by either side. An equal-score set end checks whether it was a tie
	 * card.
	 */
	private Card lastCardPut;
	
	/**
	 * Only stores references. Play begins when the thread is started and run calls
	 * remoteStartInit.
	 */
	public StandaloneMatchControlThread(ISoloMatchHandler activity, HashMap<String, Card> baseCards, ArrayList<Card> playerSidedeck, ArrayList<Card> opponentSidedeck) {
		this.activity = activity;
		this.baseCards = baseCards;
		this.opponentSidedeck = opponentSidedeck;		
	}

	/**
	 * Resets the match counters, reports zero sets won and picks the first turn at random. Posted
	 * through handleInit so it runs on this thread.
	 */
	private void init() {
		setCounter = 0;
		playerSetWon = 0;
		opponentSetWon = 0;
		playerSideCardsUsed = 0;
		remoteUpdateSetsWon();
		myTurn = rnd.nextBoolean();
	}
	
	private void newSet() {
		// Inverts the value that the previous set end (or init) left behind.
		myTurn = !myTurn;
		roundCounter = 0;
		setCounter++;		
		
		playerScore = 0;
		opponentScore = 0;
		playerStand = false; 
		opponentStand = false;		
		
		// Side cards are allowed again at the start of every set. Whether they are still available
		// then depends on playerSideCardsUsed.
		canUseSide = true;
		
		playerCards.clear();
		opponentCards.clear();
		commonDeckPlayer.clear();
		commonDeckOpponent.clear();
		
		// Four copies of each of the ten entries keyed "01" to "10" give 40 cards per deck. The
		// Card references from baseCards are added without cloning.
		for (int i = 0; i < 4; i++) {
			commonDeckPlayer.add(baseCards.get("01"));
			commonDeckPlayer.add(baseCards.get("02"));
			commonDeckPlayer.add(baseCards.get("03"));
			commonDeckPlayer.add(baseCards.get("04"));
			commonDeckPlayer.add(baseCards.get("05"));
			commonDeckPlayer.add(baseCards.get("06"));
			commonDeckPlayer.add(baseCards.get("07"));
			commonDeckPlayer.add(baseCards.get("08"));
			commonDeckPlayer.add(baseCards.get("09"));
			commonDeckPlayer.add(baseCards.get("10"));
			
			commonDeckOpponent.add(baseCards.get("01"));
			commonDeckOpponent.add(baseCards.get("02"));
			commonDeckOpponent.add(baseCards.get("03"));
			commonDeckOpponent.add(baseCards.get("04"));
			commonDeckOpponent.add(baseCards.get("05"));
			commonDeckOpponent.add(baseCards.get("06"));
			commonDeckOpponent.add(baseCards.get("07"));
			commonDeckOpponent.add(baseCards.get("08"));
			commonDeckOpponent.add(baseCards.get("09"));
			commonDeckOpponent.add(baseCards.get("10"));
		}
	}
	
	@Override
	public void run() {
		// Must come before the Handler is created, because the no-argument Handler binds to the
		// calling thread's looper.
		Looper.prepare();
		
		App.debugPrint("SoloControlThread starting");
		
		// Any message quits the loop. Runnables posted by the handle* methods are executed
		// directly and never reach handleMessage.
		outsideHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				getLooper().quit();
			}
		};
		
		// Requests posted in response are queued and handled once the loop below starts.
		remoteStartInit();
		
        // Blocks, running posted work in order, until quitMatchControlThread makes handleMessage
        // quit the looper.
        Looper.loop();
        
    	App.debugPrint("SoloControlThread stopped");
    	
	}
	
	public void quitMatchControlThread() {
		outsideHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Each handle* method runs its work on this thread in post order. A stand passed in can set
	 * playerStand but never clear it.
	 */
	public void handleNewTurn(final boolean stand) {
		outsideHandler.post(new Runnable() {
			public void run() {
				stateNewTurn(false, stand);
			}
		});
	}
	
	public void handlePutCard(final Card card) {
		outsideHandler.post(new Runnable() {
			public void run() {
				putCard(card);
			}
		});
	}
	
	public void handleInit() {
		outsideHandler.post(new Runnable() {
			public void run() {
				init();
			}
		});
	}
	
	public void handleNewSet() {
		outsideHandler.post(new Runnable() {
			public void run() {
				newSet();
			}
		});
	}
	
	private void remoteOnEndMatch(final int playerSetWon, final int opponentSetWon, final int setCounter, final int sidecardsUsed) {
		activity.remoteOnEndMatch(playerSetWon, opponentSetWon, setCounter, sidecardsUsed);
	}
	
	private void remoteUpdateScores() {
		activity.remoteUpdateScores(playerScore, opponentScore);
	}
	
	private void remoteUpdateSetsWon() {
		activity.remoteUpdateSetsWon(playerSetWon, opponentSetWon);
	}
	
	private void remoteUnlockAchievement(final String achiId) {
		activity.remoteUnlockAchievement(achiId);
	}
	
	private void remoteDialogAlert(final String message) {
		activity.remoteDialogAlert(message);
	}
	
	private void remoteUpdateCurrentTurn() {
		activity.remoteUpdateCurrentTurn(myTurn, playerSideCardsUsed < Game.SIDEDECK_LIMIT, playerStand, opponentStand);
	}
	
	private void remoteUpdatePlayerBoard(final int position, final Drawable cardDrawable) {
		activity.remoteUpdatePlayerBoard(position, cardDrawable);
	}
	
	private void remoteUpdateOpponentBoard(final int position, final Drawable cardDrawable) {
		activity.remoteUpdateOpponentBoard(position, cardDrawable);
	}
	
	private void remoteStartInit() {
		activity.remoteStartInit();
	}
	
	private void remoteClearSideSlot(final ImageView sideSlot) {
        activity.remoteClearSideSlot(sideSlot);
    }
	
	/**
	 * An interrupt is only logged; play continues without the full delay.
	 */
	private void playSleep(long millis) {
		try {
			sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Waits 750 ms so each draw is visible before the card appears.
	 */
	private void Shuffle() {
		playSleep(750);
	    realShuffle();
	}
	
	/**
	 * Removes a random card from the deck of the side whose turn it is, so a card is never drawn
	 * twice in a set.
	 */
	private void realShuffle() {
		if (myTurn) {
			Card tmpCard = commonDeckPlayer.remove(rnd.nextInt(commonDeckPlayer.size()));
	    	roundCounter++;
	    	putCard(tmpCard);
	    } else {
	    	Card tmpCard = commonDeckOpponent.remove(rnd.nextInt(commonDeckOpponent.size()));
	    	roundCounter++;
	    	putCard(tmpCard);		    	
	    }    
	}
	
	private void stateNewTurn() {
		stateNewTurn(false, playerStand);
	}
	
	/**
	 * Recursive turn engine. It returns only when the set has ended or when the player is left to
	 * act. The opponent's whole turn, including AI choices and delays, runs inside this call.
	 */
	private void stateNewTurn(boolean swap, boolean stand) {
		// The stand flag can be set here but not cleared.
		if (!playerStand) playerStand = stand;
		if (swap) myTurn = !myTurn;
		
		//instant BUST
	    if (myTurn) {
	    	// The bust check applies only to the side currently holding the turn; the other side
	    	// is checked when its turn comes.
	    	if (playerScore > Game.SCORE_LIMIT) {
	    		playerStand = true;
	    	}
	    } else {
	    	if (opponentScore > Game.SCORE_LIMIT) {
	    		opponentStand = true;
	    	}	    	
	    }
	    
	    // The order of the checks below matters: a max-cards hand within the limit wins before
	    // busts and plain scores are compared.
	    if (playerStand && opponentStand) {
	    	//ertekelek
	    	String endMsg = "";	    	
	    	
	    	// When both boards are full and within the limit, the side not holding the turn takes
	    	// the set: with myTurn true, the opponent wins.
	    	if (playerCards.size() == Game.MAX_CARDS && opponentCards.size() == Game.MAX_CARDS && playerScore <= Game.SCORE_LIMIT && opponentScore <= Game.SCORE_LIMIT) {
	    		//9 card win
	    		if (myTurn) {
	    			myTurn = false;
	        		opponentSetWon++;
	            	remoteUpdateSetsWon();
	        		endMsg = "You lost the set with " + playerScore + " - " + opponentScore;
	    		} else {
	    			myTurn = true;
	        		playerSetWon++;
	            	remoteUpdateSetsWon();
	            	endMsg = "You won the set with " + playerScore + " - " + opponentScore;
	    			remoteUnlockAchievement("996412");
	    		}
	    	} else if (playerCards.size() == Game.MAX_CARDS && playerScore <= Game.SCORE_LIMIT) {
	    		//9 card rule
	    		myTurn = true;
	    		// Player filled the board within the limit, so the player wins whatever the scores
	    		// are.
	    		playerSetWon++;
	        	remoteUpdateSetsWon();
	        	endMsg = "You won the set with " + playerScore + " - " + opponentScore;
	    		remoteUnlockAchievement("996412");
	    	} else if (opponentCards.size() == Game.MAX_CARDS && opponentScore <= Game.SCORE_LIMIT) {
	    		//9 card rule
	    		myTurn = false;
	    		opponentSetWon++;
	        	remoteUpdateSetsWon();
	        	endMsg = "You lost the set with " + playerScore + " - " + opponentScore;
	    	} else if (playerScore == opponentScore) {
	    		//egyforma
		    	if (lastCardPut.isTie()) {
		    		//utolso lapos tiebreaker
		    		if (myTurn) {
		    			// At equal scores, if the last card put was a tie card, the side holding
		    			// the turn takes the set.
		    			playerSetWon++;
		            	remoteUpdateSetsWon();
		    			myTurn = true;
		            	endMsg = "You won the set with " + playerScore + " - " + opponentScore + " (tie broken)";
		    			remoteUnlockAchievement("996402");
		    		} else {
		        		opponentSetWon++;
		            	remoteUpdateSetsWon();
		    			myTurn = false;
		            	endMsg = "You lost the set with " + playerScore + " - " + opponentScore + " (tie broken)";
		    		}
		    	} else {
		    		//randomize
			    	myTurn = rnd.nextBoolean();
			    	// A plain tie counts for neither side, and the next starting side is random.
			    	endMsg = "Set is tied with " + playerScore + " - " + opponentScore;
		    	}
	    	} else if (opponentScore > Game.SCORE_LIMIT) {
	    		// Both busted is treated as a tie; a lone opponent bust gives the set to the
	    		// player.
	    		if (playerScore > Game.SCORE_LIMIT) {
	    			//both busted
	    			myTurn = rnd.nextBoolean();
	    			endMsg = "Set is tied with " + playerScore + " - " + opponentScore;
	    		} else {
	    			myTurn = true;
		    		playerSetWon++;
		        	remoteUpdateSetsWon();
		        	endMsg = "You won the set with " + playerScore + " - " + opponentScore;
	    		}
	    	} else if (playerScore > Game.SCORE_LIMIT) {
	    		//opponentScore > 20 handled above
	    		myTurn = false;
	    		// Only the player busted, so the opponent wins.
	    		opponentSetWon++;
	        	remoteUpdateSetsWon();
	        	endMsg = "You lost the set with " + playerScore + " - " + opponentScore;
	    	} else if (playerScore > opponentScore) {
	    		//sima gyozelem
	    		myTurn = true;
	    		playerSetWon++;
	        	remoteUpdateSetsWon();
	        	endMsg = "You won the set with " + playerScore + " - " + opponentScore;
	    	} else {
	    		//sima vesztes
	    		myTurn = false;
	    		opponentSetWon++;
	        	remoteUpdateSetsWon();
	        	endMsg = "You lost the set with " + playerScore + " - " + opponentScore; 
	    	}
	    	
	    	
	    	// The match ends at three sets won. The dialog below still shows, with the match
	    	// result appended.
	    	if (playerSetWon == 3 || opponentSetWon == 3) {
	    		if (playerSetWon == 3) endMsg += "\nYou won the match.";
	    		else endMsg += "\nYou lost the match.";
	    		remoteOnEndMatch(playerSetWon, opponentSetWon, setCounter, playerSideCardsUsed);
	    	}
	    	
	    	// This achievement is checked only when the match continues, for a board of exactly
	    	// two cards that both have id "10".
	    	if (playerSetWon != 3 && opponentSetWon != 3) {
	    		if (playerCards.size() == 2) {
	    			if ("10".equals(playerCards.get(0).getId()) && "10".equals(playerCards.get(1).getId())) {
	    				remoteUnlockAchievement("996422");
	    			}
	    		}
	    	}
	    	
	    	// Sent for every set end, including the match-ending one.
	    	remoteDialogAlert(endMsg);
	    } else {
		    //decide new turn
		    myTurn = !myTurn;
		    // The turn is flipped before acting, so a call right after the player's move hands the
		    // play to the opponent.
		    if (myTurn) {
		    	if (!playerStand) {
		    		// If the opponent has busted, the player is made to stand without drawing, and
		    		// the recursion then settles the set.
		    		if (opponentScore > Game.SCORE_LIMIT) {
		    			//opponent busted, force the player to stand
		    			playerStand = true;
		    			stateNewTurn();
		    		} else {
		    			// Draws and places the player's common card. realPutCard adds no stand
		    			// logic for drawn cards, so the checks below do it.
		    			Shuffle();
		    			// Side cards are allowed only while fewer than SIDEDECK_LIMIT have been
		    			// used in the match.
		    			canUseSide = playerSideCardsUsed < Game.SIDEDECK_LIMIT;
		    			if (playerScore == Game.SCORE_LIMIT) {
		    				playerStand = true;
		    				stateNewTurn();
		    			} else if (opponentScore > Game.SCORE_LIMIT) {
		    				//aranyszabaly
		    				playerStand = true;
		    				stateNewTurn();
		    			} else if (playerCards.size() == Game.MAX_CARDS) {
		    				// A full board within the limit also stands the opponent, so the next
		    				// call ends the set at once.
		    				if (playerScore <= Game.SCORE_LIMIT) opponentStand = true;
		    				playerStand = true;
		    				stateNewTurn();
		    			} else {
			    			// The player keeps the turn here. Control returns to the UI, and the
			    			// next step arrives through handleNewTurn or handlePutCard.
			    			if (canUseSide) {
			    				remoteUpdateCurrentTurn();
			    			} else {
			    				remoteUpdateCurrentTurn();
			    			}
		    			}
		    		}
		    	} else {
		    		// The player already stands, so the recursion hands the turn straight back to
		    		// the opponent.
		    		stateNewTurn();
		    	}
		    } else {
		    	// Tells the UI it is the opponent's turn before the draw and side-card delays
		    	// happen.
		    	remoteUpdateCurrentTurn();
		    	
		    	if (!opponentStand) {
		    		if (playerScore > Game.SCORE_LIMIT) {
		    			//player busted, force the opponent to stand
		    			opponentStand = true;
		    			stateNewTurn();
		    		} else {	    		
		    			// The opponent's draw uses its own deck, because myTurn is false here.
		    			Shuffle();
		    			if (opponentScore == Game.SCORE_LIMIT) {
		    				opponentStand = true;
		    				stateNewTurn();
		    			} else if (playerScore > Game.SCORE_LIMIT) {
		    				//aranyszabaly
		    				opponentStand = true;
		    				stateNewTurn();
		    			} else if (opponentCards.size() == Game.MAX_CARDS) {
		    				// Mirrors the player's full-board rule: the player is forced to stand
		    				// so the set ends.
		    				if (opponentScore <= Game.SCORE_LIMIT) playerStand = true;
		    				opponentStand = true;
		    				stateNewTurn();
		    			} else {
		    				//AI
		    				if (opponentScore < 11) {
		    					//próbáljunk meg kettozni
		    					if (AIhaveDoubler()) {
		    						// Below 11, the side-card logic runs only when a double is
		    						// held. Otherwise the opponent just passes and draws again on
		    						// its next turn.
		    						AIplaySideCardOrStand();
		    						stateNewTurn();
		    					} else {
		    						stateNewTurn();
		    					}
		    				} else {
		    					// At 11 or more, the AI always considers a side card or a stand
		    					// before the turn passes.
		    					AIplaySideCardOrStand();
		    					stateNewTurn();
		    				}
		    			}
		    		}	    		
		    	} else {
		    		stateNewTurn();
		    	}
		    }	    
	    }
	}
	
	/**
	 * The player's cards are placed at once. The opponent's side cards are delayed by 1000 to 1999
	 * ms, because nextInt(1000) yields 0 to 999.
	 */
	private void putCard(Card card) {
		if (myTurn) {
			realPutCard(card);
	    } else {
	    	//slow down the opponent's side card plays
	    	if (card.isPlayerCard()) {
	    		playSleep(1000+rnd.nextInt(1000));
	    	}
			realPutCard(card);
	    }
	}
	
	private void realPutCard(Card card) {
	    // Recorded before any effect, for both drawn cards and side cards.
	    lastCardPut = card;
    	
	    
		if (myTurn) {
			// A toggle side card flips each existing board card whose absolute selected value
			// matches one of its toggle values.
			if (card.isPlayerCard() && card.getToggleValues().length > 0) {
				//toggle card: flip every card on the board whose value matches
				for (int i=0;i<playerCards.size();i++) {
					for (int j=0; j<card.getToggleValues().length;j++) {
						// Example: with toggle values {2,4}, board cards 2 and -4 match and 7 does
						// not.
						if (Math.abs(playerCards.get(i).getValues()[playerCards.get(i).getSelectedValue()]) == card.getToggleValues()[j]) {
							//sign switch
							playerCards.set(i, baseCards.get(CardFactory.getOpposite(playerCards.get(i).getPlayedAs()[playerCards.get(i).getSelectedValue()])).clone());
							// The matching card is replaced by a clone of the base card for its
							// opposite played-as id, and its slot is redrawn.
							remoteUpdatePlayerBoard(i, playerCards.get(i).getCardDrawable());
						}
					}
				}
            }
			// Added after the toggle loop, so the toggle card never flips itself.
			playerCards.add(card);
			// The slot image comes from the base card of the chosen played-as id, which reflects
			// the side card's selected sign.
			remoteUpdatePlayerBoard(playerCards.size()-1, baseCards.get(card.getPlayedAs()[card.getSelectedValue()]).getCardDrawable());
			// The score is recomputed from the whole board, so earlier toggles and doubles are
			// included.
			playerScore = calculateScore(playerCards);
			remoteUpdateScores();
			// Only side cards are handled further here. For drawn cards, the calling stateNewTurn
			// branch applies the stand rules.
			if (card.isPlayerCard()) {
				remoteClearSideSlot((ImageView) card.getTag());				
				// Counts toward SIDEDECK_LIMIT for the rest of the match.
				playerSideCardsUsed++;
	    		// Each stand case re-enters stateNewTurn from inside this put, so the turn
	    		// continues without waiting for the UI.
	    		if (playerScore == Game.SCORE_LIMIT) {
	    			playerStand = true;
	    			stateNewTurn();
	    		} else if (playerScore > Game.SCORE_LIMIT) {
	    			//aranyszabaly
	    			playerStand = true;
	    			stateNewTurn();	
	    		} else if (opponentScore > Game.SCORE_LIMIT) {
	    			//aranyszabaly
	    			playerStand = true;
	    			stateNewTurn();	    		
	    		} else if (playerCards.size() == Game.MAX_CARDS) {
	    			if (playerScore <= Game.SCORE_LIMIT) opponentStand = true;
	    			playerStand = true;
	    			stateNewTurn();
	    		} else {
	    			// No stand was triggered, so the UI lets the player keep acting this turn.
	    			activity.remoteStillMyTurn();
	    		}	
			}
		} else {
			//opponent put card
	    	if (card.isPlayerCard() && card.getToggleValues().length > 0) {
				//toggle card: flip every card on the board whose value matches
				for (int i=0;i<opponentCards.size();i++) {
					for (int j=0; j<card.getToggleValues().length;j++) {
						if (Math.abs(opponentCards.get(i).getValues()[opponentCards.get(i).getSelectedValue()]) == card.getToggleValues()[j]) {
            				//sign switch
            				opponentCards.set(i, baseCards.get(CardFactory.getOpposite(opponentCards.get(i).getPlayedAs()[opponentCards.get(i).getSelectedValue()])).clone());
            				remoteUpdateOpponentBoard(i, opponentCards.get(i).getCardDrawable());
						}
					}
				}
            }
            opponentCards.add(card);
            remoteUpdateOpponentBoard(opponentCards.size()-1, baseCards.get(card.getPlayedAs()[card.getSelectedValue()]).getCardDrawable());
            opponentScore = calculateScore(opponentCards);
            remoteUpdateScores();
            if (card.isPlayerCard()) {
            	remoteClearSideSlot((ImageView) card.getTag());
    			// Nulling the slot keeps AIfindBestCard and the other scans from offering it
    			// again. indexOf finds the first entry equal to the card.
    			opponentSidedeck.set(opponentSidedeck.indexOf(card), null);
	    		// These opponent checks only set flags. The AI's caller in stateNewTurn then calls
	    		// stateNewTurn.
	    		if (opponentScore == Game.SCORE_LIMIT) {	    			
	    			opponentStand = true;
	    		} else if (opponentScore > Game.SCORE_LIMIT) {
	    			//oldallap bust
	    			opponentStand = true;
	    		} else if (opponentScore > Game.SCORE_LIMIT) {
	    			opponentStand = true;
	    		} else if (opponentCards.size() == Game.MAX_CARDS) {
	    			if (opponentScore <= Game.SCORE_LIMIT) playerStand = true;
	    			opponentStand = true;
	    		}
            }
		}
	}
	
	/**
	 * Sums each card's selected value. A double, marked by a first value of 0 with no toggle
	 * values, adds the previous card's selected value again. Example: 3, 5 and a double give 3 + 5
	 * + 5 = 13.
	 */
	private int calculateScore(ArrayList<Card> cards) {
		int ret = 0;
		for (int i=0;i<cards.size();i++) {
			// A double must not be the first card, because its value is read from index i-1.
			if (cards.get(i).getValues()[0] == 0 && cards.get(i).getToggleValues().length == 0) {
				//double
				ret += cards.get(i-1).getValues()[cards.get(i-1).getSelectedValue()];
			} else {
				ret += cards.get(i).getValues()[cards.get(i).getSelectedValue()];
			}
		}						
		return ret;
	}
	
	/**
	 * Predicts the score if newCard were played, without changing the board or the card.
	 */
	private int preCalculateScore(ArrayList<Card> cards, Card newCard) {
		int ret;
		// A first value of 0 marks a double or a toggle card; toggle cards also have toggle
		// values.
		if (newCard.getValues()[0] == 0) {
			//double or toggle
			if (newCard.getToggleValues().length > 0) {
				//toggle
				ret = 0;
				// Example: toggle values {2,4} on a board of 2, 7 and -4 give -2 + 7 + 4 = 9.
				for (int i=0;i<cards.size();i++) {
					boolean togglerFound = false;
					for (int j=0; j<newCard.getToggleValues().length;j++) {
						if (Math.abs(cards.get(i).getValues()[cards.get(i).getSelectedValue()]) == newCard.getToggleValues()[j]) {
							//has match for toggler
							togglerFound = true;
						}						
					}
					if (togglerFound) {
						for (int j=0; j<newCard.getToggleValues().length;j++) {
							//szinvalto
							if (Math.abs(cards.get(i).getValues()[cards.get(i).getSelectedValue()]) == newCard.getToggleValues()[j]) {
								ret += cards.get(i).getValues()[cards.get(i).getSelectedValue()]*-1;
							}
						}	
					} else {
						ret += cards.get(i).getValues()[cards.get(i).getSelectedValue()];
					}
				}							
			} else {
				//double
				ret = calculateScore(cards);
				// A double repeats the last board card. Example: a board of 3 and 5 gives 8 + 5 =
				// 13.
				ret += cards.get(cards.size()-1).getValues()[cards.get(cards.size()-1).getSelectedValue()];
			}
		} else {
			//not double or toggle
			ret = calculateScore(cards);
			// Uses newCard's currently selected value, which AIfindBestCard may have set earlier.
			ret += newCard.getValues()[newCard.getSelectedValue()];
		}		
		return ret;
	}
	
	/**
	 * Searches the opponent's remaining side cards for a play whose resulting score lies in [min,
	 * max]. The highest score wins, and on equal scores the later card replaces the earlier one.
	 * Returns null if nothing fits.
	 */
	private Card AIfindBestCard(int min, int max, boolean tie) {
		int foundScore = Integer.MIN_VALUE; // below any min: with nothing found, the tie cards are searched
		// A new candidate must also have a type no greater than the current pick's type. The
		// comparison starts from CARDTYPE_DUMMY.
		int foundType = CardFactory.CARDTYPE_DUMMY;		
		Card foundCard = null;
		for (int i=0;i<Game.SIDEDECK_LIMIT;i++) {
			Card tmpCard = opponentSidedeck.get(i);
			// The first pass considers only non-tie cards.
			if (tmpCard != null && !tmpCard.isTie()) {				
				if (tmpCard.getValues()[0] == 0) {
					//double or toggle
					int tmpScore = preCalculateScore(opponentCards, tmpCard);
					// A double or toggle that leaves the score unchanged is skipped, unless the
					// board already holds eight cards.
					if ((tmpScore != opponentScore || opponentCards.size() == 8) && tmpScore >= min && tmpScore <= max && tmpScore >= foundScore && foundType >= tmpCard.getType()) {
						//found
						foundCard = tmpCard;
						foundScore = tmpScore;
						foundType = tmpCard.getType();
					}
				} else {
					for (int j=0;j<tmpCard.getValues().length;j++) {
						// Each value option of a normal card is tried. setSelectedValue stores the
						// winning option on the sidedeck card itself, so a later putCard plays
						// that option.
						int tmpScore = opponentScore + tmpCard.getValues()[j];
						if (tmpScore >= min && tmpScore <= max && tmpScore >= foundScore && foundType >= tmpCard.getType()) {
							//found
							foundCard = tmpCard;
							foundCard.setSelectedValue(j);
							foundScore = tmpScore;
							foundType = tmpCard.getType();
						}
					}
				}				
			}
		}
		// Tie cards are searched only when nothing was found (foundScore still Integer.MIN_VALUE)
		// or the best score equals min. Because of the >= test, a tie card reaching the same score
		// replaces the earlier pick.
		if (foundScore <= min) {
			//finding tie
			for (int i=0;i<Game.SIDEDECK_LIMIT;i++) {
				Card tmpCard = opponentSidedeck.get(i);
				if (tmpCard != null && tmpCard.isTie()) {
					if (tmpCard.getValues()[0] == 0) {
						//double or tiebreaker
						int tmpScore = preCalculateScore(opponentCards, tmpCard);
						if ((tmpScore != opponentScore || opponentCards.size() == 8) && tmpScore >= min && tmpScore <= max && tmpScore >= foundScore && foundType >= tmpCard.getType()) {
							//found
							foundCard = tmpCard;
							foundScore = tmpScore;
							foundType = tmpCard.getType();
						}
					} else {
						//not double or tiebreaker (normal)
						for (int j=0;j<tmpCard.getValues().length;j++) {						
							int tmpScore = opponentScore + tmpCard.getValues()[j];
							if (tmpScore >= min && tmpScore <= max && tmpScore >= foundScore && foundType >= tmpCard.getType()) {
								//found
								foundCard = tmpCard;
								foundCard.setSelectedValue(j);
								foundScore = tmpScore;
								foundType = tmpCard.getType();
							}
						}
					}
				}
			}
		} 
		return foundCard;
	}
	
	/**
	 * True if any remaining side card has any value option in [min, max]. The AI calls it with -6
	 * to -3 to check that it holds a negative card.
	 */
	private boolean AIhaveSideCard(int min, int max) {
		boolean ret = false;
		for (int i=0;i<Game.SIDEDECK_LIMIT;i++) {
			Card tmpCard = opponentSidedeck.get(i);
			if (tmpCard != null) {
				for (int j=0;j<tmpCard.getValues().length;j++) {
					if (tmpCard.getValues()[j] >= min && tmpCard.getValues()[j] <= max) {
						ret = true;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * True if a double, with first value 0 and no toggle values, is still in the side deck.
	 */
	private boolean AIhaveDoubler() {
		boolean ret = false;
		for (int i=0;i<Game.SIDEDECK_LIMIT;i++) {
			Card tmpCard = opponentSidedeck.get(i);
			if (tmpCard != null) {
				if (tmpCard.getValues()[0] == 0 && tmpCard.getToggleValues().length == 0) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Applies the AI decision only by setting opponentStand and calling putCard. stateNewTurn is
	 * called by the caller afterwards.
	 */
	private void AIplaySideCardOrStand() {
		int winCards = 0;
		int bustCards = 0;
		int goodCards = 0;
		// Each remaining draw card is classified by its first value against the current opponent
		// score.
		int remainingCards = commonDeckOpponent.size();
		for (int i=0; i<remainingCards; i++) {
			Card tmpCard = commonDeckOpponent.get(i);			
			if ((opponentScore+tmpCard.getValues()[0]) == Game.SCORE_LIMIT) {
				winCards++;				
			} else if ((opponentScore+tmpCard.getValues()[0]) > Game.SCORE_LIMIT) {
				bustCards++;
			} else {
				goodCards++;
			}
		};
		// Percentages of the remaining deck. Example: with 20 cards left and 5 that would bust,
		// bustChance is 25.0.
		float winChance = ((float)winCards*100/remainingCards);
		float bustChance = ((float)bustCards*100/remainingCards);
		float goodChance = ((float)goodCards*100/remainingCards);
		
		// When the opponent is over the limit, a side card is its only way to avoid losing the
		// set.
		if (opponentScore > Game.SCORE_LIMIT) {
			//opponent busted, try to save it with a side card
			if (playerStand) {
				if (playerScore > Game.SCORE_LIMIT) {
					// The player has busted too, so any card that brings the score back within the
					// limit is played, and the opponent stands either way.
					Card tmpCard = AIfindBestCard(-9999, Game.SCORE_LIMIT, !playerStand);
					if (tmpCard == null) {
						opponentStand = true;
					} else {
						opponentStand = true;
						putCard(tmpCard);
		            }
				} else {
					// First tries to match or beat the standing player's score within the limit.
					Card tmpCard = AIfindBestCard(playerScore, Game.SCORE_LIMIT, playerStand);
					if (tmpCard != null) {

						int tmpScore = preCalculateScore(opponentCards, tmpCard);
						
						// Beating the player, holding a tie card, or facing a player above 17 is
						// enough to play the card and stand.
						if (tmpScore > playerScore) {
							opponentStand = true;
							putCard(tmpCard);
						} else if (tmpCard.isTie()) {
							opponentStand = true;
							putCard(tmpCard);
						} else if (playerScore > 17) {
							opponentStand = true;
							putCard(tmpCard);
						} else {
							// Otherwise it settles for any rescue. If that lands above 15, it
							// plays only when it still holds a -6 to -3 card; without one it
							// stands.
							tmpCard = AIfindBestCard(-9999, Game.SCORE_LIMIT, !playerStand);
							if (tmpCard != null) {						
								int tmpScore2 = preCalculateScore(opponentCards, tmpCard);
								if (tmpScore2 > 15) {
									//only go on if a negative side card can still save a bust
									if (AIhaveSideCard(-6, -3)) {
										putCard(tmpCard);
									} else {
										opponentStand = true;
									}
								} else {
									putCard(tmpCard);
								}
							} else {
								opponentStand = true;
							}
						}
					} else {
						tmpCard = AIfindBestCard(-9999, Game.SCORE_LIMIT, !playerStand);
						if (tmpCard != null) {
								int tmpScore2 = preCalculateScore(opponentCards, tmpCard);
								if (tmpScore2 > 15) {
									//only go on if a negative side card can still save a bust
									if (AIhaveSideCard(-6, -3)) {
										putCard(tmpCard);
									} else {
										opponentStand = true;
									}
								} else {
									putCard(tmpCard);
								}
						} else {
							opponentStand = true;
						}
					}
				}
			} else {
				// The player is still playing: any rescue is played, and the opponent stands only
				// if the result is above 17 and not below the player's score.
				Card tmpCard = AIfindBestCard(-9999, Game.SCORE_LIMIT, !playerStand);
				if (tmpCard != null) {
						int tmpScore = preCalculateScore(opponentCards, tmpCard);
						if (tmpScore > 17 && tmpScore >= playerScore) {
							opponentStand = true;
						}
						putCard(tmpCard);
					} else {
						opponentStand = true;
					}
			}
			
		} else {
			// Not busted and the player is standing: a player bust or an opponent lead means an
			// immediate stand.
			if (playerStand) {
				if (playerScore > Game.SCORE_LIMIT) {
					opponentStand = true;
				} else if (opponentScore > playerScore) {
					opponentStand = true;
				} else if (opponentScore == playerScore) {
					// At equal scores the opponent stands in both cases, after playing a card that
					// reaches at least the player's score if one exists.
					Card tmpCard = AIfindBestCard(playerScore, Game.SCORE_LIMIT, !playerStand);
					if (tmpCard != null) {
						opponentStand = true;
						putCard(tmpCard);
					} else {
						opponentStand = true;
					}
					
					
				} else if (!(goodChance+winChance > bustChance) && !AIhaveSideCard(-6, -3)) {
					//bad odds and no negative side card: stand only on a good side card
					Card tmpCard = AIfindBestCard(playerScore, Game.SCORE_LIMIT, !playerStand);
					// With poor draw odds and no negative card, a side card that reaches the
					// player's score and lands above 17 is played with a stand. Otherwise nothing
					// happens and the opponent draws again next turn.
					if (tmpCard != null && preCalculateScore(opponentCards, tmpCard) > 17) {
						opponentStand = true;
						putCard(tmpCard);									
					}
				}
			} else {
				// While the player is still playing, side cards are considered only above 15, and
				// only one that reaches exactly SCORE_LIMIT.
				if (opponentScore > 15) {
					Card tmpCard = AIfindBestCard(Game.SCORE_LIMIT, Game.SCORE_LIMIT, !playerStand);
					if (tmpCard != null) {
						putCard(tmpCard);
					} else if (opponentScore > 17 && !AIhaveSideCard(-6, -3)) {
						opponentStand = true;
					}
				}
			}
		}
	}
}
