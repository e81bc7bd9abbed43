package com.calrafen.android.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrafen.android.R;

public final class CommonUtilities {

    // give your server registration url here
    public static final String SERVER_URL = "https://push-server.example/api";

    public static final String SENDER_ID = "YOUR_SENDER_ID";

	// Recupère le sender ID
    public static String getSenderId(Context context) {
        // Read from resources, so it can differ from the SENDER_ID constant above.
        return context.getString(R.string.SENDER_ID);
    }
    
    public static String getAppId(Context context) {
        return context.getString(R.string.APP_ID);
    }
    
    /**
     * Intent extra key holding the message to display.
     */
    public static final String EXTRA_MESSAGE = "message";
  

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
    	Log.v(context.getString(R.string.TAG), context.getString(R.string.DISPLAY_MESSAGE_ACTION));
    	
        // Receivers must register for the action string in R.string.DISPLAY_MESSAGE_ACTION and
        // read the text under EXTRA_MESSAGE.
        Intent intent = new Intent(context.getString(R.string.DISPLAY_MESSAGE_ACTION));
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

}
