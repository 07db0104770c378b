// Stand-in for OpenFeint's logged-in user.
package com.openfeint.api.resource;

public class CurrentUser {

	public String name;
	private final String id;

	public CurrentUser(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String userID() {
		return id;
	}
}
