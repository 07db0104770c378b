/*
 * Declares in one interface every callback of the IRDS receiver interfaces, without extending
 * them. It adds events for client init, connecting, failed connect or login, disconnect, new match
 * and acquired credits. The narrower interfaces let a fragment take only its part, as
 * CardshopFragment does with the side-deck and shop callbacks.
 */
package hu.galrovan.pazaak.fragments;

import java.util.HashMap;
import java.util.List;

public interface INetworkFragment {
	public void onEndSet(int winner, boolean tie, int[] roundswon);
	public void onStartSet(int startingPlayer, int turn, String turnCard, int[] scores);
	public void onStartGame(int startingPlayer, String startingCard, int[] scores);
	public void onSetMyTurn(int startingSide, int setTurn, String cardId, int[] scores, boolean forceStand, boolean opponentStands);
	public void onPutCardFinished(boolean isStand);
	public void onInitMatch(String[] avaibleCards);
	public void onMatchCancelled();

	public void onReceivedInitClient(int minVersion, String nickname, int credits, String avatar);
	public void onReceivedCredits(int credits);
	public void onReceivedSidedeck(String cards);
	public void onReceivedAchievements(List<Integer> achID);

	public void onReceivedShopCards(HashMap<String, Integer> cards);
	public void onReceivedBuyCardResult(boolean success, String card);
	
	public void onRegistrationResult(boolean success);
	
	public void onConnected();
	public void onCannotConnect();
	public void onCannotLogin();
	public void onDisconnected();
	
	public void onNewMatch(boolean isMyTurn, int wagerId, String player0, String player1);
	public void onQueued();
	public void onAquiredCredits(int count);
}
