// Stand-in for OpenFeint's achievements: their state is kept in this process, by id.
package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievement {

	public static abstract class ListCB {
		public abstract void onSuccess(List<Achievement> resources);
	}

	public static abstract class UnlockCB {
		public abstract void onSuccess(boolean newUnlock);
	}

	public static abstract class UpdateProgressionCB {
		public abstract void onSuccess(boolean wasProgressedElsewhere);
	}

	// Every achievement unlocked or progressed so far.
	private static final Map<String, Achievement> known = new LinkedHashMap<String, Achievement>();

	public String title;
	public boolean isUnlocked;
	public float percentComplete;
	private final String id;

	public Achievement(String resourceId) {
		id = resourceId;
		title = "Achievement " + resourceId;
	}

	public String resourceID() {
		return id;
	}

	private Achievement stored() {
		Achievement a = known.get(id);
		if (a == null) {
			a = this;
			known.put(id, this);
		}
		return a;
	}

	public void unlock(UnlockCB cb) {
		boolean newUnlock;
		synchronized (known) {
			Achievement a = stored();
			newUnlock = !a.isUnlocked;
			a.isUnlocked = true;
			a.percentComplete = 100f;
		}
		cb.onSuccess(newUnlock);
	}

	public void updateProgression(float percent, UpdateProgressionCB cb) {
		synchronized (known) {
			Achievement a = stored();
			a.percentComplete = Math.max(a.percentComplete, percent);
			a.isUnlocked = a.percentComplete >= 100f;
		}
		cb.onSuccess(false);
	}

	/**
	 * This stub only lists achievements that have been unlocked or progressed, unlike OpenFeint,
	 * which lists all of the game's achievements.
	 */
	public static void list(ListCB cb) {
		List<Achievement> list;
		synchronized (known) {
			list = new ArrayList<Achievement>(known.values());
		}
		cb.onSuccess(list);
	}
}
