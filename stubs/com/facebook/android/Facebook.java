// Stand-in for the Facebook SDK: sign-in is local and wall posts are kept on this object.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Facebook {

	public interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	// A local session lasts a day.
	private static final long SESSION_MILLIS = 24L * 60 * 60 * 1000;

	private String accessToken;
	private long accessExpires;
	private final List<String> wallPosts = new ArrayList<String>();

	public Facebook(String appId) {
	}

	/**
	 * Signs in at once with a new local access token.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = UUID.randomUUID().toString();
		accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < accessExpires;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/**
	 * Keeps a post to "me/feed" and answers it as JSON with the post's id.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		if (!"me/feed".equals(graphPath) || !"POST".equals(httpMethod)) {
			throw new FileNotFoundException(graphPath);
		}
		synchronized (wallPosts) {
			wallPosts.add(parameters.getString("message"));
			return "{\"id\":\"" + wallPosts.size() + "\"}";
		}
	}

	public List<String> getWallPosts() {
		synchronized (wallPosts) {
			return new ArrayList<String>(wallPosts);
		}
	}
}
