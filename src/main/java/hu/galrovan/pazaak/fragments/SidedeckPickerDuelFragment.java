/*
 * Lets the player choose Game.SIDEDECK_SIZE cards for an online duel from the cards of their
 * sidedeck. The sidedeck string comes from the hosting GlobalActivity or is fetched from the
 * server in onStart. refreshAvailableCards turns it into one CardPicker per distinct card id and
 * restores the choice last saved under "sidedeckOnline". The upper gallery shows cardPickers and
 * the lower one shows pickedCards. The select and unselect buttons move one copy between them,
 * each time updating both lists, the adapters, the remaining-count label and the button states.
 * Play saves the choice and, like cancel, returns to the duel overview.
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

public class SidedeckPickerDuelFragment extends Fragment implements
		IRDSSidedeckReceiverFragment {
	private View pickerView;
	private Gallery pickerGallery, pickedGallery;
	private CardPickAdapter pickerAdapter;
	private CardPickedAdapter pickedAdapter;
	private GlobalActivity wrapperActivity;
	/**
	 * One entry per distinct card id, in the order the id first appears in the sidedeck; each
	 * entry holds the card, how many copies the sidedeck has, and how many of those are picked.
	 */
	private ArrayList<CardPicker> cardPickers;
	/**
	 * Indices into cardPickers, one entry per picked copy, in pick order. Index i appears as many
	 * times as cardPickers.get(i).getPicked(), and every handler that changes one list changes the
	 * other.
	 */
	private ArrayList<Integer> pickedCards = new ArrayList<Integer>();
	private Button playButton;
	/**
	 * Card id to Card, used to give each picker its Card.
	 */
	HashMap<String, Card> baseCards;
	private TextView pickedView;

	private App mApp;
	// The framework makes a fragment anew with this when it restores the activity.
	public SidedeckPickerDuelFragment() {
		this(null);
	}

	public SidedeckPickerDuelFragment( App inApp ){ mApp = inApp; }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		wrapperActivity = (GlobalActivity) getActivity();
		if (pickerView == null) {
			pickerView = inflater.inflate(R.layout.sidedeckpickgallery2,
					container, false);
			DialogFixer.fixActivityViewTree((ViewGroup) pickerView, App.customFont0, 0);

			pickedView = (TextView) pickerView
					.findViewById(R.id.TextViewCardsToPickCount);
			playButton = (Button) pickerView.findViewById(R.id.ButtonPickPlay);
			// Stays disabled until exactly Game.SIDEDECK_SIZE cards are picked.
			playButton.setEnabled(false);
			playButton.setText(R.string.label_ok);

			pickerGallery = (Gallery) pickerView.findViewById(R.id.galleryCardPicker);
			pickedGallery = (Gallery) pickerView.findViewById(R.id.galleryPickedCards);

			baseCards = wrapperActivity.getBaseCards();
			cardPickers = new ArrayList<CardPicker>();
			pickerAdapter = new CardPickAdapter(getActivity().getLayoutInflater(),App.customFont0, cardPickers);
			pickedAdapter = new CardPickedAdapter(getActivity().getLayoutInflater(), cardPickers, pickedCards);

			pickerView.findViewById(R.id.buttonSelectCard).setEnabled(false);
			pickerView.findViewById(R.id.buttonUnselectCard).setEnabled(false);
			pickerGallery.setAdapter(pickerAdapter);
			pickedGallery.setAdapter(pickedAdapter);
			/*
			 * Button press interactions
			 */
			pickerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Select is allowed only when the centred card has copies left and the deck is
					// not full; for example, a card with count 2 and picked 2 has 0 left, so the
					// button is disabled.
					pickerView.findViewById(R.id.buttonSelectCard).setEnabled(
							(cardPickers.get(position).getCount() - cardPickers
									.get(position).getPicked()) > 0
									&& pickedCards.size() < Game.SIDEDECK_SIZE);
				}

				public void onNothingSelected(AdapterView<?> parent) {
					pickerView.findViewById(R.id.buttonSelectCard).setEnabled(
							false);
				}
			});
			pickerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A tap on the item that is already selected acts as pressing select, but only
					// while that button is enabled; a tap elsewhere only moves the selection.
					if (parent.getSelectedItemPosition() == position
							&& pickerView.findViewById(R.id.buttonSelectCard)
									.isEnabled()) {
						pickerView.findViewById(R.id.buttonSelectCard)
								.performClick();
					}
				}
			});

			pickedGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					pickerView.findViewById(R.id.buttonUnselectCard)
							.setEnabled(true);
				}

				public void onNothingSelected(AdapterView<?> parent) {
					pickerView.findViewById(R.id.buttonUnselectCard)
							.setEnabled(false);
				}
			});
			pickedGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (parent.getSelectedItemPosition() == position
							&& pickerView.findViewById(R.id.buttonUnselectCard)
									.isEnabled()) {
						pickerView.findViewById(R.id.buttonUnselectCard)
								.performClick();
					}
				}
			});

			pickerView.findViewById(R.id.buttonUnselectCard)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// -1 is AdapterView.INVALID_POSITION, meaning nothing is selected.
							if (pickedGallery.getSelectedItemPosition() != -1) {
								// The position is an int, so List.remove(int) removes by position
								// and returns the stored cardPickers index, whose picked count is
								// then lowered by one.
								Integer toRemove = pickedCards.remove(pickedGallery
										.getSelectedItemPosition());
								cardPickers.get(toRemove).setPicked(
										cardPickers.get(toRemove).getPicked()-1);
								pickedAdapter.notifyDataSetChanged();
								pickerAdapter.notifyDataSetChanged();
								pickedView.setText((Game.SIDEDECK_SIZE - pickedCards.size()) + "");
								// Recomputes the select button for the card the upper gallery
								// shows, since removing a copy may have freed a slot or a copy of
								// that card.
								pickerView.findViewById(R.id.buttonSelectCard)
										.setEnabled(
												(pickerGallery.getSelectedItemPosition() != -1)
														&& (cardPickers
																.get(pickerGallery
																		.getSelectedItemPosition())
																.getCount()
																- cardPickers
																		.get(
																				pickerGallery
																						.getSelectedItemPosition())
																		.getPicked() > 0
																&& pickedCards
																		.size() < Game.SIDEDECK_SIZE));
								playButton
										.setEnabled(pickedCards.size() == Game.SIDEDECK_SIZE);
							}
						}
					});
			pickerView.findViewById(R.id.buttonSelectCard).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							if (pickerGallery.getSelectedItemPosition() != -1) {
								// The selected upper-gallery position is the cardPickers index, so
								// it is appended to pickedCards and that picker's count is raised
								// by one, keeping the two lists in step.
								pickedCards.add(new Integer(pickerGallery
										.getSelectedItemPosition()));
								cardPickers.get(
										pickerGallery.getSelectedItemPosition())
										.setPicked(
												cardPickers
														.get(
																pickerGallery
																		.getSelectedItemPosition())
														.getPicked() + 1);
								pickedAdapter.notifyDataSetChanged();
								pickerAdapter.notifyDataSetChanged();
								pickedView.setText((Game.SIDEDECK_SIZE - pickedCards.size())
										+ "");
								// Uses the same rule as onItemSelected; for example, once
								// pickedCards reaches Game.SIDEDECK_SIZE the button turns off.
								pickerView.findViewById(R.id.buttonSelectCard)
										.setEnabled(
												(pickerGallery.getSelectedItemPosition() != -1)
														&& (cardPickers
																.get(pickerGallery
																		.getSelectedItemPosition())
																.getCount()
																- cardPickers
																		.get(
																				pickerGallery
																						.getSelectedItemPosition())
																		.getPicked() > 0
																&& pickedCards
																		.size() < Game.SIDEDECK_SIZE));
								playButton
										.setEnabled(pickedCards.size() == Game.SIDEDECK_SIZE);
							}
						}
					});
			/*
			 * Cancel, clear and play buttons
			 */
			pickerView.findViewById(R.id.ButtonPickCancel).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							wrapperActivity.actionMatchOverviewDuel();
						}
					});
			pickerView.findViewById(R.id.ButtonPickClear).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							clearSelectedCards();
						}
					});
			playButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					savePickedCards();
					wrapperActivity.actionMatchOverviewDuel();
				}
			});

		} else
			((ViewGroup) pickerView.getParent()).removeView(pickerView);
		return pickerView;
	}

	@Override
	public void onStart() {
		super.onStart();
		if(wrapperActivity.getRdsControlThread()==null)
			return; // restored with the activity, which has not started its connection yet
		// With no sidedeck held by the activity, a progress dialog is shown and the cards are
		// requested from the server, and onReceivedSidedeck dismisses the dialog. Otherwise the
		// pickers are built only when cardPickers is empty, so a fragment that already has them
		// keeps its current picks.
		if(wrapperActivity.getSidedeck()==null){
				wrapperActivity.setProgressDialogMessage("getting your sidedeck");
				wrapperActivity.showDialog(GlobalActivity.DIALOG_PROGRESS);
				wrapperActivity.getRdsControlThread().serverGetCards();
		}
		else if(cardPickers.isEmpty())
			refreshAvailableCards(wrapperActivity.getSidedeck().split(","));
	}

	/*
	 * Clear selected cards
	 */
	private void clearSelectedCards() {
		pickedCards.clear();
		pickedView.setText((Game.SIDEDECK_SIZE - pickedCards.size()) + "");
		for (int j = 0; j < cardPickers.size(); j++)
			cardPickers.get(j).setPicked(0);
		pickerAdapter.notifyDataSetChanged();
		pickedAdapter.notifyDataSetChanged();
		playButton.setEnabled(false);
		// The deck is empty here, so the fullness test is dropped and only the copies left of the
		// selected card count.
		pickerView.findViewById(R.id.buttonSelectCard).setEnabled(
				pickerGallery.getSelectedItemPosition() != -1
						&& cardPickers.get(
								pickerGallery.getSelectedItemPosition()).getCount()
								- cardPickers.get(
										pickerGallery.getSelectedItemPosition())
										.getPicked() > 0);
	}

	/*
	 * Save picked cards.
	 */
	private void savePickedCards() {
		// Writes each picker's id once per picked copy, grouped in cardPickers order rather than
		// pick order; for example, pickers A (picked 2) and B (picked 1) save A, A, B.
		ArrayList<String> prepicked = new ArrayList<String>();
		int i;
		for (i = 0; i < cardPickers.size(); i++) {
			for (int j = 0; j < cardPickers.get(i).getPicked(); j++)
				prepicked.add(cardPickers.get(i).getCard().getId());
		}
		String[] pickedIds = new String[prepicked.size()];
		for (i = 0; i < pickedIds.length; i++)
			pickedIds[i] = prepicked.get(i);
		App.savePickedCards(getActivity(),"sidedeckOnline", pickedIds);
	}

	/*
	 * Build the card pickers from the sidedeck and restore the last picked cards.
	 */
	private void refreshAvailableCards(String[] cards) {
		// Counts copies per id while keeping first-appearance order; for example, "A,B,A" gives
		// cardIdOrder [A, B] with counts A=2 and B=1, so the pickers are A(2, 0) and B(1, 0).
		HashMap<String, Integer> cardCounts = new HashMap<String, Integer>();
		ArrayList<String> cardIdOrder = new ArrayList<String>();
		cardPickers.clear();
		int i;
		for (i = 0; i < cards.length; i++) {

			if (cardCounts.containsKey(cards[i]))
				cardCounts.put(cards[i], new Integer(
						cardCounts.get(cards[i]).intValue() + 1));
			else {
				cardCounts.put(cards[i], new Integer(1));
				cardIdOrder.add(cards[i]);
			}
		}

		for (String c : cardIdOrder)
			cardPickers.add(new CardPicker(baseCards.get(c), cardCounts.get(c)
					.intValue(), 0));

		// Maps each card id back to its picker index so saved ids can be turned into pickedCards
		// entries.
		HashMap<String, Integer> cardPickerMap = new HashMap<String, Integer>();
		for (i = 0; i < cardPickers.size(); i++)
			cardPickerMap.put(cardPickers.get(i).getCard().getId(), new Integer(
					i));

		String[] lastPicked = App.loadPickedCards(getActivity(), "sidedeckOnline");
		pickedCards.clear();
		if (lastPicked != null) {
			for (i = 0; i < lastPicked.length; i++) {
				if (!cardPickerMap.containsKey(lastPicked[i]))
					continue; // a saved pick that the sidedeck no longer holds
				pickedCards.add(new Integer(cardPickerMap.get(lastPicked[i])));
				cardPickers.get(cardPickerMap.get(lastPicked[i])).setPicked(
						cardPickers.get(cardPickerMap.get(lastPicked[i]))
								.getPicked() + 1);
			}
		}
		// Play is enabled here only when the restored picks fill the deck.
		if (pickedCards.size() == Game.SIDEDECK_SIZE)
			playButton.setEnabled(true);
		pickedView.setText((Game.SIDEDECK_SIZE - pickedCards.size()) + "");
		pickerAdapter.notifyDataSetChanged();
		pickedAdapter.notifyDataSetChanged();
	}

	public void onReceivedSidedeck(String cards) {
		try{
			// Any exception from dismissing the dialog is ignored, so a reply that arrives with no
			// progress dialog showing is still processed.
			wrapperActivity.dismissDialog(GlobalActivity.DIALOG_PROGRESS);
		}
		catch(Exception e){
			
		}
		// The pickers are built from the received string only when the activity now holds a
		// sidedeck; otherwise the player is told and sent back to the duel overview.
		if(wrapperActivity.getSidedeck()!=null)
			refreshAvailableCards(cards.split(","));
		else{
			wrapperActivity.showServerMessage("deck error", "unable to load your sidedeck");
			wrapperActivity.actionMatchOverviewDuel();
		}
	}
}
