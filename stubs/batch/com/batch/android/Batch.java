/*
 * Stand-in for the Batch push SDK, which no registry here serves. It holds only the members that
 * the app calls and keeps their settings, so that the app's push code runs: a push is to be shown
 * by the app once a configuration is set and manual display is on.
 */
package com.batch.android;

import android.content.Context;
import android.content.Intent;

public final class Batch {

    private static Config config;

    public static void setConfig(Config config) {
        Batch.config = config;
    }

    public static final class Push {

        private static String gcmSenderId;
        private static boolean manualDisplay;

        public static void setGCMSenderId(String senderId) {
            gcmSenderId = senderId;
        }

        public static void setManualDisplay(boolean manual) {
            manualDisplay = manual;
        }

        public static boolean shouldDisplayPush(Context context, Intent intent) {
            return manualDisplay && config != null && gcmSenderId != null && intent.getExtras() != null;
        }

        /** Copies the push's payload into the intent that its notification opens. */
        public static void appendBatchData(Intent pushIntent, Intent target) {
            target.putExtra("com.batch.push.payload", pushIntent.getExtras());
        }

        public static void onNotificationDisplayed(Context context, Intent intent) {
        }
    }
}
