package com.calrafen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;

public class WebPagesTest extends AppTest {

	private static String loaded(Activity page, int webView) {
		return shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void agencyHelpAndTermsLoadTheirPageForTheClient() throws Exception {
		assertEquals("http://annonces.example/agence.php?id_client=1042",
				loaded(tab(R.id.fourth, "agence"), R.id.webViewAgence));
		assertEquals("http://annonces.example/cgu.php?id_client=1042", loaded(tab(R.id.fith, "cgu"), R.id.webViewCgu));
		search().findViewById(R.id.bt_aide).performClick();
		assertEquals("http://annonces.example/aide.php?id_client=1042",
				loaded(start(next(Aide.class)).get(), R.id.webViewAide));
	}
}
