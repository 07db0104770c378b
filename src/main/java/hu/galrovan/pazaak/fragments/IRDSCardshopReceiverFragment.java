/*
 * Callbacks for shop prices by card id and for a purchase outcome.
 */
package hu.galrovan.pazaak.fragments;

import java.util.HashMap;

public interface IRDSCardshopReceiverFragment {
	public void onReceivedShopCards(HashMap<String, Integer> cards);
	public void onReceivedBuyCardResult(boolean success, String card);
}
