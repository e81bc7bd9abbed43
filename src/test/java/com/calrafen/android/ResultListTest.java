/*
 * Runs the result list that the search form opens with its default sale criteria against the
 * server's sixteen listings. The list shows a first page of fifteen rows and a footer for more
 * listings. The tests check highlighting of new rows, the sort buttons and their reversal, paging
 * and the empty result. They also check saving the search, opening a row and the help screen, and
 * the toast shown once the connection is gone.
 */
package com.calrafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ResultListTest extends AppTest {

	/**
	 * Rows and the favourite button show their state as a plain ColorDrawable background.
	 */
	private static int background(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void listShowsTheServersRowsAndMarksTheNewOnes() throws Exception {
		Activity list = search();
		assertEquals("16 annonces", ((TextView) list.findViewById(R.id.nb_annonces)).getText().toString());
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(15 + 1, rows.getCount());
		assertEquals("54 000 Euros", row(list, R.id.list, 0).get("prix"));
		assertTrue(row(list, R.id.list, 0).get("img").endsWith("/annonces/111-0.png"));

		int nouveau = 0;
		for (int i = 0; i < 15; i++) {
			// getView builds each row from the adapter, so its background is read without relying
			// on laid-out children.
			View item = rows.getAdapter().getView(i, null, rows).findViewById(R.id.itemLayout);
			boolean isNew = row(list, R.id.list, i).get("nouveau").equals("1");
			// A row flagged nouveau "1" gets newColor and any other gets white; exactly two of the
			// fifteen are new.
			assertEquals(list.getResources().getColor(isNew ? R.color.newColor : R.color.white), background(item));
			nouveau += isNew ? 1 : 0;
		}
		assertEquals(2, nouveau);

		// Position 15 is the footer, so the tap starts no activity.
		tap(list, R.id.list, 15);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void sortButtonsSortAndASecondTapReverses() throws Exception {
		Activity list = search();
		list.findViewById(R.id.bt_tri_prix).performClick();
		settle();
		assertEquals("1 250 000 Euros", row(list, R.id.list, 0).get("prix"));
		list.findViewById(R.id.bt_tri_date).performClick();
		settle();
		assertEquals("Immeuble mixte", row(list, R.id.list, 0).get("titre"));
		// A second tap on the same sort button reverses its order, moving Maison familiale to the
		// second row.
		list.findViewById(R.id.bt_tri_date).performClick();
		settle();
		assertEquals("Maison familiale", row(list, R.id.list, 1).get("titre"));
		list.findViewById(R.id.bt_tri_surface).performClick();
		settle();
		// Surface is read from the listing JSON in flux; after one tap the first row has surface
		// "0".
		assertEquals("0", new JSONObject(row(list, R.id.list, 0).get("flux")).getString("surface"));
		list.findViewById(R.id.bt_tri_surface).performClick();
		settle();
		assertEquals("Immeuble de rapport", row(list, R.id.list, 0).get("titre"));
	}

	@Test
	public void plusAnnoncesAppendsTheNextPageAndGoesWhenAllAreShown() throws Exception {
		Activity list = search();
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(1, rows.getFooterViewsCount());
		list.findViewById(R.id.plusAnnonces).performClick();
		settle();
		assertEquals(16, rows.getCount());
		assertEquals("1 250 000 Euros", row(list, R.id.list, 15).get("prix"));
		// With all 16 shown the footer goes; a sort then reloads the first fifteen and restores
		// it.
		assertEquals(0, rows.getFooterViewsCount());

		list.findViewById(R.id.bt_tri_date).performClick();
		settle();
		assertEquals(15 + 1, rows.getCount());
		assertEquals(1, rows.getFooterViewsCount());
	}

	@Test
	public void anEmptyResultShowsTheEmptyView() throws Exception {
		Activity form = tab(R.id.first, "recherche");
		((EditText) form.findViewById(R.id.editPrixMax)).setText("1000");
		form.findViewById(R.id.rechercher_button).performClick();
		Activity list = start(next(AnnonceList.class)).get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals("0 annonces", ((TextView) list.findViewById(R.id.nb_annonces)).getText().toString());
		// The single row is the empty notice, not a listing, so sorting keeps it and tapping it
		// opens nothing.
		assertEquals(1, rows.getCount());
		assertTrue(((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString().startsWith("Aucune annonce"));

		list.findViewById(R.id.bt_tri_prix).performClick();
		settle();
		assertEquals(1, rows.getCount());
		tap(list, R.id.list, 0);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theFavouriteButtonSavesTheSearchUnderAName() throws Exception {
		Activity list = search();
		saveSearch(list, "Ventes");

		JSONObject saved = new JSONObject(app.getSharedPreferences("mesAnnonces", 0).getString("jsonRechFavorites", null))
				.getJSONArray("favoris").getJSONObject(0);
		assertEquals("Ventes", saved.getString("nom"));
		assertEquals("V", saved.getString("transaction"));
		// The saved entry keeps the name typed in the dialog, the transaction and the request URL,
		// and the button turns mainColor to mark the search as saved.
		assertTrue(saved.getString("url").contains("mandatType=V"));
		assertEquals(list.getResources().getColor(R.color.mainColor), background(list.findViewById(R.id.fondFavorisBouton)));
	}

	@Test
	public void aTapOpensTheListingAndHelpOpensAide() throws Exception {
		Activity list = search();
		tap(list, R.id.list, 0);
		Intent detail = next(Annonce.class);
		// Row 0 of the default search is listing 111, passed on with the sale transaction.
		assertEquals("111", detail.getStringExtra("_id"));
		assertEquals("V", detail.getStringExtra("transaction"));
		list.findViewById(R.id.bt_aide).performClick();
		next(Aide.class);
	}

	@Test
	public void withoutAConnectionATapShowsAToast() throws Exception {
		Activity list = search();
		// The connection is cut only after the list has loaded, so only the tap meets it.
		noConnection();
		tap(list, R.id.list, 0);
		assertEquals("Pas de connexion ! Contenu indisponible.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
