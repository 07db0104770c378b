/*
 * Callback fired when the player's side deck string arrives.
 */
package hu.galrovan.pazaak.fragments;

public interface IRDSSidedeckReceiverFragment {
	public void onReceivedSidedeck(String cards);
}
