// Stand-in for OpenFeint's notifications: posted to the one delegate the app sets.
package com.openfeint.api;

import java.util.HashMap;
import java.util.Map;

public class Notification {

	public enum Category { Login, Achievement, HighScore }

	public static abstract class Delegate {
		public abstract boolean canShowNotification(Notification notification);
	}

	private static Delegate delegate;

	private final String text;
	private final Category category;
	private final Map<String, Object> userData = new HashMap<String, Object>();

	Notification(String text, Category category) {
		this.text = text;
		this.category = category;
	}

	public static void setDelegate(Delegate notificationDelegate) {
		delegate = notificationDelegate;
	}

	static void post(Notification notification) {
		if (delegate != null) {
			delegate.canShowNotification(notification);
		}
	}

	public String getText() {
		return text;
	}

	public Category getCategory() {
		return category;
	}

	public Map<String, Object> getUserData() {
		return userData;
	}
}
