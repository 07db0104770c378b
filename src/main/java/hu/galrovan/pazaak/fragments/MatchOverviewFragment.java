/*
 * Shows the online duel setup screen: the saved online sidedeck as card images, the wager amount
 * or range, the credit total, and buttons to change the sidedeck or wager, go back, or queue for a
 * match. onCreateView builds the view once and keeps it. onStart and onReceivedCredits both call
 * updateSidedeckAndWager, which reads the picked cards and wager indices through App and the
 * credit count from the hosting GlobalActivity, then decides which buttons are enabled. Play calls
 * queueMeUp, which shows a progress dialog and sends the wager amounts and sidedeck through the
 * activity's control thread.
 */
package hu.galrovan.pazaak.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.game.Card;
import hu.galrovan.pazaak.game.Game;
import hu.galrovan.pazaak.util.DialogFixer;

import java.util.HashMap;

public class MatchOverviewFragment extends Fragment implements IRDSCreditsReceiverFragment {
	
	private GlobalActivity wrapperActivity;
	private App mApp;
	
	/**
	 * Credit amounts from the wager_steps resource; the stored min and max wagers are indices into
	 * this array, not amounts.
	 */
	private int[] wagerSteps;
	private HashMap<String, Card> baseCards;
	private String strCredits, strTotal;
	private TextView wagerInfo, creditsTotal;
	/**
	 * Inflated once and reused on later onCreateView calls, so the widget fields filled in
	 * alongside it stay valid.
	 */
	private View overviewView = null;
	
	// The framework makes a fragment anew with this when it restores the activity.
	public MatchOverviewFragment() {
		this(null);
	}

	public MatchOverviewFragment(App mApp) {
		this.mApp = mApp;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	// Refreshed on every call, since the fragment can be attached to a new activity while the
    	// cached view is reused.
    	wrapperActivity = ((GlobalActivity)getActivity());
    	
        // The first call inflates and wires the view. Later calls detach the cached view from its
        // old parent, because Android will not add a view that still has a parent to the new
        // container.
        if(overviewView == null) {
	        overviewView = inflater.inflate(R.layout.matchoverview, container, false);
	        
	        DialogFixer.fixActivityViewTree((ViewGroup)overviewView, App.customFont0, 0);
	        
			this.wagerSteps = getResources().getIntArray(R.array.wager_steps);
			this.baseCards = wrapperActivity.getBaseCards();
			
			this.wagerInfo = (TextView)overviewView.findViewById(R.id.textViewMatchOverviewWagerInfo);
			this.creditsTotal = (TextView)overviewView.findViewById(R.id.textViewMatchOverviewCredits);
			
			this.strCredits = getText(R.string.label_credits2).toString();
			this.strTotal = getText(R.string.label_total).toString();
	    	
	    	// "Change Sidedeck" button on click
	    	Button tmpBtn = (Button) overviewView.findViewById(R.id.buttonMatchOverviewChangeSidedeck);
	    	tmpBtn.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		wrapperActivity.actionPickSidedeckDuel();
            	}
            });
	    	// Both change buttons and Play start disabled; onStart enables them once a credit
	    	// count is known.
	    	tmpBtn.setEnabled(false);
	    	
	    	tmpBtn = (Button) overviewView.findViewById(R.id.buttonMatchOverviewChangeWager);
	    	tmpBtn.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		wrapperActivity.actionPickWagerDuel();
            	}
            });
	    	tmpBtn.setEnabled(false);
	    	
	    	// "Cancel" button on click
	    	Button tmpButton = (Button) overviewView.findViewById(R.id.ButtonMatchOverviewCancel);
			tmpButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					wrapperActivity.actionMainScreen();
				}
			});
	    	
	        // "Play" button on click
	        tmpButton = (Button) overviewView.findViewById(R.id.ButtonMatchOverviewPlay);
	        tmpButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					queueMeUp();
				}
			});
	        tmpButton.setEnabled(false);
	        
        } else {
            ((ViewGroup)overviewView.getParent()).removeView(overviewView);
        }
        
		return overviewView;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // A negative credit count disables all three buttons and shows the not-available label in
        // place of a wager range.
        if(wrapperActivity.getCredits() > -1) {
        	overviewView.findViewById(R.id.ButtonMatchOverviewPlay).setEnabled(true);
	        overviewView.findViewById(R.id.buttonMatchOverviewChangeSidedeck).setEnabled(true);
	        overviewView.findViewById(R.id.buttonMatchOverviewChangeWager).setEnabled(true);
	        
	        updateSidedeckAndWager();
        } else {
        	overviewView.findViewById(R.id.ButtonMatchOverviewPlay).setEnabled(false);
	        overviewView.findViewById(R.id.buttonMatchOverviewChangeSidedeck).setEnabled(false);
	        overviewView.findViewById(R.id.buttonMatchOverviewChangeWager).setEnabled(false);
	        
	        wagerInfo.setText(R.string.label_not_available_offline);
        }
    }
    
    private void updateSidedeckAndWager() {
    	

		// Null means no online sidedeck has been saved; Play is then disabled.
		String[] lastPicked = App.loadPickedCards(getActivity(), "sidedeckOnline");

		if (lastPicked != null) {
			LinearLayout cardContainer = (LinearLayout)overviewView.findViewById(R.id.linearLayoutMatchOverviewSidedeck);
			
			// 10 default card backs
	    	for (int i=0; i<Game.SIDEDECK_SIZE; ++i) {
	    		((ImageView)cardContainer.getChildAt(i)).setImageResource(R.drawable.card_back);
	    	}

			// custom sidedeck
			for (int i=0; i<lastPicked.length && i<Game.SIDEDECK_SIZE; ++i) {
				((ImageView)cardContainer.getChildAt(i)).setImageDrawable(baseCards.get(lastPicked[i]).getCardDrawable());
			}
			// Play is allowed only for a full sidedeck. A shorter list fills the first slots and
			// leaves the rest as card backs, so 7 saved names with a size of 10 show 7 cards and 3
			// backs.
			overviewView.findViewById(R.id.ButtonMatchOverviewPlay).setEnabled(lastPicked.length == Game.SIDEDECK_SIZE);
		} else {
			overviewView.findViewById(R.id.ButtonMatchOverviewPlay).setEnabled(false);
		}
    	
        int credits = wrapperActivity.getCredits();
        if(credits == -1) {
        	wagerInfo.setText("");
        	creditsTotal.setText("");
        } else {
	        overviewView.findViewById(R.id.buttonMatchOverviewChangeSidedeck).setEnabled(true);
	        int minW = App.getMinWager(getActivity());
	        int maxW = App.getMaxWager(getActivity());
	        // Stored wager indices are clamped into 0..wagerSteps.length-1 before indexing. With 5
	        // steps, a stored max of 7 becomes 4 and a stored -1 becomes 0.
	        if(minW < 0) minW = 0;
	        if(maxW < 0) maxW = 0;
	        
	        if(minW >= wagerSteps.length) minW = wagerSteps.length - 1;
	        if(maxW >= wagerSteps.length) maxW = wagerSteps.length - 1;
	        
	        // If the largest wager costs more than the player holds, the range collapses to the
	        // minimum and that choice is saved, so queueMeUp later reads the reduced maximum.
	        if(wagerSteps[maxW] > credits) {
	        	maxW = minW;
	        	App.setMaxWager(getActivity(), maxW);
	        }
	        
	        // Under 25 credits the wager button stays disabled and the insufficient-credits label
	        // replaces the range.
	        if(credits < 25) {
	        	wagerInfo.setText(R.string.label_insufficient_credits);
	        } else {
		        overviewView.findViewById(R.id.buttonMatchOverviewChangeWager).setEnabled(true);
		        if(minW == maxW)
		        	wagerInfo.setText(wagerSteps[minW]+" "+strCredits);
		        else
		        	wagerInfo.setText(wagerSteps[minW]+" - "+wagerSteps[maxW]+" "+strCredits);
	        }
	        
	        creditsTotal.setText(" ("+String.valueOf(credits)+" "+strTotal+")");
        }
        
        // Play ends enabled only if the sidedeck check allowed it and there are at least 25
        // credits, which also turns it off when the count is -1.
        overviewView.findViewById(R.id.ButtonMatchOverviewPlay).setEnabled(overviewView.findViewById(R.id.ButtonMatchOverviewPlay).isEnabled() && credits >= 25);
    }
    
    private void queueMeUp() {
    	wrapperActivity.setProgressDialogMessage("posting match request");
		wrapperActivity.showDialog(GlobalActivity.DIALOG_PROGRESS);
    	wrapperActivity.actionQueueDuel();
    	
    	// Repeats the index clamping but not the credit check, so the amounts sent are the saved
    	// ones, as last reduced by updateSidedeckAndWager.
    	int minW = App.getMinWager(getActivity());
        int maxW = App.getMaxWager(getActivity());
        if(minW < 0) minW = 0;
        if(maxW < 0) maxW = 0;
        if(minW >= wagerSteps.length) minW = wagerSteps.length - 1;
        if(maxW >= wagerSteps.length) maxW = wagerSteps.length - 1;
        
        String[] lastPicked = App.loadPickedCards(getActivity(), "sidedeckOnline");
        // The sidedeck card names are joined with App.implode before they are sent.
        wrapperActivity.getRdsControlThread().serverFindMatch(wagerSteps[minW], wagerSteps[maxW], App.implode(lastPicked));
    }

	@Override
	public void onReceivedCredits(int newAmount) {
		// Ignores newAmount and re-reads the count from the activity, then redraws the sidedeck,
		// wager text and button states.
		updateSidedeckAndWager();
	}
}
