/*
 * Configures the Batch push library when the application starts, taking the sender ID and
 * configuration key from string resources and enabling manual notification display.
 */
package com.calrafen.android;

import android.app.Application;

import com.batch.android.Batch;
import com.batch.android.Config;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Configuration de Batch
        Batch.Push.setGCMSenderId(getString(R.string.SENDER_ID));
        Batch.Push.setManualDisplay(true);
        Batch.setConfig(new Config(getString(R.string.BATCH_DEV_KEY)));
    }
}
