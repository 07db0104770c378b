/*
 * Shows the player's achievements in five galleries, one per achievement group, stacked in a
 * ViewAnimator and switched with a RadioGroup. onCreateView inflates and caches the view and gives
 * each gallery an adapter. All five adapters share the same three maps of level, date and
 * progress, keyed by achievement type. onStart asks the host's RDS control thread for the list
 * while none has arrived, showing a progress dialog. onReceivedAchievements then fills the shared
 * maps and tells every adapter to redraw. Because that callback uses the galleries directly,
 * onCreateView must have run before the data arrives.
 */
package hu.galrovan.pazaak.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.game.Achievements;
import hu.galrovan.pazaak.game.Achievements.PazaakAchievement;
import hu.galrovan.pazaak.game.Achievements.PazaakAchievementGroup;
import hu.galrovan.pazaak.game.Achievements.PazaakAchievementType;
import hu.galrovan.pazaak.util.DialogFixer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AchievementsFragment extends Fragment implements IRDSAchievementsReceiverFragment {
	/**
	 * Index of the gallery now shown; it uses the same numbers as the radio button tags and starts
	 * at 0 on the assumption that child 0 is shown first.
	 */
	private int currentView = 0;
	private View achievementsView;
	private GlobalActivity wrapperActivity;
	
	/**
	 * Stays null until the server answers; once it is set, onStart stops asking again for the life
	 * of this instance.
	 */
	private List<Integer> myAchievements = null;
	
	private ViewAnimator animator;
	private RadioGroup swapbuttons;
	
	private App mApp;
	
	private Animation slideInFromTop;
	private Animation slideInFromBottom;
	
	private Animation slideOutToTop;
	private Animation slideOutToBottom;
	
	/**
	 * Holds the animator's children in their child order; all five children must be Gallery views
	 * or the casts in onCreateView fail.
	 */
	private Gallery[] achievementGalleries = new Gallery[5];
	
	/**
	 * These three maps are passed by reference to every adapter, so filling them in
	 * onReceivedAchievements reaches all galleries without making new adapters.
	 */
	private HashMap<PazaakAchievementType, Integer> myAchiLevels = new HashMap<PazaakAchievementType, Integer>();
	private HashMap<PazaakAchievementType, Integer> myAchiDates = new HashMap<PazaakAchievementType, Integer>();
	private HashMap<PazaakAchievementType, Integer> myAchiProgress = new HashMap<PazaakAchievementType, Integer>();

	// The framework makes a fragment anew with this when it restores the activity.
	public AchievementsFragment() {
		// Passes null, so mApp stays null in a fragment made this way.
		this(null);
	}

	public AchievementsFragment(App app){
		mApp = app;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Taken again on every call, so it points to the current host; the host must be a
		// GlobalActivity.
		wrapperActivity = ((GlobalActivity)getActivity());

    	if (achievementsView == null){
            achievementsView = inflater.inflate(R.layout.achievements, container, false);
            DialogFixer.fixActivityViewTree((ViewGroup)achievementsView, App.customFont0, 0);
        	
	        animator = (ViewAnimator)achievementsView.findViewById(R.id.ViewAnimatorAchievements);
	        swapbuttons = (RadioGroup)achievementsView.findViewById(R.id.RadioGroupAchievementButtons);
	        
	        // Load the animations
	        slideInFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slideinfromtop);
	        slideInFromBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slideinfrombottom);
	        slideOutToTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slideouttotop);
	        slideOutToBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slideouttobottom);
	        
	        AccelerateDecelerateInterpolator transl = new AccelerateDecelerateInterpolator();
	        
	        // Sets the interpolator on the animations the animator already has; the four slides
	        // loaded above are not given it here.
	        animator.getInAnimation().setInterpolator(transl);
	        animator.getOutAnimation().setInterpolator(transl);
	        
	        swapbuttons.setOnCheckedChangeListener(new GroupBookmarkButtonsListener());
	        
	        // Child i holds group i in the order games, sets, credits, cards, login, and the radio
	        // button tags must use the same indices.
	        achievementGalleries[0] = (Gallery) animator.getChildAt(0);   	
	        achievementGalleries[1] = (Gallery) animator.getChildAt(1);
	        achievementGalleries[2] = (Gallery) animator.getChildAt(2);
	        achievementGalleries[3] = (Gallery) animator.getChildAt(3);
	        achievementGalleries[4] = (Gallery) animator.getChildAt(4);
        	
	        // Both maps give string resource ids for each type: the first for the title, the
	        // second for a format string holding the level's limit.
	        HashMap<PazaakAchievementType, Integer> achievementTypeMap = wrapperActivity.getAchievementTypeMap();
	        HashMap<PazaakAchievementType, Integer> achievementMap = wrapperActivity.getAchievementMap();
	        
	        // specify an adapter	        
	        achievementGalleries[0].setAdapter(new AchievementAdapter(getActivity(), PazaakAchievementGroup.ACHIEVEMENT_GROUP_GAMES, achievementTypeMap, achievementMap,
	        		myAchiLevels, myAchiDates, myAchiProgress));
	        achievementGalleries[1].setAdapter(new AchievementAdapter(getActivity(), PazaakAchievementGroup.ACHIEVEMENT_GROUP_SETS, achievementTypeMap, achievementMap,
	        		myAchiLevels, myAchiDates, myAchiProgress));
	        achievementGalleries[2].setAdapter(new AchievementAdapter(getActivity(), PazaakAchievementGroup.ACHIEVEMENT_GROUP_CREDITS, achievementTypeMap, achievementMap,
	        		myAchiLevels, myAchiDates, myAchiProgress));
	        achievementGalleries[3].setAdapter(new AchievementAdapter(getActivity(), PazaakAchievementGroup.ACHIEVEMENT_GROUP_CARDS, achievementTypeMap, achievementMap,
	        		myAchiLevels, myAchiDates, myAchiProgress));
	        achievementGalleries[4].setAdapter(new AchievementAdapter(getActivity(), PazaakAchievementGroup.ACHIEVEMENT_GROUP_LOGIN, achievementTypeMap, achievementMap,
	        		myAchiLevels, myAchiDates, myAchiProgress));
        } else {
    		// detach the cached view from its old parent so it can be attached again
    		((ViewGroup)achievementsView.getParent()).removeView(achievementsView);
        }
        
        return achievementsView;
	}
    
	@Override
	public void onStart(){
		super.onStart();
		
		// If the thread is missing or not connected, nothing is requested and every gallery shows
		// its types as not earned.
		if (myAchievements == null){
			if (wrapperActivity.getRdsControlThread() != null && wrapperActivity.getRdsControlThread().isConnected()){				
    			wrapperActivity.setProgressDialogMessage(getString(R.string.label_loading_details));
    			wrapperActivity.showDialog(GlobalActivity.DIALOG_PROGRESS);  				
    			wrapperActivity.getRdsControlThread().serverGetAchievements();
			}
		}
	}
	
	@Override
	public void onReceivedAchievements(List<Integer> achis) {
		try{	
			// dismissDialog throws when no dialog with this id is showing; the empty catch ignores
			// that.
			wrapperActivity.dismissDialog(GlobalActivity.DIALOG_PROGRESS); 
		} catch(Exception e){}
		
		myAchievements = achis;
		// each achievement is sent as 5 values: group, type, level, date, progress
		for (int i=0; i<achis.size(); i+=5){
			PazaakAchievementGroup ag = Achievements.getGroupById(achis.get(i)); 
			// Records with an unknown group or type id are skipped; a repeated type overwrites the
			// earlier values in all three maps.
			if (ag == null) continue;
			PazaakAchievementType at = Achievements.getTypeByGroupAndId(ag, achis.get(i+1));
			if (at == null) continue;
			
			App.debugPrint("ACHI: "+at+" "+String.valueOf(achis.get(i+2))+" "+String.valueOf(achis.get(i+3))+" "+String.valueOf(achis.get(i+4)));
	
			myAchiLevels.put(at,  achis.get(i+2));
			myAchiDates.put(at,  achis.get(i+3));
			myAchiProgress.put(at, achis.get(i+4));
		}

        ((BaseAdapter)achievementGalleries[0].getAdapter()).notifyDataSetChanged();
        ((BaseAdapter)achievementGalleries[1].getAdapter()).notifyDataSetChanged();
        ((BaseAdapter)achievementGalleries[2].getAdapter()).notifyDataSetChanged();
        ((BaseAdapter)achievementGalleries[3].getAdapter()).notifyDataSetChanged();
        ((BaseAdapter)achievementGalleries[4].getAdapter()).notifyDataSetChanged();
	}
	
    /**
     * Lists every type of one group, reading the shared maps only when a view is drawn, so
     * notifyDataSetChanged is enough to show new values.
     */
    private class AchievementAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private ArrayList<PazaakAchievementType> achitypes;
        private HashMap<PazaakAchievementType, Integer> achievementTypeMap;
        private HashMap<PazaakAchievementType, Integer> achievementMap;        
        private HashMap<PazaakAchievementType, Integer> achilevels;
        private HashMap<PazaakAchievementType, Integer> achidates;
        private HashMap<PazaakAchievementType, Integer> achiprogress;

        private DateFormat dateFormatter;
        
        public AchievementAdapter(Context context, PazaakAchievementGroup achigroup, 
        		HashMap<PazaakAchievementType, Integer> achievementTypeMap,
        		HashMap<PazaakAchievementType, Integer> achievementMap,
        		HashMap<PazaakAchievementType, Integer> achilevels,
        		HashMap<PazaakAchievementType, Integer> achidates,
        		HashMap<PazaakAchievementType, Integer> achiprogress) {
        	super();
        	// Formats with the default short date and time style of the default locale.
        	dateFormatter = DateFormat.getInstance();
        	this.context = context;
        	this.achievementTypeMap = achievementTypeMap;
        	this.achievementMap = achievementMap;
            // Gallery positions follow the order of the list that getTypesByGroup returns.
            achitypes = Achievements.getTypesByGroup(achigroup);
            this.achilevels = achilevels;
            this.achidates = achidates;
            this.achiprogress = achiprogress;
            
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
        	return achitypes.size();
        }

        @Override
        public Object getItem(int position) {
            return achitypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Fonts are set only on newly inflated views; recycled views already carry them.
            if (convertView == null) {
                view = inflater.inflate(R.layout.achievementsitem, null);
            	((TextView)view.findViewById(R.id.TextViewCardTitle)).setTypeface(App.customFont0);
            	((TextView)view.findViewById(R.id.TextViewCardDetails)).setTypeface(App.customFont0);
            	((TextView)view.findViewById(R.id.TextViewCardInfo)).setTypeface(App.customFont0);
            } else {
                view = convertView;
            }

            PazaakAchievementType t = (PazaakAchievementType)getItem(position);
        	Integer l = achilevels.get(t);
        	Integer d = achidates.get(t);
        	// A type missing from the map counts as level 0, not earned.
        	int level = (l == null ? 0 : l);
            
        	// a is the current level, or level 1 when nothing is earned, so its limit always fills
        	// the description; a2 is the next level and is null above the top one. At level 0 both
        	// are level 1; at level 2, a is level 2 and a2 is level 3.
        	PazaakAchievement a = Achievements.getAchievementByTypeAndLevel(t, level == 0 ? 1 : level);
            PazaakAchievement a2 = Achievements.getAchievementByTypeAndLevel(t, level + 1);
        	
            ((TextView)view.findViewById(R.id.TextViewCardTitle)).setText(context.getString(achievementTypeMap.get(t)) + (level == 0 ? "" : " "+level)); 
            
            // Only levels 1 to 5 have their own image; 0 and any other value use the level 0
            // image.
            switch (level){
            case 0:
            	((ImageView)view.findViewById(R.id.ImageViewCard)).setImageResource(R.drawable.achilevel0);
            	break;
            case 1:
            	((ImageView)view.findViewById(R.id.ImageViewCard)).setImageResource(R.drawable.achilevel1);
            	break;
            case 2:
            	((ImageView)view.findViewById(R.id.ImageViewCard)).setImageResource(R.drawable.achilevel2);
            	break;
            case 3:
            	((ImageView)view.findViewById(R.id.ImageViewCard)).setImageResource(R.drawable.achilevel3);
            	break;
            case 4:
            	((ImageView)view.findViewById(R.id.ImageViewCard)).setImageResource(R.drawable.achilevel4);
            	break;
            case 5:
            	((ImageView)view.findViewById(R.id.ImageViewCard)).setImageResource(R.drawable.achilevel5);
            	break;
            default:
            	((ImageView)view.findViewById(R.id.ImageViewCard)).setImageResource(R.drawable.achilevel0);
            	break;
            }

            
            // With no next level only the description is shown; otherwise progress toward the next
            // limit follows, e.g. progress 7 and a next limit of 10 give "7 / 10", with a missing
            // progress shown as 0.
            if (a2 == null){
            	((TextView)view.findViewById(R.id.TextViewCardDetails)).setText(String.format(context.getString(achievementMap.get(t)), a.getLimit())); 
            } else {
            	Integer pr = achiprogress.get(t);
            	int prr = (pr == null ? 0 : pr);
            	((TextView)view.findViewById(R.id.TextViewCardDetails)).setText(String.format(context.getString(achievementMap.get(t)), a.getLimit()) +
            			"\n\n" + getString(R.string.label_next_level) + ": " + String.valueOf(prr) + " / " + String.valueOf(a2.getLimit())
            			); 
            }
            
        	// A missing level shows the not-earned label; otherwise the earned date follows.
        	if (level == 0){
                ((TextView)view.findViewById(R.id.TextViewCardInfo)).setText(R.string.label_not_earnt_yet);
        	} else {
                ((TextView)view.findViewById(R.id.TextViewCardInfo)).setText(getString(R.string.label_earnt_on)+" "+dateFormatter.format(new Date(d*1000L)));
        	}
            
            return view;
        }
    }

	/**
	 * Listener switching the displayed achievement group when a group button is checked
	 *
	 */
	private class GroupBookmarkButtonsListener implements RadioGroup.OnCheckedChangeListener {
	   	 /**
	   	  * Moving to a higher index slides the new group in from the bottom, and moving to a lower
	   	  * one slides it in from the top; checking the group already shown does nothing.
	   	  */
	   	 public void onCheckedChanged(RadioGroup group, int checkedId) {
	   		 View v = achievementsView.findViewById(checkedId);
	   		 // Each radio button's tag must be a numeric string, or parseInt throws
	   		 // NumberFormatException.
	   		 int index = Integer.parseInt((String)v.getTag());
	   		 
	   		 if (currentView != index) {
		   		 if (index > currentView) {
		   			 animator.setInAnimation(slideInFromBottom);
		   			 animator.setOutAnimation(slideOutToTop);
		   		 }
		   		 
		   		 if (index < currentView) {
		   			 animator.setInAnimation(slideInFromTop);
		   			 animator.setOutAnimation(slideOutToBottom);
		   		 }
		   		 
		   		 animator.setDisplayedChild(index);
		   		 currentView = index;
	   		 }
	   	 }
	   }
}
