// Stand-in for OpenFeint's dashboard: opening it logs the local user in.
package com.openfeint.api.ui;

import com.openfeint.api.OpenFeint;

public class Dashboard {
	public static void open() {
		// No dashboard screen is shown in this stub.
		OpenFeint.login();
	}
}
