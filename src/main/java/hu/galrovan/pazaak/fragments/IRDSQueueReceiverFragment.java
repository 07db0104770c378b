/*
 * Callback fired when the player has been placed in a queue.
 */
package hu.galrovan.pazaak.fragments;

public interface IRDSQueueReceiverFragment {

	public void onQueued();

}
