/*
 * Inflates the splash layout, applies the app's custom font to its view tree through DialogFixer,
 * and returns it as this fragment's view; unlike the picker fragment, it builds a new view on
 * every onCreateView call.
 */
package hu.galrovan.pazaak.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.util.DialogFixer;

public class SplashFragment extends Fragment{
	
	private View splashView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		App.debugPrint("SplashFragment.onCreateView");
	    splashView=inflater.inflate(R.layout.splash, container,false);
	    DialogFixer.fixActivityViewTree((ViewGroup)splashView, App.customFont0,0);
	    return splashView;
	}
	
	public void setLoadingMessage(String message){
	}

}
