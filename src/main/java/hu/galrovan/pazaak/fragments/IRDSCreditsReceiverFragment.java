/*
 * Callback that delivers the player's current credit count.
 */
package hu.galrovan.pazaak.fragments;

public interface IRDSCreditsReceiverFragment {
	public void onReceivedCredits(int credits);

}
