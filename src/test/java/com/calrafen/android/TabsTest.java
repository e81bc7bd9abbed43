package com.calrafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.calrafen.android.push.CommonUtilities;
import com.calrafen.android.push.PushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class TabsTest extends AppTest {

	/** The options menu as the activity fills it. */
	private static Menu menu(Activity tabs) {
		Menu menu = new PopupMenu(tabs, tabs.findViewById(R.id.states)).getMenu();
		tabs.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void eachRadioButtonShowsItsTab() throws Exception {
		TabActivity tabs = tabs();
		assertTrue(tabs.getLocalActivityManager().getActivity("recherche") instanceof AnnonceRecherche);

		int[] buttons = { R.id.second, R.id.third, R.id.fourth, R.id.fith, R.id.first };
		String[] tags = { "favoris", "recherches", "agence", "cgu", "recherche" };
		Class<?>[] screens = { MesFavoris.class, MesRecherches.class, Agence.class, Cgu.class, AnnonceRecherche.class };
		for (int i = 0; i < buttons.length; i++) {
			tabs.findViewById(buttons[i]).performClick();
			settle();
			assertEquals(tags[i], tabs.getTabHost().getCurrentTabTag());
			assertTrue(screens[i].isInstance(tabs.getLocalActivityManager().getActivity(tags[i])));
		}
	}

	@Test
	public void optionsMenuOpensPreferencesAndAboutAndQuits() throws Exception {
		Activity tabs = tabs();
		Menu menu = menu(tabs);

		tabs.onOptionsItemSelected(menu.findItem(R.id.preferences));
		next(Preferences.class);
		tabs.onOptionsItemSelected(menu.findItem(R.id.about));
		next(Cgu.class);
		assertFalse(tabs.isFinishing());
		tabs.onOptionsItemSelected(menu.findItem(R.id.quitter));
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void exitExtraFinishesTheTabs() throws Exception {
		launch();
		Activity tabs = start(next(TabsActivity.class).putExtra("exit", true)).get();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void preferencesSwitchAlertsOffAndOnForTheTabs() throws Exception {
		Activity tabs = tabs();
		tabs.onOptionsItemSelected(menu(tabs).findItem(R.id.preferences));
		Activity prefs = start(next(Preferences.class)).get();
		CheckBox alertes = (CheckBox) ((ViewGroup) prefs.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(alertes.isChecked());

		alertes.performClick();
		assertEquals("false", app.getSharedPreferences("notifications", 0).getString("active", null));
		start(new Intent(app, TabsActivity.class));
		alertes.performClick();
		assertEquals("true", app.getSharedPreferences("notifications", 0).getString("active", null));
	}

	@Test
	public void pushAlertLeadsToThePushedListings() throws Exception {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(app.getPackageName()).putExtra("title", "Nouveautés").putExtra("msg", "3 maisons"));
		settle();
		Intent handed = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), handed.getComponent().getClassName());
		Robolectric.buildService(PushService.class, handed).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = null;
		for (int i = 0; i < 100 && n == null; i++) {
			Thread.sleep(50);
			n = shadowOf(nm).getNotification(1709);
		}
		assertEquals("Nouveautés", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("3 maisons", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("3 maisons", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

		Intent opened = shadowOf(n.contentIntent).getSavedIntent();
		ActivityController<? extends Activity> tabs = start(opened);
		Intent push = next(Push.class);
		Activity screen = start(push).get();
		assertEquals("De nouvelles annonces sont disponibles.",
				((TextView) screen.findViewById(R.id.txtTitre)).getText().toString());
		screen.findViewById(R.id.btLire).performClick();
		next(AnnonceListPush.class);
		screen.findViewById(R.id.btFermer).performClick();
		assertTrue(screen.isFinishing());

		tabs.pause().resume();
		assertNull(shadowOf(app).getNextStartedActivity());
		tabs.recreate();
		settle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void displayedMessageReachesTheTabs() throws Exception {
		tabs();
		CommonUtilities.displayMessage(app, "Bonjour");
		settle();
		assertEquals("Bonjour", ShadowLog.getLogsForTag("GCMIntentService").get(0).msg);
	}
}
