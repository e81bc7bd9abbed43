package com.calrafen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import annonces.AnnoncesServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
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

	/** Runs the background tasks and the main looper, in turn, enough times for their chains to end. */
	protected void settle() {
		for (int i = 0; i < 20; i++) {
			background.runAll();
			ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	protected void noConnection() {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
	}

	/** The tabs, opened by splash as the app starts. */
	protected TabActivity tabs() throws Exception {
		launch();
		return (TabActivity) start(next(TabsActivity.class)).get();
	}

	/** The activity of a tab, shown by its radio button in the bar. */
	protected Activity tab(int button, String tag) throws Exception {
		TabActivity tabs = tabs();
		tabs.findViewById(button).performClick();
		settle();
		return tabs.getLocalActivityManager().getActivity(tag);
	}

	/** The result list that the search form opens with its default criteria. */
	protected Activity search() throws Exception {
		tab(R.id.first, "recherche").findViewById(R.id.rechercher_button).performClick();
		return start(next(AnnonceList.class)).get();
	}

	/** Names and saves the search of a result list through its favourite button's dialog. */
	protected static void saveSearch(Activity list, String name) {
		list.findViewById(R.id.favorisButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.nom)).setText(name);
		dialog.findViewById(R.id.button1).performClick();
	}

	/** The listing at a position of a list, as its row holds it. */
	@SuppressWarnings("unchecked")
	protected static Map<String, String> row(Activity a, int listId, int position) {
		return (Map<String, String>) ((ListView) a.findViewById(listId)).getItemAtPosition(position);
	}

	/** Taps a list's row. */
	protected static void tap(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		list.performItemClick(null, position, position);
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
