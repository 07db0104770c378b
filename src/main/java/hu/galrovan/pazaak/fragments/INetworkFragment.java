package hu.galrovan.pazaak.fragments;

import java.util.HashMap;
import java.util.List;

public interface INetworkFragment {
	public void onEndSet(int clientID, boolean isEqual, int[] cards);
	public void onStartSet(int setNumber, int clientIndex, String player, int[] sidedeckIndexes);
	public void onStartGame(int clientID, String opponent, int[] sidedeckIndexes);
	public void onSetMyTurn(int setNumber, int clientID, String opponent, int[] set, boolean tossedCoin, boolean last);
	public void onPutCardFinished(boolean success);
	public void onInitMatch(String[] avaibleCards);
	public void onMatchCancelled();

	public void onReceivedInitClient(int status, String platform, int credits, String orientation);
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
	
	public void onNewMatch(boolean queue, int hand, String player, String avatar);
	public void onQueued();
	public void onAquiredCredits(int quality);
}
