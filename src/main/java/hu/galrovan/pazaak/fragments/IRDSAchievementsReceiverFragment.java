/*
 * Callback that takes the player's achievement IDs as a list.
 */
package hu.galrovan.pazaak.fragments;

import java.util.List;

public interface IRDSAchievementsReceiverFragment {
	public void onReceivedAchievements(List<Integer> achIDs);
}
