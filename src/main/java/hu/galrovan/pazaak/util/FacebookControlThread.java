/*
 * Runs a background thread with its own Looper so wall posts go out off the caller's thread. run
 * prepares the Looper, creates outsideHandler on it, then loops. postToWall and
 * quitFacebookControlThread queue work on that handler, so they must be called only after run has
 * created it. A post is sent only when the activity's facebookEnabled flag is set and the session
 * is valid; a response without an id turns the flag off and saves that in default preferences
 * under fbEnabled.
 */
package hu.galrovan.pazaak.util;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.facebook.android.Facebook;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookControlThread extends Thread {
	private GlobalActivity context;
	private Facebook facebook;
	private Handler outsideHandler;
	public FacebookControlThread(GlobalActivity context, Facebook facebook) {
		this.context=context;
		this.facebook=facebook;
	}
	
	@Override
	public void run() {
		Looper.prepare();
		// Created after prepare, so the handler is bound to this thread's Looper.
		outsideHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any message, whatever its contents, stops the loop and lets run return, ending
				// the thread.
				getLooper().quit();
			}
		};
		init();
		Looper.loop();
	}
	
	public void quitFacebookControlThread() {
		outsideHandler.sendEmptyMessage(0);
	}
	
	private void init() {
	}
	
	private void localPostToWall(String msg) {
		App.debugPrint("FBpost 0");
		if (context.facebookEnabled) {
			App.debugPrint("FBpost 1");
			if (facebook != null) {
				App.debugPrint("FBpost 2");
				if (facebook.isSessionValid()) {
					App.debugPrint("FBpost 3");
					Bundle parameters = new Bundle();
					parameters.putString("message", msg);
					try {
						String response = facebook.request("me/feed", parameters, "POST");
						App.debugPrint("FBpost 4");
						JSONObject j = new JSONObject(response);
						// No post id in the response: disable further wall posts
						if (!j.has("id")) {
							context.facebookEnabled=false;
							SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
							settings.edit().putBoolean("fbEnabled", false).commit();
						}
							
					} catch (FileNotFoundException e) {
					} catch (MalformedURLException e) {
					} catch (IOException e) {
					} catch (JSONException e) {
					}
				}
			}
		}
	}
	
	public void postToWall(final String msg) {
		outsideHandler.post(new Runnable() {
			
			@Override
			public void run() {
				localPostToWall(msg);
			}
		});
	}
}
