package hu.galrovan.pazaak.fragments;

public interface IRDSMatchReceiverFragment {
	public void onEndSet(int clientID, boolean isEqual, int[] cards);
	public void onStartSet(int setNumber, int clientIndex, String player, int[] sidedeckIndexes);
	public void onStartGame(int clientID, String opponent, int[] sidedeckIndexes);
	public void onSetMyTurn(int setNumber, int clientID, String opponent, int[] set, boolean tossedCoin, boolean last);
	public void onPutCardFinished(boolean success);
	public void onInitMatch(String[] avaibleCards);
	public void onMatchCancelled();
}
