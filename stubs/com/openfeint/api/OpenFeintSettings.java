// Stand-in for OpenFeint's settings: the local stand-in needs none of the product's keys.
package com.openfeint.api;

import java.util.Map;

public class OpenFeintSettings {
	/**
	 * This stub ignores every argument, unlike OpenFeint's settings, which keep them.
	 */
	public OpenFeintSettings(String name, String key, String secret, String id, Map<String, Object> options) {
	}
}
