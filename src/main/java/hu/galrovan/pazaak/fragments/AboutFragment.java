/*
 * Shows a credits screen. Its view is inflated once, kept in the fragment and reused on later
 * onCreateView calls. The credits ViewFlipper changes page every 5000 ms, but only between
 * onResume and onPause. A tap anywhere on the screen calls the host's actionMainScreen, so the
 * host must be a GlobalActivity.
 */
package hu.galrovan.pazaak.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.util.DialogFixer;

public class AboutFragment extends Fragment {
		
	private View aboutView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The field outlives the fragment's view, so a second onCreateView returns the same
		// instance rather than inflating again.
		if (aboutView == null){
    		aboutView = inflater.inflate(R.layout.about, container, false);
			// The font is applied only here, once per inflation; a reused view keeps it.
			DialogFixer.fixActivityViewTree((ViewGroup)aboutView, App.customFont0, 0);
        	((ViewFlipper)aboutView.findViewById(R.id.viewAnimatorCredits)).setAnimateFirstView(true);
        	((ViewFlipper)aboutView.findViewById(R.id.viewAnimatorCredits)).setFlipInterval(5000);
    		aboutView.setOnClickListener(new View.OnClickListener() {
	    	  	 public void onClick(View v) {
    					((GlobalActivity)getActivity()).actionMainScreen();
	    	  	 }
	    	});
    	} else { 
    		// detach the cached view from its old parent so it can be attached again
    		((ViewGroup)aboutView.getParent()).removeView(aboutView);
        }

        return aboutView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
    	((ViewFlipper)aboutView.findViewById(R.id.viewAnimatorCredits)).startFlipping();
	}
	
	@Override
	public void onPause() {
		super.onPause();
    	((ViewFlipper)aboutView.findViewById(R.id.viewAnimatorCredits)).stopFlipping();
	}

}
