/*
 * Callbacks through which a running solo match pushes its state to the screen: set and score
 * counts, whose turn it is and who stands, card images for board positions, cleared side slots,
 * alerts, achievement unlocks and the end-of-match totals.
 */
package hu.galrovan.pazaak;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The screen side of a solo match: StandaloneMatchControlThread reports the match through these calls.
 */
public interface ISoloMatchHandler {
	public void remoteStartInit();
	public void remoteUpdateSetsWon(int playerSetsWon, int opponentSetsWon);
	public void remoteUpdateScores(int playerScore, int opponentScore);
	public void remoteUpdateCurrentTurn(boolean yourTurn, boolean canUseSide, boolean playerStand, boolean opponentStand);
	public void remoteUpdatePlayerBoard(int position, Drawable cardDrawable);
	public void remoteUpdateOpponentBoard(int position, Drawable cardDrawable);
	public void remoteClearSideSlot(ImageView sideSlot);
	public void remoteStillMyTurn();
	public void remoteDialogAlert(String message);
	public void remoteUnlockAchievement(String achiId);
	public void remoteOnEndMatch(int playerSetWon, int opponentSetWon, int setCounter, int sidecardsUsed);
}
