/*
 * Callbacks for match progress: set and game starts, set ends with rounds won, turn handoff with
 * scores and stand flags, finished card placement, match setup with offered cards, and
 * cancellation.
 */
package hu.galrovan.pazaak.fragments;

public interface IRDSMatchReceiverFragment {
	public void onEndSet(int winner, boolean tie, int[] roundswon);
	public void onStartSet(int startingPlayer, int turn, String turnCard, int[] scores);
	public void onStartGame(int startingPlayer, String startingCard, int[] scores);
	public void onSetMyTurn(int startingSide, int setTurn, String cardId, int[] scores, boolean forceStand, boolean opponentStands);
	public void onPutCardFinished(boolean isStand);
	public void onInitMatch(String[] avaibleCards);
	public void onMatchCancelled();
}
