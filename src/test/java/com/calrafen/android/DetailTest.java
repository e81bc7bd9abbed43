/*
 * Drives the listing detail screen end to end. Most tests reach it as a user would: the search
 * tab, the result list, then a tap on a row. One test starts it straight from a listing's JSON
 * instead. The tests check the shown texts, the description HTML given to the web view and the
 * photo gallery. They also check the intents that the mail, share and call buttons send for sales
 * and rentals, and the favourite button's round trip through the mesAnnonces preferences.
 */
package com.calrafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

public class DetailTest extends AppTest {

	/** The detail of the row at a position of the list that the form opens for a transaction. */
	private Activity detail(int transactionButton, int position) throws Exception {
		// Picks the transaction before searching, so the row position refers to a sale or a rental
		// list: sale position 11 is listing 101 and rental position 0 is the agricultural plot.
		Activity form = tab(R.id.first, "recherche");
		form.findViewById(transactionButton).performClick();
		form.findViewById(R.id.rechercher_button).performClick();
		tap(start(next(AnnonceList.class)).get(), R.id.list, position);
		return start(next(Annonce.class)).get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The intent that a button hands to the chooser, or starts itself. */
	private Intent sent(Activity a, int button) {
		a.findViewById(button).performClick();
		// The mail and share buttons may wrap their intent in a chooser; unwrapping EXTRA_INTENT
		// lets the asserts read the inner intent whichever way a button starts it.
		Intent started = shadowOf(app).getNextStartedActivity();
		return Intent.ACTION_CHOOSER.equals(started.getAction())
				? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}

	@Test
	public void detailShowsTheListingItsCriteriaAndPhotos() throws Exception {
		Activity detail = detail(R.id.bt_vente, 11);
		assertEquals("Bordeaux", text(detail, R.id.ville));
		assertEquals("Échoppe rénovée", text(detail, R.id.titre));
		assertEquals("385 000 Euros", text(detail, R.id.prix));
		assertTrue(text(detail, R.id.texte).startsWith("Ref :V101\r\nÉchoppe bordelaise"));
		String html = shadowOf((WebView) detail.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("4 pièces<br/>95 m2<br/>Jardin <br/><div id='bilan_energetique'>"));
		assertTrue(html.contains("<div class='indice C'> 120 </div>"));
		assertTrue(html.contains("file:///android_res/raw/annonce.css"));

		LinearLayout galerie = (LinearLayout) detail.findViewById(R.id.galerie);
		assertEquals(4, galerie.getChildCount());
		// The loop steps by two over the four gallery children, so only the children at 1 and 3
		// are checked.
		for (int photo = 1; photo < 4; photo += 2) {
			Drawable image = null;
			// Photo loads may finish on work that settle alone does not drive, so the loop polls
			// up to 100 times, 20 ms apart (about 2 s), until the child holds a BitmapDrawable 64
			// pixels wide; the assert after the loop fails if it never does.
			for (int i = 0; i < 100 && !(image instanceof BitmapDrawable && image.getIntrinsicWidth() == 64); i++) {
				Thread.sleep(20);
				settle();
				image = ((ImageView) galerie.getChildAt(photo)).getDrawable();
			}
			assertEquals(64, image.getIntrinsicWidth());
		}
	}

	@Test
	public void mailShareAndCallFollowTheSaleRules() throws Exception {
		Activity detail = detail(R.id.bt_vente, 11);
		Intent mail = sent(detail, R.id.mail);
		assertEquals("vente@annonces.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Échoppe rénovée", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body names the transaction, then a blank line, then the price, and ends with the
		// listing's own page address.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Transaction:Vente\r\n \r\nPrix: 385 000 Euros"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://annonces.example/vente.php?ref=V101"));
		// Sharing sends only the listing's page address, the same one that closes the mail body;
		// calling dials the agency number directly with ACTION_CALL.
		assertEquals("http://annonces.example/vente.php?ref=V101", sent(detail, R.id.facebook).getStringExtra(Intent.EXTRA_TEXT));
		Intent call = sent(detail, R.id.telephone);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0556000000", call.getDataString());
	}

	@Test
	public void mailShareAndCallFollowTheRentalRules() throws Exception {
		Activity detail = detail(R.id.bt_location, 0);
		assertEquals("Terrain agricole", text(detail, R.id.titre));
		Intent mail = sent(detail, R.id.mail);
		// Rentals are mailed to the contact address and link to location.php, where sales go to
		// the sale address and vente.php.
		assertEquals("contact@annonces.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Transaction:Location"));
		assertEquals("http://annonces.example/location.php?ref=L120", sent(detail, R.id.facebook).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("tel:0556000002", sent(detail, R.id.telephone).getDataString());
		// For this rental listing the gallery's scroll view is hidden as GONE.
		assertEquals(View.GONE, detail.findViewById(R.id.hsGalerie).getVisibility());
	}

	@Test
	public void aListingWithoutAPhotoListShowsNoGallery() throws Exception {
		// Takes the listing JSON kept in the row's flux field and removes the photos key, so the
		// detail starts with a listing that has no photo list at all rather than an empty one.
		JSONObject flux = new JSONObject(row(search(), R.id.list, 11).get("flux"));
		flux.remove("photos");
		// Started directly with the fluxJSON and transaction extras, without a row tap, as another
		// screen would start it.
		Activity detail = start(new Intent(app, Annonce.class).putExtra("fluxJSON", flux.toString()).putExtra("transaction", "V")).get();
		assertEquals("Échoppe rénovée", text(detail, R.id.titre));
		assertEquals(View.GONE, detail.findViewById(R.id.hsGalerie).getVisibility());
	}

	@Test
	public void theFavouriteButtonAddsAndRemovesTheListing() throws Exception {
		Activity detail = detail(R.id.bt_vente, 11);
		View fond = detail.findViewById(R.id.fondFavorisBouton);
		// The first tap stores the listing in the favoris array of jsonAnnFavoris and turns the
		// button's background to mainColor.
		detail.findViewById(R.id.favorisButton).performClick();
		assertEquals("101", favoris().getJSONObject(0).getString("_id"));
		assertEquals(detail.getResources().getColor(R.color.mainColor), ((ColorDrawable) fond.getBackground()).getColor());

		// A second tap removes the same listing, leaving the array empty, and sets the background
		// back to white.
		detail.findViewById(R.id.favorisButton).performClick();
		assertEquals(0, favoris().length());
		assertEquals(detail.getResources().getColor(R.color.white), ((ColorDrawable) fond.getBackground()).getColor());
	}

	/**
	 * Reads the saved listings as the app stores them, a JSON object whose favoris array holds the
	 * listings.
	 */
	private org.json.JSONArray favoris() throws Exception {
		return new JSONObject(app.getSharedPreferences("mesAnnonces", 0).getString("jsonAnnFavoris", null))
				.getJSONArray("favoris");
	}
}
