// Stand-in for OpenFeint, a defunct game network: a local user, kept in this process only.
package com.openfeint.api;

import android.content.Context;

import com.openfeint.api.resource.CurrentUser;

public class OpenFeint {

	private static OpenFeintDelegate delegate;
	private static CurrentUser currentUser;

	/**
	 * Keeps the delegate and, while no user is logged in, asks it for approval as on a first run.
	 */
	public static void initialize(Context ctx, OpenFeintSettings settings, OpenFeintDelegate openFeintDelegate) {
		delegate = openFeintDelegate;
		if (currentUser == null) {
			delegate.showCustomApprovalFlow(ctx);
		}
	}

	/**
	 * Logs the local user in (what the dashboard does), tells the delegate and posts a welcome notification.
	 */
	public static void login() {
		currentUser = new CurrentUser("1", "Local player");
		if (delegate != null) {
			delegate.userLoggedIn(currentUser);
		}
		Notification.post(new Notification("Welcome back, " + currentUser.name + "!", Notification.Category.Login));
	}

	public static boolean isUserLoggedIn() {
		return currentUser != null;
	}

	public static boolean isNetworkConnected() {
		return currentUser != null;
	}

	public static CurrentUser getCurrentUser() {
		return currentUser;
	}
}
