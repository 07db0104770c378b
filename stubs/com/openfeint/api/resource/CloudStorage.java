// Stand-in for OpenFeint's cloud storage: blobs kept in this process, by key.
package com.openfeint.api.resource;

import java.util.HashMap;
import java.util.Map;

public class CloudStorage {

	public static abstract class LoadCB {
		public abstract void onSuccess(byte[] blob);
	}

	public static abstract class SaveCB {
		public abstract void onSuccess();
	}

	private static final Map<String, byte[]> blobs = new HashMap<String, byte[]>();

	public static void save(String key, byte[] blob, SaveCB cb) {
		synchronized (blobs) {
			blobs.put(key, blob.clone());
		}
		cb.onSuccess();
	}

	/**
	 * Calls onSuccess with the blob saved under the key; a missing key calls nothing.
	 */
	public static void load(String key, LoadCB cb) {
		byte[] blob;
		synchronized (blobs) {
			blob = blobs.get(key);
		}
		if (blob != null) {
			cb.onSuccess(blob.clone());
		}
	}
}
