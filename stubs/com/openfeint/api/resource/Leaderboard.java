// Stand-in for an OpenFeint leaderboard: it keeps the best score submitted to it.
package com.openfeint.api.resource;

import java.util.HashMap;
import java.util.Map;

public class Leaderboard {

	private static final Map<String, Long> bestScores = new HashMap<String, Long>();

	private final String id;

	public Leaderboard(String id) {
		this.id = id;
	}

	// Keeps the score if it beats the best one; says whether it did.
	boolean submit(long score) {
		synchronized (bestScores) {
			Long best = bestScores.get(id);
			if (best != null && best >= score) {
				return false;
			}
			bestScores.put(id, score);
			return true;
		}
	}
}
