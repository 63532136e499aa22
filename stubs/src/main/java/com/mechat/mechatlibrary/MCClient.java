// Stand-in for MeChat's MCClient (online customer-service chat): there is no chat service here,
// so a conversation opens nothing and says so in the log.
package com.mechat.mechatlibrary;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MCClient {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void startConversation(Context context, Map<String, String> userInfo) {
        Log.i("MCClient", "no chat service here" + (sContext == null ? " (not initialised)" : "") + "; user info " + userInfo);
    }
}
