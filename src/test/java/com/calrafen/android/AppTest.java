package com.calrafen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import annonces.AnnoncesServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app as its launcher starts it, against the listings server's replacement, which the
 * JVM's proxy setting points annonces.example at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected AnnoncesServer server;
	protected Application app;
	private PausedExecutorService background;

	@Before
	public void startServer() throws Exception {
		server = new AnnoncesServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the background tasks and the main looper until both are quiet. */
	protected void settle() {
		for (int i = 0; i < 20; i++) {
			background.runAll();
			ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	protected void noConnection() {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
	}

	/** Starts the activity that the launcher's intent names. */
	protected ActivityController<? extends Activity> launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** Starts the activity that an intent names, with that intent. */
	@SuppressWarnings("unchecked")
	protected ActivityController<? extends Activity> start(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
		settle();
		return controller;
	}

	/** The next activity that the app started, which must be of the given class. */
	protected Intent next(Class<?> expected) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
