/*
 * Lets the player pick a minimum and maximum wager with two seek bars. Each bar position is an
 * index into the wager_steps resource array. updateWagerScales limits both bars to the steps the
 * player's credits cover, both when the view is built and on every onStart. The bar listeners keep
 * min no higher than max and keep the label in sync. Next stores both indexes through App, then
 * returns to the duel match overview. Cancel returns there without storing them.
 */
package hu.galrovan.pazaak.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.util.DialogFixer;

/**
 * Wager picker screen, to choose the minimum and maximum wager
 * 
 */
public class WagerPickFragment extends Fragment {

	private App mApp;
	private View pickerView;
	/**
	 * Credit amount for each bar position; bar progress is always used as an index into this
	 * array.
	 */
	private int[] wagerSteps;
	private GlobalActivity wrapperActivity;
	private SeekBar minWager;
	private SeekBar maxWager;
	private TextView wagerCredits;
	/**
	 * Localized unit appended after the amounts in the label.
	 */
	private String strCredits;

	// The framework makes a fragment anew with this when it restores the activity.
	public WagerPickFragment() {
		this(null);
	}

	public WagerPickFragment(App app) {
		super();
		mApp = app;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set on every call, before the reuse check, because onStart and the button handlers need
		// it.
		this.wrapperActivity = (GlobalActivity)getActivity();
		
		if (pickerView == null) {
			pickerView = inflater.inflate(R.layout.wagerpick, container, false);
			DialogFixer.fixActivityViewTree((ViewGroup) pickerView,
					App.customFont0, 0);
			wagerSteps = getResources().getIntArray(R.array.wager_steps);
			
			minWager = (SeekBar) pickerView.findViewById(R.id.SeekBarWagerMin);
			maxWager = (SeekBar) pickerView.findViewById(R.id.SeekBarWagerMax);
			wagerCredits = (TextView) pickerView.findViewById(R.id.TextViewWagerCredits);
			strCredits = getText(R.string.label_credits2).toString();
			
			// Runs before the listeners below are attached, so it sets the label text itself.
			updateWagerScales();
			
			minWager.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Keeps min <= max: moving min to 3 while max is at 2 drags max up to 3, and
					// the label then shows one amount.
					if (maxWager.getProgress() < progress) {
						maxWager.setProgress(progress);
					}
					if (progress == maxWager.getProgress()) {
						wagerCredits.setText(wagerSteps[progress] + " " + strCredits);
					} else {
						wagerCredits.setText(wagerSteps[progress] + "-" + wagerSteps[maxWager.getProgress()] + " " + strCredits);
					}
				}
			});
			maxWager.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Mirror of the min bar's rule: lowering max below min pulls min down with it.
					if (minWager.getProgress() > progress) {
						minWager.setProgress(progress);
					}
					// The secondary progress on the min bar marks where max sits.
					minWager.setSecondaryProgress(progress);
					if (progress == minWager.getProgress()) {
						wagerCredits.setText(wagerSteps[progress] + " " + strCredits);
					} else {
						wagerCredits.setText(wagerSteps[minWager.getProgress()] + "-" + wagerSteps[progress] + " " + strCredits);
					}
				}
			});
			
			pickerView.findViewById(R.id.ButtonCancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel leaves without saving the bar positions.
					wrapperActivity.actionMatchOverviewDuel();
				}
			});
			pickerView.findViewById(R.id.ButtonNext).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores bar indexes, not credit amounts.
					App.setMinWager(getActivity(), minWager.getProgress());
					App.setMaxWager(getActivity(), maxWager.getProgress());
					wrapperActivity.actionMatchOverviewDuel();
				}
			});
		} else {
			//un-attach from old parent, so views can be garbage collected
			((ViewGroup) pickerView.getParent()).removeView(pickerView);
		}
		
		return pickerView;
	}
	
	/**
	 * Clamps the saved indexes to what the current credits allow and sets both bars' range and
	 * position.
	 */
	private void updateWagerScales() {
		int credits = wrapperActivity.getCredits();
		// index of the highest wager step the player can afford, -1 if none
		int maxStepCredits = -1;
		// Counts the steps the credits cover, minus one. With ascending steps {10, 50, 100} and 60
		// credits the count is 1.
		for (int i = 0; i< wagerSteps.length; i++) {
			if (credits >= wagerSteps[i]) {
				maxStepCredits++;
			}
		}
		int min = App.getMinWager(getActivity());
		int max = App.getMaxWager(getActivity());
		// Only lowers saved values that are out of range; min is not checked against max here.
		if (min > maxStepCredits) {
			min = maxStepCredits;
		}
		if (max > maxStepCredits) {
			max = maxStepCredits;
		}
		// If no step is affordable, both bars and Next are disabled, so nothing can be saved.
		if (maxStepCredits == -1) {
			minWager.setEnabled(false);
			maxWager.setEnabled(false);
			wagerCredits.setText(R.string.label_wager_insufficient);
			pickerView.findViewById(R.id.ButtonNext).setEnabled(false);
		} else {
			minWager.setEnabled(true);
			maxWager.setEnabled(true);
			// Both bars use the range 0..maxStepCredits, so every progress value is a valid index
			// into wagerSteps.
			minWager.setMax(maxStepCredits);
			minWager.setProgress(min);
			minWager.setSecondaryProgress(max);
			maxWager.setMax(maxStepCredits);
			maxWager.setProgress(max);
			if (minWager.getProgress() == maxWager.getProgress()) {
				wagerCredits.setText(wagerSteps[minWager.getProgress()] + " " + strCredits);
			} else {
				wagerCredits.setText(wagerSteps[minWager.getProgress()] + "-" + wagerSteps[maxWager.getProgress()] + " " + strCredits);
			}
			pickerView.findViewById(R.id.ButtonNext).setEnabled(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A credit count of -1 sends the player straight back to the match overview instead of
		// laying out the scales.
		if (wrapperActivity.getCredits() == -1) {
			wrapperActivity.actionMatchOverviewDuel();
		} else {
			updateWagerScales();
		}
	}

}
