/*
 * Shows the waiting screen while the player is queued for an online duel, with the chosen wager
 * amount or range and buttons to practice, change the wager or cancel. The cancelOnPause flag
 * links these actions to onStop. Changing the wager, cancelling and the back key set the flag, so
 * that when the fragment stops the activity is marked not queued and the control thread is told to
 * leave the queue. Practice clears the flag, so the queue is kept while a solo game is set up.
 */
package hu.galrovan.pazaak.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.util.DialogFixer;

public class QueueDuelFragment extends Fragment implements IRDSQueueReceiverFragment {
	
	private GlobalActivity wrapperActivity;
	private App mApp;
	
	private int[] wagerSteps;
	private TextView wagerCredits;
	private String strCredits;
	private int maxWager, minWager;
	private View queueView = null;
	
	/**
	 * Starts false, so a stop that comes before any button or back press keeps the player queued.
	 */
	private boolean cancelOnPause = false;
	
	// The framework makes a fragment anew with this when it restores the activity.
	public QueueDuelFragment() {
		this(null);
	}

	public QueueDuelFragment(App mApp) {
		this.mApp = mApp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		wrapperActivity = (GlobalActivity)getActivity();
		
		if(queueView == null) {
			queueView = inflater.inflate(R.layout.queue, container, false);
	        
	        DialogFixer.fixActivityViewTree((ViewGroup)queueView, App.customFont0, 0);
	        
	        this.wagerSteps = getResources().getIntArray(R.array.wager_steps);
	        this.wagerCredits = (TextView) queueView.findViewById(R.id.TextViewQueueWager);
			this.strCredits = getText(R.string.label_credits2).toString();
			this.minWager = App.getMinWager(getActivity());
	        this.maxWager = App.getMaxWager(getActivity());
	        // Only -1 is mapped to index 0 here; any other stored index is used as it is to read
	        // wagerSteps.
	        if(minWager == -1) minWager = 0;
	        if(maxWager == -1) maxWager = 0;
	        
	        // Equal indices show one amount; otherwise the text is a range joined by a dash.
	        if (minWager == maxWager) {
	        	wagerCredits.setText(wagerSteps[minWager] + " " + strCredits);
	        } else {
	        	wagerCredits.setText(wagerSteps[minWager] + "-" + wagerSteps[maxWager] + " " + strCredits);
	        }
	        
	        // "Practice" button on click
	        Button tmpButton = (Button) queueView.findViewById(R.id.ButtonQueuePractice);
			tmpButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelOnPause = false;
					wrapperActivity.actionPickSidedeckSolo();
				}
			});
			
			// "Change wager" button on click
			tmpButton = (Button) queueView.findViewById(R.id.ButtonQueueChangeWager);
			tmpButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelOnPause = true;
					wrapperActivity.actionMatchOverviewDuel();
				}
			});
			
	        // "Cancel" button on click
	        tmpButton = (Button) queueView.findViewById(R.id.ButtonQueueCancel);
			tmpButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.i("QueueActivity", "back to Main");
					cancelOnPause = true;
					wrapperActivity.actionMainScreen();
				}
			});
	        
		} else {
			((ViewGroup)queueView.getParent()).removeView(queueView);
		}
		
        return queueView;
    }
	
	@Override
	public void onStop() {
		// Leaving the queue happens here, on stop, rather than in the click handlers, so it runs
		// after the screen switch the button started.
		if(cancelOnPause) {
			wrapperActivity.setQueued(false);
			wrapperActivity.getRdsControlThread().serverLeaveQueue();
		}
		super.onStop();
	}

	@Override
	public void onQueued() {
	}
	
	/**
	 * Public hook for the back key. It acts like the change-wager button: it returns to the match
	 * overview and leaves the queue on stop.
	 */
	public void handleBackKey() {
		cancelOnPause = true;
		wrapperActivity.actionMatchOverviewDuel();
	}
}
