/*
 * Runs a card shop as four galleries of side-deck cards, one per tab, with a radio group switching
 * tabs through a sliding view animator. On start it asks the activity's control thread for the
 * player's side deck if the activity has none, and then for shop prices. The replies come back
 * through onReceivedSidedeck and onReceivedShopCards, which fill the owned-count and price maps
 * that every gallery item reads each time it is drawn. A tap on a centred card checks its price,
 * the credits and the ten-copy limit, stores the card id in tmpTag and opens a confirm dialog.
 * confirmBuyShopCard then sends the purchase, and onReceivedBuyCardResult updates the counts and
 * credits.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.game.Card;
import hu.galrovan.pazaak.util.DialogFixer;

import java.util.HashMap;

public class CardshopFragment extends Fragment implements IRDSSidedeckReceiverFragment, IRDSCardshopReceiverFragment {
	// context
	private GlobalActivity wrapperActivity;

	private App mApp;

	// navigation
	private View cardshopView;
	private ViewAnimator animator;
	private RadioGroup swapbuttons;
	/**
	 * Index of the animator child now on screen; the tab listener compares it with the new index
	 * to pick the slide direction.
	 */
	private int currentView = 0;

	// formats
	private String formatCost;
	/**
	 * Loaded from resources in onCreateView. formatCost takes the price, formatInfo takes the
	 * owned and buyable counts, and formatConfirm takes the price.
	 */
	private String formatInfo;
	private String formatConfirm;

	// animations
	private Animation slideInFromBottom;
	private Animation slideInFromTop;

	private Animation slideOutToBottom;
	private Animation slideOutToTop;

	// cache
	private HashMap<String, Integer> sidedeckCounts = new HashMap<String, Integer>();
	/**
	 * Map card id to copies in the side deck and card id to shop price. Every CardAdapter reads
	 * both, so the galleries must be notified after either one changes.
	 */
	private HashMap<String, Integer> cardPrices = new HashMap<String, Integer>();

	// card category tabs
	private String[][] cardsGrouped = { { "p1", "p2", "p3", "p4", "p5", "p6" }, { "m1", "m2", "m3", "m4", "m5", "m6" },
			{ "pm1", "pm2", "pm3", "pm4", "pm5", "pm6" }, { "pm12", "s24", "s36", "dbl", "tpm1" } };
	/**
	 * Parallel tables: row i is the tab shown by gallery i and column j is one card. cardsGrouped,
	 * cardTitles and cardDetails must keep the same shape, which is three rows of six and one row
	 * of five.
	 */
	private int[][] cardTitles = { { R.string.card_title_p1, R.string.card_title_p2, R.string.card_title_p3, R.string.card_title_p4,
			R.string.card_title_p5, R.string.card_title_p6 }, { R.string.card_title_m1, R.string.card_title_m2, R.string.card_title_m3,
			R.string.card_title_m4, R.string.card_title_m5, R.string.card_title_m6 },
			{ R.string.card_title_pm1, R.string.card_title_pm2, R.string.card_title_pm3, R.string.card_title_pm4, R.string.card_title_pm5,
					R.string.card_title_pm6 }, { R.string.card_title_pm12, R.string.card_title_s24, R.string.card_title_s36,
					R.string.card_title_dbl, R.string.card_title_tpm1 } };
	private int[][] cardDetails = {
			{ R.string.card_details_p1, R.string.card_details_p2, R.string.card_details_p3, R.string.card_details_p4, R.string.card_details_p5,
					R.string.card_details_p6 }, { R.string.card_details_m1, R.string.card_details_m2, R.string.card_details_m3,
					R.string.card_details_m4, R.string.card_details_m5, R.string.card_details_m6 },
			{ R.string.card_details_pm1, R.string.card_details_pm2, R.string.card_details_pm3, R.string.card_details_pm4, R.string.card_details_pm5,
					R.string.card_details_pm6 }, { R.string.card_details_pm12, R.string.card_details_s24, R.string.card_details_s36,
					R.string.card_details_dbl, R.string.card_details_tpm1 } };
	/**
	 * Filled from the animator's four children in order, so gallery i, tab index i and table row i
	 * all refer to the same tab.
	 */
	private Gallery[] cardGalleries = new Gallery[4];

	/**
	 * Card id awaiting purchase confirmation; the click handler sets it before opening the dialog
	 * and confirmBuyShopCard reads it.
	 */
	private String tmpTag = null;

	// The framework makes a fragment anew with this when it restores the activity.
	public CardshopFragment() {
		this(null);
	}

	public CardshopFragment(App mApp) {
		super();
		this.mApp = mApp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		wrapperActivity = (GlobalActivity) getActivity();

		// The view is built only once and kept across onCreateView calls. On later calls it is
		// detached from its old parent instead, since a view can have only one parent.
		if (cardshopView == null) {
			cardshopView = inflater.inflate(R.layout.cardshop, container, false);

			// lock down the interface for custom font
			DialogFixer.fixActivityViewTree((ViewGroup) cardshopView, App.customFont0, 0);

			// create formats
			formatCost = getString(R.string.format_cardshop_cardinfo_cost);
			formatInfo = getString(R.string.format_cardshop_cardinfo_available);
			formatConfirm = getString(R.string.format_cardshop_confirm);

			// navigation
			animator = (ViewAnimator) cardshopView.findViewById(R.id.ViewAnimatorCardShop);
			swapbuttons = (RadioGroup) cardshopView.findViewById(R.id.RadioGroupCardshopButtons);

			// animations
			slideInFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slideinfromtop);
			slideInFromBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slideinfrombottom);

			slideOutToTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slideouttotop);
			slideOutToBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slideouttobottom);

			// interpolator
			AccelerateDecelerateInterpolator transl = new AccelerateDecelerateInterpolator();
			// The interpolator goes on the animations the animator already has from its layout.
			animator.getInAnimation().setInterpolator(transl);
			animator.getOutAnimation().setInterpolator(transl);

			swapbuttons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					View v = cardshopView.findViewById(checkedId);
					// Each radio button's tag holds its tab index as text; for example "2" shows
					// animator child 2.
					int index = Integer.parseInt((String) v.getTag());

					if (currentView != index) {
						// Moving to a higher tab slides the new page in from the bottom, and
						// moving to a lower tab slides it in from the top.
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
			});

			cardGalleries[0] = (Gallery) (animator.getChildAt(0));
			cardGalleries[1] = (Gallery) (animator.getChildAt(1));
			cardGalleries[2] = (Gallery) (animator.getChildAt(2));
			cardGalleries[3] = (Gallery) (animator.getChildAt(3));

			AdapterView.OnItemClickListener buyCard = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The Gallery reports taps on side items too, but only a tap on the item that
					// is already selected starts a purchase.
					if (parent.getSelectedItemPosition() == position) {
						// The tag is the card id that CardAdapter.getView set on the item view.
						String t = (String) view.getTag();

						if (cardPrices.containsKey(t)) {
							int p = cardPrices.get(t);

							// A price of zero or less marks a card as not for sale. For example,
							// price 30 with 25 credits falls through to the not-enough-credits
							// branch.
							if (p > 0 && p <= wrapperActivity.getCredits()) {
								if (sidedeckCounts.containsKey(t)) {
									// Ten copies per card is the cap, the same limit CardAdapter
									// uses for its buyable count.
									if (sidedeckCounts.get(t) < 10) {
										if (wrapperActivity.isQueued())
											wrapperActivity.displayMessage(getString(R.string.msg_shop_notavailable_queued));
										else {
											tmpTag = t;
											wrapperActivity.setCardshopMessage(String.format(formatConfirm, String.valueOf(cardPrices.get(tmpTag))));
											wrapperActivity.showDialog(GlobalActivity.DIALOG_BUY_CARD);
										}
									} else
										wrapperActivity.displayMessage(getString(R.string.msg_shop_notavailable));
								} else {
									// A card with no copies yet goes straight to confirmation.
									tmpTag = t;
									wrapperActivity.setCardshopMessage(String.format(formatConfirm, String.valueOf(cardPrices.get(tmpTag))));
									wrapperActivity.showDialog(GlobalActivity.DIALOG_BUY_CARD);
								}
							} else if (p > 0) {
								if (wrapperActivity.isQueued())
									wrapperActivity.displayMessage(getString(R.string.msg_shop_notavailable_queued));
								else
									wrapperActivity.displayMessage(getString(R.string.msg_shop_notenoughcredits));
							} else
								wrapperActivity.displayMessage(getString(R.string.msg_shop_notavailable));
						}
					}
				}
			};

			// Each adapter gets its table row, the activity's base cards and a snapshot of the
			// credits, which setCredits refreshes later.
			cardGalleries[0].setAdapter(new CardAdapter(getActivity(), cardsGrouped[0], cardTitles[0], cardDetails[0], wrapperActivity
					.getBaseCards(), wrapperActivity.getCredits()));
			cardGalleries[1].setAdapter(new CardAdapter(getActivity(), cardsGrouped[1], cardTitles[1], cardDetails[1], wrapperActivity
					.getBaseCards(), wrapperActivity.getCredits()));
			cardGalleries[2].setAdapter(new CardAdapter(getActivity(), cardsGrouped[2], cardTitles[2], cardDetails[2], wrapperActivity
					.getBaseCards(), wrapperActivity.getCredits()));
			cardGalleries[3].setAdapter(new CardAdapter(getActivity(), cardsGrouped[3], cardTitles[3], cardDetails[3], wrapperActivity
					.getBaseCards(), wrapperActivity.getCredits()));

			cardGalleries[0].setOnItemClickListener(buyCard);
			cardGalleries[1].setOnItemClickListener(buyCard);
			cardGalleries[2].setOnItemClickListener(buyCard);
			cardGalleries[3].setOnItemClickListener(buyCard);
		} else
			((ViewGroup) (cardshopView.getParent())).removeView(cardshopView);

		return cardshopView;
	}

	/**
	 * Sends the purchase of tmpTag and shows a progress dialog that onReceivedBuyCardResult
	 * dismisses. A tap must have set tmpTag first.
	 */
	public void confirmBuyShopCard() {
		wrapperActivity.setProgressDialogMessage(getString(R.string.label_purchase_in_progress));
		wrapperActivity.showDialog(GlobalActivity.DIALOG_PROGRESS);

		wrapperActivity.getRdsControlThread().serverBuyShopCard(tmpTag);
	}

	// *** FRAGMENT LIFECYCLE METHODS ***//
	@Override
	public void onStart() {
		super.onStart();

		// check if we have connection
		if (wrapperActivity.getRdsControlThread() != null && wrapperActivity.getRdsControlThread().isConnected()) {
			// Owned counts cannot be built without a side deck, so the cards are fetched first and
			// onReceivedSidedeck chains the shop request. With no connected thread nothing is
			// requested, and on a first visit the items keep the offline label.
			if (wrapperActivity.getSidedeck() == null) {
				// request card details first
				wrapperActivity.setProgressDialogMessage(getString(R.string.label_loading_details));
				wrapperActivity.showDialog(GlobalActivity.DIALOG_PROGRESS);

				wrapperActivity.getRdsControlThread().serverGetCards();
			} else {
				// request shop details
				wrapperActivity.setProgressDialogMessage(getString(R.string.label_loading_shop));
				wrapperActivity.showDialog(GlobalActivity.DIALOG_PROGRESS);

				wrapperActivity.getRdsControlThread().serverGetShopCards();
			}
		}
	}

	// *** GLOBAL ACTIVITY CALLBACK ***//
	@Override
	public void onReceivedShopCards(HashMap<String, Integer> cardshop) {
		try {
			// Dismissing throws if the progress dialog is not showing, so errors are ignored.
			wrapperActivity.dismissDialog(GlobalActivity.DIALOG_PROGRESS);
		} catch (Exception e) {
		}

		// The side deck is a comma-separated list of card ids; for example "p1,p1,m3" gives p1=2
		// and m3=1.
		String[] sdeck = wrapperActivity.getSidedeck().split(",");

		// recount from scratch so repeated visits don't accumulate
		sidedeckCounts.clear();
		for (int i = 0; i < sdeck.length; i++)
			if (sidedeckCounts.containsKey(sdeck[i]))
				sidedeckCounts.put(sdeck[i], new Integer(sidedeckCounts.get(sdeck[i]).intValue() + 1));
			else
				sidedeckCounts.put(sdeck[i], new Integer(1));

		// The map from the reply replaces the old one by reference, not by copy.
		cardPrices = cardshop;

		((BaseAdapter) cardGalleries[0].getAdapter()).notifyDataSetChanged();
		((BaseAdapter) cardGalleries[1].getAdapter()).notifyDataSetChanged();
		((BaseAdapter) cardGalleries[2].getAdapter()).notifyDataSetChanged();
		((BaseAdapter) cardGalleries[3].getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onReceivedBuyCardResult(boolean success, String card) {
		try {
			wrapperActivity.dismissDialog(GlobalActivity.DIALOG_PROGRESS);
		} catch (Exception e) {
		}

		// On success the count is bumped locally rather than by refetching the side deck. Every
		// adapter then takes the activity's current credit balance and redraws.
		if (success) {
			if (sidedeckCounts.containsKey(card))
				sidedeckCounts.put(card, new Integer(sidedeckCounts.get(card).intValue() + 1));
			else
				sidedeckCounts.put(card, new Integer(1));

			((CardAdapter) cardGalleries[0].getAdapter()).setCredits(wrapperActivity.getCredits());
			((CardAdapter) cardGalleries[1].getAdapter()).setCredits(wrapperActivity.getCredits());
			((CardAdapter) cardGalleries[2].getAdapter()).setCredits(wrapperActivity.getCredits());
			((CardAdapter) cardGalleries[3].getAdapter()).setCredits(wrapperActivity.getCredits());

			wrapperActivity.showServerMessage(getString(R.string.title_shop_purchase_ok), getString(R.string.msg_shop_purchase_ok));
		} else
			wrapperActivity.showServerMessage(getString(R.string.title_shop_purchase_error), getString(R.string.msg_shop_purchase_error));
	}

	@Override
	public void onReceivedSidedeck(String cards) {
		// Checks the activity's stored side deck, not the cards argument. If it is set, the shop
		// request follows and its reply closes the progress dialog; otherwise the dialog is closed
		// here.
		if (wrapperActivity.getSidedeck() != null)
			wrapperActivity.getRdsControlThread().serverGetShopCards();
		else
			try {
				wrapperActivity.dismissDialog(GlobalActivity.DIALOG_PROGRESS);
			} catch (Exception e) {
			}
	}

	// *** ADAPTER FOR CARD GALLERY ***//
	private class CardAdapter extends BaseAdapter {
		/**
		 * Feeds one gallery with one item per card id. The title and details come from the
		 * matching resource ids, while prices and owned counts are read from the fragment's maps
		 * at draw time.
		 */
		private String[] cards;
		private int[] titles, details;
		/**
		 * Must hold every id in cards, since getView reads its drawable with no null check.
		 */
		private HashMap<String, Card> baseCards;
		/**
		 * Credit balance used for the buyable count; setCredits replaces it.
		 */
		private int credits;

		private LayoutInflater inflater;

		public CardAdapter(Context context, String[] cards, int[] cardTitles, int[] cardDetails, HashMap<String, Card> baseCards, int credits) {
			this.cards = cards;

			this.titles = cardTitles;
			this.details = cardDetails;

			this.baseCards = baseCards;
			this.credits = credits;

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Redraws the gallery so every item recomputes its buyable count from the new balance.
		 */
		public void setCredits(int credits) {
			this.credits = credits;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cards.length;
		}

		@Override
		public Object getItem(int position) {
			return cards[position];
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret;

			// Recycled views already carry the font, so it is set only on a fresh inflate.
			if (convertView == null) {
				ret = inflater.inflate(R.layout.cardshopitem, null);
				// this treeview is not locked, so we lock it down now :)
				((TextView) ret.findViewById(R.id.TextViewCardTitle)).setTypeface(App.customFont0);
				((TextView) ret.findViewById(R.id.TextViewCardDetails)).setTypeface(App.customFont0);
				((TextView) ret.findViewById(R.id.TextViewCardInfoCost)).setTypeface(App.customFont0);
				((TextView) ret.findViewById(R.id.TextViewCardInfo)).setTypeface(App.customFont0);
			} else
				ret = convertView;

			((ImageView) ret.findViewById(R.id.ImageViewCard)).setImageDrawable(baseCards.get(cards[position]).getCardDrawable());
			((TextView) ret.findViewById(R.id.TextViewCardTitle)).setText(titles[position]);
			((TextView) ret.findViewById(R.id.TextViewCardDetails)).setText(details[position]);

			// Cards missing from the price map, as before any shop reply arrives, hide the cost
			// and show the offline label.
			if (CardshopFragment.this.cardPrices.containsKey(cards[position])) {
				int price = CardshopFragment.this.cardPrices.get(cards[position]), has, available;

				if (CardshopFragment.this.sidedeckCounts.containsKey(cards[position]))
					has = CardshopFragment.this.sidedeckCounts.get(cards[position]);
				else
					has = 0;

				// A price of 0 means no copies are buyable, which also avoids dividing by zero
				// below.
				if (price == 0)
					available = 0;
				else {
					// The buyable count is the whole copies affordable, capped at 10 and then at
					// the room left under the ten-copy limit. For example, 250 credits at price 30
					// gives 8, and with 4 owned it becomes 6.
					available = credits / price;

					if (available > 10)
						available = 10;

					if (available < 0)
						available = 0;

					if (available > 10)
						available = 10;

					if (available > 10 - has)
						available = 10 - has;
				}

				ret.findViewById(R.id.TextViewCardInfoCost).setVisibility(View.VISIBLE);
				((TextView) ret.findViewById(R.id.TextViewCardInfoCost)).setText(String.format(formatCost, String.valueOf(price)));
				((TextView) ret.findViewById(R.id.TextViewCardInfo)).setText(String.format(formatInfo, has == 0 ? "none" : String.valueOf(has),
						available == 0 ? "none" : String.valueOf(available)));
			} else {
				ret.findViewById(R.id.TextViewCardInfoCost).setVisibility(View.GONE);
				((TextView) ret.findViewById(R.id.TextViewCardInfo)).setText(R.string.label_cardshop_offline);
			}

			// The click listener reads this tag to learn which card was tapped.
			ret.setTag(cards[position]);
			return ret;
		}
	}
}
