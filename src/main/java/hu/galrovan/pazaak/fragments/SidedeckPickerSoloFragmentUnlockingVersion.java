/*
 * Lets the player build a side deck for solo play from a gallery of card types, some of which
 * unlock only after enough games have been played. onCreateView builds the view once, fills
 * cardPickers in a fixed order, restores the last saved picks by id through cardPickerMap, and
 * wires the galleries and buttons so that pickedCards and each picker's picked count always change
 * together. onResume recomputes the unlock counts from the current games-played figure. The play
 * button saves the picks under the "sidedeckOffline" key before starting the solo game, and the
 * next build of the view reads them back.
 */
package hu.galrovan.pazaak.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.game.Card;
import hu.galrovan.pazaak.game.Game;
import hu.galrovan.pazaak.util.CardPickAdapter;
import hu.galrovan.pazaak.util.CardPickedAdapter;
import hu.galrovan.pazaak.util.CardPicker;
import hu.galrovan.pazaak.util.DialogFixer;

import java.util.ArrayList;
import java.util.HashMap;

public class SidedeckPickerSoloFragmentUnlockingVersion extends Fragment {

	/**
	 * Insertion order fixes each card's gallery position, and both adapters and pickedCards refer
	 * to cards by their index in this list.
	 */
	private ArrayList<CardPicker> cardPickers=new ArrayList<CardPicker>(); 
	
	private Gallery pickerGallery;
	private Gallery pickedGallery;
	private TextView pickedView;
	private TextView unlockOverlay;
	private Button playButton;
	
	private String strUnlocksNext;
	private String strUnlocksAfterA;
	private String strUnlocksAfterB;
	
	/**
	 * Maps a card id to its index in cardPickers; it is filled once, right after the list, and is
	 * used to restore saved picks and to reach cards by id in onResume.
	 */
	private HashMap<String, Integer> cardPickerMap=new HashMap<String, Integer>(); 
	
	/**
	 * Holds one cardPickers index per picked copy, so duplicates are allowed; its size against
	 * Game.SIDEDECK_SIZE drives the remaining-count text and the play button.
	 */
	private ArrayList<Integer> pickedCards=new ArrayList<Integer>();
	
	private CardPickAdapter pickerAdapter;
	private CardPickedAdapter pickedAdapter;
	
	private GlobalActivity wrapperActivity;
	
	/**
	 * Kept across calls so the view and all its listeners are built only once; a later call
	 * detaches this same view from its old parent and returns it again.
	 */
	private View pickerView;
	
	/**
	 * Compared against the unlock thresholds below and the activity's card unlock map; onResume
	 * refreshes it.
	 */
	private int gamesPlayed=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		App.debugPrint("SidedeckPickerSoloFragment.onCreateView");

        wrapperActivity=(GlobalActivity)getActivity();
        
        // Everything up to the else runs only on the first call; later calls reuse the built view
        // and its state.
        if (pickerView==null){
		
			pickerView=inflater.inflate(R.layout.sidedeckpickgallery2, container,false);	
			
			DialogFixer.fixActivityViewTree((ViewGroup)pickerView, App.customFont0, 0);
			
			strUnlocksNext=getString(R.string.unlocks_next);
			strUnlocksAfterA=getString(R.string.unlocks_after_a);
			strUnlocksAfterB=getString(R.string.unlocks_after_b);
			
	
	        pickedCards.clear();
	
	        pickedView=(TextView)pickerView.findViewById(R.id.TextViewCardsToPickCount);
	        playButton=(Button)pickerView.findViewById(R.id.ButtonPickPlay);
	        playButton.setEnabled(false);
	        
	        pickerGallery=(Gallery)pickerView.findViewById(R.id.galleryCardPicker);
	        pickedGallery=(Gallery)pickerView.findViewById(R.id.galleryPickedCards);
	        
			unlockOverlay=(TextView)pickerView.findViewById(R.id.textViewUnlockOverlay);
			unlockOverlay.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					v.setVisibility(View.GONE);
					
				}			
			});
	        
	        HashMap<String, Card> baseCards=wrapperActivity.getBaseCards();
			gamesPlayed=wrapperActivity.getStatisticGamesPlayed();
			
	   
			// The second argument is the number of copies available; the plus cards always get 10,
			// while locked types get 0, so they still show in the gallery but cannot be selected.
			cardPickers.add(new CardPicker(baseCards.get("p1"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("p2"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("p3"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("p4"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("p5"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("p6"), 10, 0));
			// For example, 49 games played gives these cards 0 copies and 50 gives them 10; the pm
			// cards need 150 and the later ones up to 900.
			cardPickers.add(new CardPicker(baseCards.get("m1"), gamesPlayed>=50?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("m2"), gamesPlayed>=50?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("m3"), gamesPlayed>=50?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("m4"), gamesPlayed>=50?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("m5"), gamesPlayed>=50?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("m6"), gamesPlayed>=50?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("pm1"), gamesPlayed>=150?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("pm2"), gamesPlayed>=150?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("pm3"), gamesPlayed>=150?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("pm4"), gamesPlayed>=150?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("pm5"), gamesPlayed>=150?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("pm6"), gamesPlayed>=150?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("pm12"), gamesPlayed>= 300?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("dbl"), gamesPlayed>=450?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("s24"), gamesPlayed>=600?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("s36"), gamesPlayed>=600?10:0, 0));
			cardPickers.add(new CardPicker(baseCards.get("tpm1"), gamesPlayed>=900?10:0, 0));
						
			
			// Built after the list is complete so each stored index equals the card's gallery
			// position.
			for (int i=0; i< cardPickers.size(); i++){
				cardPickerMap.put(cardPickers.get(i).getCard().getId(), new Integer(i));
			}
			
			// Saved ids may repeat, and each occurrence adds one pick to both pickedCards and that
			// card's picked count.
			String[] lastPicked=App.loadPickedCards(getActivity(),"sidedeckOffline");
			
			if (lastPicked!=null){
				for (int i=0; i< lastPicked.length; i++){
					pickedCards.add(new Integer(cardPickerMap.get(lastPicked[i])));
					cardPickers.get(cardPickerMap.get(lastPicked[i])).setPicked(cardPickers.get(cardPickerMap.get(lastPicked[i])).getPicked()+1);
				}
			}
			
			
	
	        // Play is enabled only when the restored picks fill the deck exactly.
	        if (pickedCards.size()==Game.SIDEDECK_SIZE){
	        	playButton.setEnabled(true);
	        }
	
	        // Shows how many cards are still to pick, for example SIDEDECK_SIZE minus 3 after
	        // three picks.
	        pickedView.setText(""+(Game.SIDEDECK_SIZE-pickedCards.size()));
	
	        
	        pickerAdapter=new CardPickAdapter(getActivity().getLayoutInflater(), App.customFont0, cardPickers);
	        pickedAdapter=new CardPickedAdapter(getActivity().getLayoutInflater(), cardPickers, pickedCards);
	
	        
	        // Both buttons start disabled until a gallery selection enables them.
	        pickerView.findViewById(R.id.buttonSelectCard).setEnabled(false);
	        pickerView.findViewById(R.id.buttonUnselectCard).setEnabled(false);
	
			pickerGallery.setAdapter(pickerAdapter);
	        pickedGallery.setAdapter(pickedAdapter); 
	        
	
	        pickerGallery.setOnItemSelectedListener(new OnItemSelectedListener(){
	
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		                // Select is enabled only when this type has copies left and the deck is
		                // not full; with count 10 and picked 10 the difference is 0, so it turns
		                // off.
		                pickerView.findViewById(R.id.buttonSelectCard).setEnabled(cardPickers.get(position).getCount()-cardPickers.get(position).getPicked()>0 && pickedCards.size()<Game.SIDEDECK_SIZE);
					
					
						// A count of 0 marks a locked card, for which the overlay tells how many
						// games remain before the unlock map's limit is reached.
						if ( cardPickers.get(position).getCount()==0){
							String selCard=cardPickers.get(position).getCard().getId();
							
							if (selCard!=null && wrapperActivity.getCardUnlockMap()!=null){
								
								Integer unlockLimit=wrapperActivity.getCardUnlockMap().get(selCard);						
								
								if (unlockLimit!=null){
								
									// For example, a limit of 150 with 148 games played gives 2,
									// shown between the two text parts; 1 uses the "next" text,
									// and 0 or less leaves the overlay as it was.
									int toDisplay=unlockLimit-gamesPlayed;
									
									if (toDisplay==1){
										
										unlockOverlay.setText(strUnlocksNext);
										unlockOverlay.setVisibility(View.VISIBLE);
										
									}
									
									if (toDisplay>1){
										unlockOverlay.setText(strUnlocksAfterA+" "+toDisplay+" "+strUnlocksAfterB);
										unlockOverlay.setVisibility(View.VISIBLE);
									}
									
								}
								
								
							}
							
							
						}else{
							// Unlocked cards hide any overlay left from a locked card.
							unlockOverlay.setVisibility(View.GONE);
						}
						
	
		        }
	
		        @Override
		        public void onNothingSelected(AdapterView<?> parent) {
		        	pickerView.findViewById(R.id.buttonSelectCard).setEnabled(false);
		        }});
	
	        pickerGallery.setOnItemClickListener(new OnItemClickListener(){
	
		        
		        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		        	// A click on the already selected item acts as pressing select; a click on any
		        	// other item only moves the selection to it.
		        	if (parent.getSelectedItemPosition()==position){
		        		if (pickerView.findViewById(R.id.buttonSelectCard).isEnabled()){
		        	    	pickerView.findViewById(R.id.buttonSelectCard).performClick();
		        		}
		           }
		        }});
	
	
	        pickedGallery.setOnItemSelectedListener(new OnItemSelectedListener(){
				
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        		// Any picked card can be removed, so unselect is enabled whenever an item
		        		// is selected.
		        		pickerView.findViewById(R.id.buttonUnselectCard).setEnabled(true);
		        }
	
		        @Override
		        public void onNothingSelected(AdapterView<?> parent) {
		                pickerView.findViewById(R.id.buttonUnselectCard).setEnabled(false);
		        }});
	
	        pickedGallery.setOnItemClickListener(new OnItemClickListener(){
	
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		                if (parent.getSelectedItemPosition()==position){
		                	if (pickerView.findViewById(R.id.buttonUnselectCard).isEnabled()){
			                	pickerView.findViewById(R.id.buttonUnselectCard).performClick();
		                	}
		                }
		        }});
		                
	        pickerView.findViewById(R.id.buttonUnselectCard).setOnClickListener(new OnClickListener(){
	
		        @Override
		        public void onClick(View v){
	                // -1 means no picked card is selected, and then nothing is removed.
	                if (pickedGallery.getSelectedItemPosition()!=-1){
		                // remove(int) removes by position and returns the stored cardPickers
		                // index, so that card's picked count can be decreased to match.
		                Integer card=pickedCards.remove(pickedGallery.getSelectedItemPosition());
		                
		                cardPickers.get(card).setPicked(cardPickers.get(card).getPicked()-1);
	
		                pickedAdapter.notifyDataSetChanged();
		                pickerAdapter.notifyDataSetChanged();
	
		                pickedView.setText(""+(Game.SIDEDECK_SIZE-pickedCards.size()));
		                // A freed slot may re-enable select; the -1 check comes first so get is
		                // never called with an invalid position.
		                pickerView.findViewById(R.id.buttonSelectCard).setEnabled(pickerGallery.getSelectedItemPosition()!=-1 && cardPickers.get(pickerGallery.getSelectedItemPosition()).getCount()-cardPickers.get(pickerGallery.getSelectedItemPosition()).getPicked()>0 && pickedCards.size()<Game.SIDEDECK_SIZE);
	
		                playButton.setEnabled(pickedCards.size()==Game.SIDEDECK_SIZE);
		              }
		        }});
	
	
	        pickerView.findViewById(R.id.buttonSelectCard).setOnClickListener(new OnClickListener(){
	
		        @Override
		        public void onClick(View v) {
		                if (pickerGallery.getSelectedItemPosition()!=-1){         
		                	// The gallery position is stored, which equals the card's index in
		                	// cardPickers.
		                	pickedCards.add(new Integer(pickerGallery.getSelectedItemPosition()));
		                    cardPickers.get(pickerGallery.getSelectedItemPosition()).setPicked(cardPickers.get(pickerGallery.getSelectedItemPosition()).getPicked()+1);
	
		                    pickedAdapter.notifyDataSetChanged();
		                    pickerAdapter.notifyDataSetChanged();
	
		                    pickedView.setText(""+(Game.SIDEDECK_SIZE-pickedCards.size()));
		                    
		                    // After the add, select turns off once this type is used up or the
		                    // deck is full.
		                    pickerView.findViewById(R.id.buttonSelectCard).setEnabled(pickerGallery.getSelectedItemPosition()!=-1 && cardPickers.get(pickerGallery.getSelectedItemPosition()).getCount()-cardPickers.get(pickerGallery.getSelectedItemPosition()).getPicked()>0 && pickedCards.size()<Game.SIDEDECK_SIZE);
		                    playButton.setEnabled(pickedCards.size()==Game.SIDEDECK_SIZE);
		            }
		        }});
			
	
	        pickerView.findViewById(R.id.ButtonPickCancel).setOnClickListener(new OnClickListener(){
	
				@Override
				public void onClick(View v) {
						((GlobalActivity)getActivity()).actionMainScreen();
					
				}});
	        pickerView.findViewById(R.id.ButtonPickClear).setOnClickListener(new OnClickListener(){
	
				@Override
				public void onClick(View v) {
					// Both the index list and every picked count are reset so the two stay
					// consistent.
					pickedCards.clear();
	
					pickedView.setText(""+(Game.SIDEDECK_SIZE-pickedCards.size()));
	
					for (int i=0; i< cardPickers.size(); i++){
						cardPickers.get(i).setPicked(0);
					}
	
					pickerAdapter.notifyDataSetChanged();
					pickedAdapter.notifyDataSetChanged();
	
					// No deck-full check is needed here because the deck was just emptied.
					pickerView.findViewById(R.id.buttonSelectCard).setEnabled(pickerGallery.getSelectedItemPosition()!=-1 && cardPickers.get(pickerGallery.getSelectedItemPosition()).getCount()-cardPickers.get(pickerGallery.getSelectedItemPosition()).getPicked()>0);
					playButton.setEnabled(false);
	
				}});
	        playButton.setOnClickListener(new OnClickListener(){
	
				@Override
				public void onClick(View v) {
	                // Saving before leaving lets the next build of this view restore the same
	                // deck.
	                savePickedCards();
	                ((GlobalActivity)getActivity()).actionPlaySolo();
				}});

    	}else{
    		((ViewGroup)pickerView.getParent()).removeView(pickerView);
    	}

		return pickerView;
	}


	/**
	 * Writes one id per picked copy, grouped by card type in cardPickers order rather than pick
	 * order; for example, picking m3 then p1 twice saves p1, p1, m3.
	 */
	private void savePickedCards(){

		ArrayList<String> prepicked=new ArrayList<String>();

		for (int i=0; i<cardPickers.size(); i++){
			for (int j=0; j<cardPickers.get(i).getPicked(); j++){
				prepicked.add(cardPickers.get(i).getCard().getId());
			}
		}

		// Copies the list into the array form that App.savePickedCards takes.
		String[] pickedIds=new String[prepicked.size()];
		for (int i=0; i<pickedIds.length; i++){
			pickedIds[i]=prepicked.get(i);
		}

		App.savePickedCards(getActivity(),"sidedeckOffline",pickedIds);

	}

	@Override
	public void onResume(){
		App.debugPrint("SidedeckPickerSoloFragment.onResume");

		// Reapplies the unlock counts so cards unlocked by games played since the view was built
		// become selectable; picked counts are left unchanged, and the plus cards are skipped
		// because their count is always 10.
		gamesPlayed=wrapperActivity.getStatisticGamesPlayed();

		// Relies on onCreateView having already filled cardPickerMap.
		cardPickers.get(cardPickerMap.get("m1")).setCount(gamesPlayed>=50?10:0);
		cardPickers.get(cardPickerMap.get("m2")).setCount(gamesPlayed>=50?10:0);
		cardPickers.get(cardPickerMap.get("m3")).setCount(gamesPlayed>=50?10:0);
		cardPickers.get(cardPickerMap.get("m4")).setCount(gamesPlayed>=50?10:0);
		cardPickers.get(cardPickerMap.get("m5")).setCount(gamesPlayed>=50?10:0);
		cardPickers.get(cardPickerMap.get("m6")).setCount(gamesPlayed>=50?10:0);
		cardPickers.get(cardPickerMap.get("pm1")).setCount(gamesPlayed>=150?10:0);
		cardPickers.get(cardPickerMap.get("pm2")).setCount(gamesPlayed>=150?10:0);
		cardPickers.get(cardPickerMap.get("pm3")).setCount(gamesPlayed>=150?10:0);
		cardPickers.get(cardPickerMap.get("pm4")).setCount(gamesPlayed>=150?10:0);
		cardPickers.get(cardPickerMap.get("pm5")).setCount(gamesPlayed>=150?10:0);
		cardPickers.get(cardPickerMap.get("pm6")).setCount(gamesPlayed>=150?10:0);
		cardPickers.get(cardPickerMap.get("pm12")).setCount(gamesPlayed>=300?10:0);
		cardPickers.get(cardPickerMap.get("dbl")).setCount(gamesPlayed>=450?10:0);
		cardPickers.get(cardPickerMap.get("s24")).setCount(gamesPlayed>=600?10:0);
		cardPickers.get(cardPickerMap.get("s36")).setCount(gamesPlayed>=600?10:0);
		cardPickers.get(cardPickerMap.get("tpm1")).setCount(gamesPlayed>=900?10:0);

		// Only the picker gallery shows counts, so the picked gallery is not refreshed.
		pickerAdapter.notifyDataSetChanged();


		super.onResume();
	}

}
