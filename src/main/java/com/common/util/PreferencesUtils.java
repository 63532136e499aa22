package com.common.util;

import android.content.Context;

import com.tordevan.base.GlobalInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Values in the app's shared preference file (the one GlobalInfo uses); a map is kept as JSON.
 */
public class PreferencesUtils {
	public static void putString(Context context, String key, String value) {
		GlobalInfo.setSharePreference(context, key, value);
	}

	/**
	 * "" when the key is missing.
	 */
	public static String getString(Context context, String key) {
		return GlobalInfo.getSharePreference(context, key);
	}

	public static void putMap(Context context, String key, Map<String, String> map) {
		putString(context, key, new JSONObject(map).toString());
	}

	/**
	 * Empty when the key is missing.
	 */
	public static Map<String, String> getMap(Context context, String key) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(getString(context, key));
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String name = keys.next();
				map.put(name, json.getString(name));
			}
		} catch (Exception e) {
			// nothing stored
		}
		return map;
	}
}
