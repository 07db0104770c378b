// Stand-in for OpenFeint's delegate, which the app implements.
package com.openfeint.api;

import android.content.Context;

import com.openfeint.api.resource.CurrentUser;

public abstract class OpenFeintDelegate {
	public abstract void userLoggedIn(CurrentUser user);

	public abstract boolean showCustomApprovalFlow(Context ctx);
}
