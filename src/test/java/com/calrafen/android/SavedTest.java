/*
 * Covers the favourites and saved-searches tabs. Both are empty on a fresh start and are then
 * filled through the favourite buttons of the detail screen and the result list. The tests check
 * the rows each tab shows, what a tap opens and how a saved search is removed.
 */
package com.calrafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

public class SavedTest extends AppTest {

	@Test
	public void withNothingSavedBothTabsShowTheirEmptyView() throws Exception {
		assertEquals(View.VISIBLE, tab(R.id.second, "favoris").findViewById(R.id.listeVideView).getVisibility());
		assertEquals(View.VISIBLE, tab(R.id.third, "recherches").findViewById(R.id.listeVideView).getVisibility());
	}

	@Test
	public void savedListingsShowWithTheirPhotoAndPriceAndOpen() throws Exception {
		Activity list = search();
		// Positions 1 and 11 of the default search are saved in that order, so listing 101 from
		// position 11 becomes the second row.
		for (int position : new int[] { 1, 11 }) {
			tap(list, R.id.list, position);
			start(next(Annonce.class)).get().findViewById(R.id.favorisButton).performClick();
		}

		Activity favoris = tab(R.id.second, "favoris");
		assertEquals(View.GONE, favoris.findViewById(R.id.listeVideView).getVisibility());
		// The first saved listing's img holds the app icon's resource id as text rather than a
		// photo path.
		assertEquals(String.valueOf(R.drawable.icon), row(favoris, R.id.listviewAnnonces, 0).get("img"));
		assertEquals("Bordeaux", row(favoris, R.id.listviewAnnonces, 1).get("ville"));
		assertEquals("385 000 Euros", row(favoris, R.id.listviewAnnonces, 1).get("prix"));
		assertTrue(row(favoris, R.id.listviewAnnonces, 1).get("img").endsWith("/annonces/101-0.png"));
		tap(favoris, R.id.listviewAnnonces, 1);
		Intent detail = next(Annonce.class);
		assertEquals("101", detail.getStringExtra("_id"));
		assertEquals("V", detail.getStringExtra("transaction"));
	}

	@Test
	public void aSavedSearchListsOpensItsListingsAndIsRemoved() throws Exception {
		saveSearch(search(), "Ventes");

		Activity recherches = tab(R.id.third, "recherches");
		assertEquals("Ventes", row(recherches, R.id.listviewRecherches, 0).get("nom"));
		// The distance and town come from the default form and show as +20 km and Bordeaux.
		assertEquals("+20 km", row(recherches, R.id.listviewRecherches, 0).get("distance"));
		assertEquals("Bordeaux", row(recherches, R.id.listviewRecherches, 0).get("ville"));
		tap(recherches, R.id.listviewRecherches, 0);
		Activity list = start(next(AnnonceList.class)).get();
		// The list opened from a saved search already shows its favourite button as saved.
		assertEquals(list.getResources().getColor(R.color.mainColor),
				((ColorDrawable) list.findViewById(R.id.fondFavorisBouton).getBackground()).getColor());
		assertEquals("54 000 Euros", row(list, R.id.list, 0).get("prix"));

		tap(list, R.id.list, 0);
		Activity detail = start(next(Annonce.class)).get();
		assertEquals("Terrain constructible", ((android.widget.TextView) detail.findViewById(R.id.titre)).getText().toString());

		// Tapping that list's favourite button again removes the search from jsonRechFavorites.
		list.findViewById(R.id.favorisButton).performClick();
		assertEquals(0, new JSONObject(app.getSharedPreferences("mesAnnonces", 0).getString("jsonRechFavorites", null))
				.getJSONArray("favoris").length());
	}
}
