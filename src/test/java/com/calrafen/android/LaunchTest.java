/*
 * Checks what the launcher's activity does on start: with a connection it writes the default
 * preferences and opens the tabs; without one it shows a dialog whose positive button still leads
 * to the tabs.
 */
package com.calrafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTest {

	@Test
	public void splashSetsUpTheAppAndOpensTheTabs() throws Exception {
		assertTrue(launch().get() instanceof splash);

		SharedPreferences prefs = app.getSharedPreferences("mesAnnonces", 0);
		// The client's listing types as dot-separated codes, with both favourites lists starting
		// empty.
		assertEquals("VM.VA.VI.VT.VU.LA.LM.LT.LU", prefs.getString("annoncesTypes", null));
		assertEquals("{\"favoris\":[]}", prefs.getString("jsonAnnFavoris", null));
		assertEquals("{\"favoris\":[]}", prefs.getString("jsonRechFavorites", null));
		assertEquals("no", app.getSharedPreferences("intersticiel", 0).getString("interFD", null));
		next(TabsActivity.class);
	}

	@Test
	public void withoutAConnectionTheDialogLeadsToTheTabs() throws Exception {
		noConnection();
		launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Pas de connexion"));
		// settle lets the click's follow-up run before the started activity is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		next(TabsActivity.class);
	}
}
