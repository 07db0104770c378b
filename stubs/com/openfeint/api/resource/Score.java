// Stand-in for an OpenFeint score.
package com.openfeint.api.resource;

public class Score {

	public static abstract class SubmitToCB {
		public abstract void onSuccess(boolean newHighScore);
	}

	private final long score;

	public Score(long score, String displayText) {
		// This stub ignores the display text, unlike OpenFeint's score, which keeps it.
		this.score = score;
	}

	public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
		cb.onSuccess(leaderboard.submit(score));
	}
}
