/*
 * Lets the player build an offline sidedeck of Game.SIDEDECK_SIZE cards from a fixed set of base
 * cards. Two galleries share one cardPickers list. The upper gallery shows every card, and the
 * lower one shows pickedCards, which holds indices into cardPickers. The select and unselect
 * buttons move a card between the galleries while keeping each picker's picked count equal to how
 * often its index appears in pickedCards. The last deck is loaded under the "sidedeckOffline" key
 * when the view is first built, and the same key is used to save the deck before solo play starts.
 */
package hu.galrovan.pazaak.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * The inflated view and all its listeners are built once and kept in pickerView, so a later
 * onCreateView reuses the same lists and selections instead of rebuilding them.
 */
public class SidedeckPickerSoloFragment extends Fragment {
	private Gallery pickerGallery;
	private Gallery pickedGallery;

	private GlobalActivity wrapperActivity;
	private View pickerView;

	// cardpicker
	private ArrayList<CardPicker> cardPickers = new ArrayList<CardPicker>();
	/**
	 * Maps a card id to its position in cardPickers, which turns saved ids back into indices.
	 */
	private HashMap<String, Integer> cardPickerMap = new HashMap<String, Integer>();
	/**
	 * Holds indices into cardPickers in the order they were picked, one entry per copy, so
	 * duplicates are expected. Its size drives the remaining-count text, the select button and the
	 * play button.
	 */
	private ArrayList<Integer> pickedCards = new ArrayList<Integer>();

	private CardPickAdapter pickerAdapter;
	private CardPickedAdapter pickedAdapter;
	private TextView pickedView;
	private Button playButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		App.debugPrint("SidedeckPickerSoloFragment.onCreateView");
		wrapperActivity = (GlobalActivity) getActivity();
		// Only the first call builds the view. Later calls take the else branch, which detaches
		// the cached view from its old parent, because Android refuses to add a view that already
		// has a parent.
		if (pickerView == null) {
			pickerView = inflater.inflate(R.layout.sidedeckpickgallery2, container, false);

			DialogFixer.fixActivityViewTree((ViewGroup) pickerView, App.customFont0, 0);

			// Starts the deck empty before saved cards are added back, so entries cannot pile up
			// on top of old ones.
			pickedCards.clear();
			pickedView = (TextView) pickerView.findViewById(R.id.TextViewCardsToPickCount);
			playButton = (Button) pickerView.findViewById(R.id.ButtonPickPlay);
			// Play stays disabled until the deck holds exactly SIDEDECK_SIZE cards.
			playButton.setEnabled(false);
			pickerGallery = (Gallery) pickerView.findViewById(R.id.galleryCardPicker);
			pickedGallery = (Gallery) pickerView.findViewById(R.id.galleryPickedCards);

			// create array of cards to pick from
			final HashMap<String, Card> baseCards = wrapperActivity.getBaseCards();
			// Each entry wraps one base card looked up by id. The order of these adds fixes each
			// card's gallery position and the index stored for it in pickedCards.
			cardPickers.add(new CardPicker(baseCards.get("p1"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("p2"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("p3"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("p4"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("p5"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("p6"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("m1"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("m2"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("m3"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("m4"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("m5"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("m6"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("pm1"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("pm2"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("pm3"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("pm4"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("pm5"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("pm6"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("pm12"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("dbl"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("s24"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("s36"), 10, 0));
			cardPickers.add(new CardPicker(baseCards.get("tpm1"), 10, 0));

			for (int ii = 0; ii < cardPickers.size(); ii++) {
				// Filled after the list is complete, so each id maps to its final index; for
				// example "p1" maps to 0 and "m3" to 8.
				cardPickerMap.put(cardPickers.get(ii).getCard().getId(), new Integer(ii));
			}

			// The result is null when nothing was saved. Otherwise each stored id becomes one
			// picked entry: saved ["p1","p1","m3"] gives pickedCards [0,0,8], with picked counts
			// of 2 for picker 0 and 1 for picker 8.
			String[] lastPicked = App.loadPickedCards(getActivity(), "sidedeckOffline");

			if (lastPicked != null) {

				for (int i = 0; i < lastPicked.length; i++) {
					pickedCards.add(new Integer(cardPickerMap.get(lastPicked[i])));
					cardPickers.get(cardPickerMap.get(lastPicked[i])).setPicked(cardPickers.get(cardPickerMap.get(lastPicked[i])).getPicked() + 1);
				}

			}

			if (pickedCards.size() == Game.SIDEDECK_SIZE) {
				playButton.setEnabled(true);
			}

			// Shows how many cards are still needed, computed as SIDEDECK_SIZE minus the picked
			// count. The subtraction runs before the concatenation with "" turns the number into
			// text.
			pickedView.setText(Game.SIDEDECK_SIZE - pickedCards.size() + "");

			// pass array to both galleries

			pickerAdapter = new CardPickAdapter(getActivity().getLayoutInflater(), App.customFont0, cardPickers);
			// Both adapters read the same cardPickers, and the picked adapter also reads
			// pickedCards, so every change below notifies both.
			pickedAdapter = new CardPickedAdapter(getActivity().getLayoutInflater(), cardPickers, pickedCards);

			// Both buttons start disabled and are switched on only by the gallery selection
			// listeners.
			pickerView.findViewById(R.id.buttonSelectCard).setEnabled(false);
			pickerView.findViewById(R.id.buttonUnselectCard).setEnabled(false);

			pickerGallery.setAdapter(pickerAdapter);

			pickedGallery.setAdapter(pickedAdapter);

			pickerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				Integer unlockLimit;

				String selCard;

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// Select is enabled only when this card has copies left (count minus picked
					// above zero) and the deck is not yet full.
					pickerView.findViewById(R.id.buttonSelectCard).setEnabled((cardPickers.get(pos).getCount() - cardPickers.get(pos).getPicked()) > 0 && pickedCards.size() < Game.SIDEDECK_SIZE);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					pickerView.findViewById(R.id.buttonSelectCard).setEnabled(false);
				}
			});

			pickerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
					// A click on the item already selected acts like pressing select, and the
					// enabled check keeps the same limits. Clicks on other items are handled only
					// by the gallery's own selection.
					if (parent.getSelectedItemPosition() == pos && pickerView.findViewById(R.id.buttonSelectCard).isEnabled()) {
						pickerView.findViewById(R.id.buttonSelectCard).performClick();
					}
				}
			});

			pickedGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// Any selected card in the picked gallery can be removed, so no count check is
					// needed here.
					pickerView.findViewById(R.id.buttonUnselectCard).setEnabled(true);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					pickerView.findViewById(R.id.buttonUnselectCard).setEnabled(false);
				}
			});

			pickedGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
					if (parent.getSelectedItemPosition() == pos && pickerView.findViewById(R.id.buttonUnselectCard).isEnabled()) {
						pickerView.findViewById(R.id.buttonUnselectCard).performClick();
					}
				}
			});

			pickerView.findViewById(R.id.buttonUnselectCard).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pickedGallery.getSelectedItemPosition() != Gallery.INVALID_POSITION) {
						// Because the argument is an int, remove takes the index overload: it
						// drops the entry at that position and returns the stored picker index,
						// whose picked count is then lowered by one.
						Integer toRemove = pickedCards.remove(pickedGallery.getSelectedItemPosition());
						cardPickers.get(toRemove).setPicked(cardPickers.get(toRemove).getPicked() - 1);
						pickedAdapter.notifyDataSetChanged();
						pickerAdapter.notifyDataSetChanged();
						pickedView.setText(Game.SIDEDECK_SIZE - pickedCards.size() + "");

						// Recomputed because removing a card may free a copy or a deck slot and
						// re-enable select.
						pickerView.findViewById(R.id.buttonSelectCard).setEnabled(
								(pickerGallery.getSelectedItemPosition() != Gallery.INVALID_POSITION)
										&& ((cardPickers.get(pickerGallery.getSelectedItemPosition()).getCount() - cardPickers.get(pickerGallery.getSelectedItemPosition())
												.getPicked()) > 0 && pickedCards.size() < Game.SIDEDECK_SIZE));

						// check for play button enabling
						playButton.setEnabled(pickedCards.size() == Game.SIDEDECK_SIZE);

					}
				}
			});

			pickerView.findViewById(R.id.buttonSelectCard).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pickerGallery.getSelectedItemPosition() != Gallery.INVALID_POSITION) {
						// Appends the currently selected picker index and then raises that
						// picker's picked count, keeping the two in step.
						pickedCards.add(new Integer(pickerGallery.getSelectedItemPosition()));
						cardPickers.get(pickerGallery.getSelectedItemPosition()).setPicked(cardPickers.get(pickerGallery.getSelectedItemPosition()).getPicked() + 1);
						pickedAdapter.notifyDataSetChanged();
						pickerAdapter.notifyDataSetChanged();
						pickedView.setText(Game.SIDEDECK_SIZE - pickedCards.size() + "");
						// After adding, select turns off if this was the card's last free copy or
						// the deck is now full.
						pickerView.findViewById(R.id.buttonSelectCard).setEnabled(
								(pickerGallery.getSelectedItemPosition() != Gallery.INVALID_POSITION)
										&& ((cardPickers.get(pickerGallery.getSelectedItemPosition()).getCount() - cardPickers.get(pickerGallery.getSelectedItemPosition())
												.getPicked()) > 0 && pickedCards.size() < Game.SIDEDECK_SIZE));

						// check for play button enabling
						playButton.setEnabled(pickedCards.size() == Game.SIDEDECK_SIZE);
					}
				}
			});

			pickerView.findViewById(R.id.ButtonPickCancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((GlobalActivity) getActivity()).actionMainScreen();
				}
			});

			pickerView.findViewById(R.id.ButtonPickClear).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// clear all picked cards
					pickedCards.clear();
					pickedView.setText(Game.SIDEDECK_SIZE - pickedCards.size() + "");
					for (int i = 0; i < cardPickers.size(); i++) {
						cardPickers.get(i).setPicked(0);
					}
					pickerAdapter.notifyDataSetChanged();
					pickedAdapter.notifyDataSetChanged();

					// No deck-size check is needed here, because the deck is empty after clearing.
					pickerView.findViewById(R.id.buttonSelectCard).setEnabled(
							(pickerGallery.getSelectedItemPosition() != Gallery.INVALID_POSITION)
									&& ((cardPickers.get(pickerGallery.getSelectedItemPosition()).getCount() - cardPickers.get(pickerGallery.getSelectedItemPosition()).getPicked()) > 0));

					playButton.setEnabled(false);
				}
			});

			playButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Writes the deck under the same key that onCreateView reads, before switching
					// to the solo screen.
					savePickedCards();

					((GlobalActivity) getActivity()).actionPlaySolo();

				}
			});

		} else {
			((ViewGroup) pickerView.getParent()).removeView(pickerView);
		}
		return pickerView;
	}

	/**
	 * Rebuilds the id list in picker order from the picked counts, not in pick order. Picking m3
	 * then p1 saves ["p1","m3"], so a reload restores the counts but not the original sequence.
	 */
	private void savePickedCards() {
		ArrayList<String> prepicked = new ArrayList<String>();
		for (int i = 0; i < cardPickers.size(); i++) {
			for (int j = 0; j < cardPickers.get(i).getPicked(); j++) {
				prepicked.add(cardPickers.get(i).getCard().getId());
			}
		}
		// Copies the list into a String array of the same length for App.savePickedCards.
		String[] pickedIds = new String[prepicked.size()];
		for (int k = 0; k < pickedIds.length; k++) {
			pickedIds[k] = prepicked.get(k);
		}
		App.savePickedCards(getActivity(), "sidedeckOffline", pickedIds);
	}
}
