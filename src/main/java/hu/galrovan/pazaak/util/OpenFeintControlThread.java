/*
 * Runs OpenFeint calls on its own background thread that has a Looper. Each public OF* method
 * posts a Runnable to outsideHandler, so the matching local* method runs on this thread, in the
 * order it was posted. Every local* method does nothing unless OpenFeint.isUserLoggedIn() is true.
 * The lastKnownAchievements cache is shared by the solo achievement paths, which fill it lazily
 * from Achievement.list. outsideHandler is only assigned inside run(), so callers must call
 * start() and wait for context.onOFStartupFinished() before posting; posting earlier would throw
 * NullPointerException.
 */
package hu.galrovan.pazaak.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.FloatMath;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CloudStorage;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.game.Achievements;

import java.util.HashMap;
import java.util.List;

public class OpenFeintControlThread extends Thread {

	/**
	 * Parallel to soloAchievementIds: entry i is the games-played threshold for id i, and the
	 * loops stop at the shorter of the two arrays.
	 */
	private int soloAchievementLimits[];
	private String soloAchievementIds[];
	private GlobalActivity context;
	private Handler outsideHandler;

	/**
	 * Maps resource id to Achievement. It is null until a list call succeeds, and each successful
	 * non-null list replaces the whole map.
	 */
	private HashMap<String, Achievement> lastKnownAchievements = null;

	public OpenFeintControlThread(GlobalActivity context,
			String soloAchievementIds[], int soloAchievementLimits[]) {
		this.context = context;
		this.soloAchievementIds = soloAchievementIds;
		this.soloAchievementLimits = soloAchievementLimits;
	}

	@Override
	public void run() {
		// Must come before the Handler is created, because the no-argument Handler binds to the
		// calling thread's Looper, which here is this thread's.
		Looper.prepare();
		outsideHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only plain messages, such as the empty one from quitOpenFeintControlThread,
				// reach here; posted Runnables are run directly and never stop the loop.
				this.getLooper().quit();
			}
		};

		init();

		App.debugPrint("OFControlThread starting");

		// Called only after outsideHandler exists, so the listener can start posting work.
		context.onOFStartupFinished();

		// Blocks here, running posted work, until the quit message is handled.
		Looper.loop();

		App.debugPrint("OFControlThread exiting");
	}

	public void quitOpenFeintControlThread() {
		// Queued behind any work already posted, so that work still runs before the loop stops.
		outsideHandler.sendEmptyMessage(0);
	}

	private void init() {

	}

	/**
	 * For each of the three cloud keys, a cloud value greater than or equal to the local one is
	 * adopted locally; otherwise the local value is pushed up. For example, a cloud "12" against a
	 * local played count of 15 saves 15 and re-evaluates the solo achievements. Only success
	 * callbacks are handled, and a blob that is not numeric throws from Integer.parseInt or
	 * Long.parseLong.
	 */
	private void localOFFetchScores(final int playedSolo,
			final long scoreSolo, final long scoreDuel) {
		if (OpenFeint.isUserLoggedIn()) {
			// gamesPlayed
			CloudStorage.load("gamesPlayed", new CloudStorage.LoadCB() {

				@Override
				public void onSuccess(byte[] blob) {

					String s = new String(blob);
					int saved = Integer.parseInt(s);

					App.debugPrint("OF OFFetchScores OF_CLOUD_KEY_GAMESPLAYED onSuccess "
							+ saved);

					// On a tie the cloud value is kept and nothing is uploaded.
					if (saved >= playedSolo) {
						context.setStatisticGamesPlayed(saved);
					} else {
						localOFupdateSoloProgressAchievements(playedSolo);
					}

				}

			});
			// scoreSolo
			CloudStorage.load("scoreSolo", new CloudStorage.LoadCB() {

				@Override
				public void onSuccess(byte[] blob) {
					String s = new String(blob);
					long saved = Long.parseLong(s);

					App.debugPrint("OF OFFetchScores OF_CLOUD_KEY_SCORESOLO onSuccess "
							+ saved);

					if (saved >= scoreSolo) {
						context.setStatisticScoreSolo(saved);
					} else {
						OFupdateSoloScore(scoreSolo);
					}
				}

			});
			// scoreDuel
			CloudStorage.load("scoreDuel", new CloudStorage.LoadCB() {

				@Override
				public void onSuccess(byte[] blob) {
					String s = new String(blob);
					long saved = Long.parseLong(s);

					App.debugPrint("OF OFFetchScores OF_CLOUD_KEY_SCOREDUEL onSuccess "
							+ saved);

					if (saved >= scoreDuel) {
						context.setStatisticScoreDuel(saved);
					} else {
						OFupdateDuelScore(scoreDuel);
					}
				}

			});

		}
	}

	public void OFFetchScores(final int playedSolo, final long scoreSolo,
			final long scoreDuel) {
		outsideHandler.post(new Runnable() {

			@Override
			public void run() {
				localOFFetchScores(playedSolo, scoreSolo, scoreDuel);
			}

		});

	}

	/**
	 * Refills the cache from the full server list; a null list leaves the previous cache
	 * untouched.
	 */
	private void localOFFetchAchievements() {
		if (OpenFeint.isUserLoggedIn()) {
			Achievement.list(new Achievement.ListCB() {
				@Override
				public void onSuccess(List<Achievement> resources) {
					if (resources != null) {
						App.debugPrint("OF userLoggedIn Achievement.list onSuccess");
						lastKnownAchievements = null;
						lastKnownAchievements = new HashMap<String, Achievement>();
						for (int i = 0; i < resources.size(); i++) {
							Achievement a = resources.get(i);
							lastKnownAchievements.put(a.resourceID(), a);
						}
					}

				}
			});
		}
	}

	// Gets the state of the achievements from the server
	public void OFFetchAchievements() {
		outsideHandler.post(new Runnable() {

			@Override
			public void run() {
				localOFFetchAchievements();
			}

		});

	}

	/**
	 * Saves the count first, then makes sure the cache exists, because
	 * OFUpdateCompareSoloProgressAchievements reads lastKnownAchievements without a null check.
	 */
	public void localOFupdateSoloProgressAchievements(final int played) {
		if (OpenFeint.isUserLoggedIn()) {
			App.debugPrint("OFupdatePlayed count to: " + played);
			CloudStorage.save("gamesPlayed",
					String.valueOf(played).getBytes(), new CloudStorage.SaveCB() {

						@Override
						public void onSuccess() {
						}

					});
			if (lastKnownAchievements == null) {
				Achievement.list(new Achievement.ListCB() {
					@Override
					public void onSuccess(List<Achievement> resources) {
						if (resources != null) {
							lastKnownAchievements = null;
							lastKnownAchievements = new HashMap<String, Achievement>();
							for (int i = 0; i < resources.size(); i++) {
								Achievement a = resources.get(i);
								lastKnownAchievements.put(a.resourceID(), a);
							}
							OFUpdateCompareSoloProgressAchievements(played);
						}

					}
				});

			} else {
				OFUpdateCompareSoloProgressAchievements(played);
			}
		}
	}

	public void OFupdateSoloProgressAchievements(final int played) {
		outsideHandler.post(new Runnable() {

			@Override
			public void run() {
				localOFupdateSoloProgressAchievements(played);
			}

		});
	}

	public void localOFunlockDuelProgressAchievements(final Achievements.PazaakAchievement achi) {
		if (OpenFeint.isUserLoggedIn()) {
			// Builds the achievement straight from its code, without the cache, so cached
			// isUnlocked flags are not updated.
			Achievement a = new Achievement(achi.getOFCode());
			a.unlock(new Achievement.UnlockCB() {

				@Override
				public void onSuccess(boolean newUnlock) {
				
				}

			});

		}
	}

	public void OFunlockDuelProgressAchievements(final Achievements.PazaakAchievement achi) {
		outsideHandler.post(new Runnable() {

			@Override
			public void run() {
				localOFunlockDuelProgressAchievements(achi);
			}

		});
	}

	public void localOFupdateDuelProgressAchievements(final Achievements.PazaakAchievement achi,
			final int progress) {
		if (OpenFeint.isUserLoggedIn()) {
			Achievement a = new Achievement(achi.getOFCode());
			// Progress is a floored percentage with one decimal: progress 7 with limit 30 gives
			// 7000/30 = 233.3, floored to 233, divided by 10 gives 23.3.
			a.updateProgression(
					FloatMath.floor(progress * (float) 1000 / achi.getLimit()) / (float) 10, new Achievement.UpdateProgressionCB() {
						@Override
						public void onSuccess(boolean wasProgressedElsewhere) {

						}
					});
		}
	}

	public void OFupdateDuelProgressAchievements(final Achievements.PazaakAchievement achi,
			final int progress) {
		outsideHandler.post(new Runnable() {

			@Override
			public void run() {
				localOFupdateDuelProgressAchievements(achi, progress);
			}

		});
	}

	public void OFUnlockSoloSecretAchievement(final String achiId) {
		outsideHandler.post(new Runnable() {

			@Override
			public void run() {
				localOFUnlockSoloSecretAchievement(achiId);
			}

		});

	}

	/**
	 * If the cache is empty, it fetches the list and then calls itself; the second call takes the
	 * else branch. If the list comes back null, nothing is unlocked.
	 */
	private void localOFUnlockSoloSecretAchievement(final String achiId) {
		if (OpenFeint.isUserLoggedIn()) {
			if (lastKnownAchievements == null) {
				Achievement.list(new Achievement.ListCB() {
					@Override
					public void onSuccess(List<Achievement> resources) {
						if (resources != null) {
							lastKnownAchievements = null;
							lastKnownAchievements = new HashMap<String, Achievement>();
							for (int i = 0; i < resources.size(); i++) {
								Achievement a = resources.get(i);
								lastKnownAchievements.put(a.resourceID(), a);
							}
							localOFUnlockSoloSecretAchievement(achiId);
						}

					}
				});

			} else {
				final Achievement aa = lastKnownAchievements.get(achiId);

				if (aa != null) {
					// An already unlocked achievement is skipped, so there is no repeat server
					// call and no duplicate message.
					if (!aa.isUnlocked) {
						aa.unlock(new Achievement.UnlockCB() {

							@Override
							public void onSuccess(boolean newUnlock) {
								if (newUnlock) {
									context.displayMessage(
											context.getString(R.string.new_achievement) + ": " + aa.title,
											R.drawable.openfeint_logo);
								}
								// Marks the cached object, so later calls for the same id skip the
								// unlock.
								aa.isUnlocked = true;
							}
						});
					}
				} else {
					// The id is not in the server list, so it is unlocked directly. It is not
					// added to the cache, so each later call for this id unlocks again.
					final Achievement a = new Achievement(achiId);
					a.unlock(new Achievement.UnlockCB() {
						@Override
						public void onSuccess(boolean newUnlock) {
							if (newUnlock) {
								context.displayMessage(context
										.getString(R.string.new_achievement)
										+ ": " + a.title, R.drawable.openfeint_logo);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * For each index, a count below the limit sends progression and a count at or above it unlocks
	 * the cached achievement if it is still locked. Example: played 25 with limits {10, 50}
	 * unlocks index 0 and sends floor(25000/50)/10 = 50.0 for index 1. Requires
	 * lastKnownAchievements to be non-null.
	 */
	private void OFUpdateCompareSoloProgressAchievements(int played) {
		for (int i = 0; i < soloAchievementIds.length
				&& i < soloAchievementLimits.length; i++) {
			if (played < soloAchievementLimits[i]) {
				Achievement a = new Achievement(soloAchievementIds[i]);

				a.updateProgression(
						FloatMath.floor(played * (float) 1000
								/ soloAchievementLimits[i]) / (float) 10,
						new Achievement.UpdateProgressionCB() {
							@Override
							public void onSuccess(boolean wasProgressedElsewhere) {
							}
						});
			}
			// This is the complement of the check above, so each index takes exactly one of the
			// two paths.
			if (played >= soloAchievementLimits[i]) {
				final Achievement aa = lastKnownAchievements
						.get(soloAchievementIds[i]);
				if (aa != null && !aa.isUnlocked) {
					aa.unlock(new Achievement.UnlockCB() {

						@Override
						public void onSuccess(boolean newUnlock) {
							if (newUnlock) {
								context.displayMessage("New achievement: "
										+ aa.title,
										R.drawable.openfeint_logo);
							}
							aa.isUnlocked = true;
						}
					});

				}
			}
		}
	}

	/**
	 * Writes the score to the "scoreSolo" cloud key, which localOFFetchScores compares against,
	 * and then submits it to a leaderboard. The Score is built with null as its second argument.
	 */
	private void localOFupdateSoloScore(final long score) {
		if (OpenFeint.isUserLoggedIn()) {
			App.debugPrint("OFupdateSoloScore to: " + score);
			// save the score as a cloud key, read back by OFFetchScores
			CloudStorage.save("scoreSolo", String.valueOf(score).getBytes(), new CloudStorage.SaveCB() {
				@Override
				public void onSuccess() { }
			});

			Leaderboard l = new Leaderboard("730857");
			Score s = new Score(score, null);

			// The result is ignored, including whether it was a new high score.
			s.submitTo(l, new Score.SubmitToCB() {
				@Override
				public void onSuccess(boolean newHighScore) {
				}
			});
		}
	}

	// Updates a new score to the server
	public void OFupdateSoloScore(final long score) {
		outsideHandler.post(new Runnable() {

			@Override
			public void run() {
				localOFupdateSoloScore(score);
			}

		});
	}

	/**
	 * Same steps as localOFupdateSoloScore, but uses the "scoreDuel" key and a different
	 * leaderboard id.
	 */
	private void localOFupdateDuelScore(final long score) {
		if (OpenFeint.isUserLoggedIn()) {
			App.debugPrint("OFupdateDuelScore to: " + score);
			// save the score as a cloud key, read back by OFFetchScores
			CloudStorage.save("scoreDuel", String.valueOf(score).getBytes(),
					new CloudStorage.SaveCB() {
						@Override
						public void onSuccess() {
						}
					});
			Leaderboard l = new Leaderboard("835266");
			Score s = new Score(score, null);

			s.submitTo(l, new Score.SubmitToCB() {
				@Override
				public void onSuccess(boolean newHighScore) {
				}
			});
		}
	}

	// Updates a new score to the server
	public void OFupdateDuelScore(final long score) {
		outsideHandler.post(new Runnable() {

			@Override
			public void run() {
				localOFupdateDuelScore(score);
			}

		});
	}
}
