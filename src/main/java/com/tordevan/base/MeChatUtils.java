package com.tordevan.base;

import android.content.Context;

import com.common.util.PreferencesUtils;
import com.mechat.mechatlibrary.MCClient;

/**
 * Online customer-service chat through MeChat. The chat carries the extras a screen stored under
 * "mechat_extras_map_key" (the product or order being asked about).
 */
public class MeChatUtils {
	private static final String EXTRAS_KEY = "mechat_extras_map_key";

	public static void init(Context context) {
		MCClient.init(context);
	}

	public static void startCustomChat(Context context) {
		MCClient.startConversation(context, PreferencesUtils.getMap(context, EXTRAS_KEY));
	}
}
