/*
 * Shows the rules text in a scroll view with three buttons that jump to the gameplay, cards and
 * winning sections. Unlike the other screens, it inflates its view again on each onCreateView
 * call.
 */
package hu.galrovan.pazaak.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.util.DialogFixer;

public class RulesFragment extends Fragment {
	
	private View rulesView = null;

	public RulesFragment() {
		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rulesView = inflater.inflate(R.layout.rules, container, false);
    	
        DialogFixer.fixActivityViewTree((ViewGroup)rulesView, App.customFont0, 0);
        
        // Declared final so the three click listeners can capture it.
        final ScrollView sv = (ScrollView) rulesView.findViewById(R.id.scrollViewRules);
        
        Button rulesBtn = (Button) rulesView.findViewById(R.id.ButtonRulesGameplay);
        rulesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Each jump takes the title's getTop, its offset within its parent, less 10
            	// pixels, so a title at 500 scrolls to 490 and sits just below the top edge.
            	sv.scrollTo(0, rulesView.findViewById(R.id.textViewRulesGameplayTitle).getTop()- 10);
            }
        });
        
        rulesBtn = (Button) rulesView.findViewById(R.id.ButtonRulesCards);
        rulesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	sv.scrollTo(0, rulesView.findViewById(R.id.textViewRulesCardsTitle).getTop() - 10);
            }
        });
        
        rulesBtn = (Button) rulesView.findViewById(R.id.ButtonRulesWinning);
        rulesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	sv.scrollTo(0, rulesView.findViewById(R.id.textViewRulesWinningTitle).getTop() - 10);
            }
        });
        
        return rulesView;
    }
}
