/*
 * Tests the search form in the first tab. It checks which property types each transaction allows,
 * the town autocomplete and the criteria passed to the result list. It also fills the town from a
 * location fix through a shadowed geocoder and tries a client whose types are all rentals.
 */
package com.calrafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class SearchTest extends AppTest {

	@Test
	public void formEnablesTheClientsTypesAndSendsItsCriteria() throws Exception {
		Activity form = tab(R.id.first, "recherche");
		RadioButton immeuble = (RadioButton) form.findViewById(R.id.bt_immeuble);
		assertTrue(immeuble.isEnabled());
		form.findViewById(R.id.bt_location).performClick();
		// Choosing rental disables the building type and dims its background to alpha 45, while
		// apartment stays enabled.
		assertFalse(immeuble.isEnabled());
		assertEquals(45, immeuble.getBackground().getAlpha());
		assertTrue(form.findViewById(R.id.bt_appartement).isEnabled());

		AutoCompleteTextView ville = (AutoCompleteTextView) form.findViewById(R.id.choixVille);
		assertEquals("Bordeaux", ville.getText().toString());
		ville.showDropDown();
		settle();
		// Index 3 of the dropdown completes the field with Arcachon.
		ville.setListSelection(3);
		ville.performCompletion();
		assertEquals("Arcachon", ville.getText().toString());

		form.findViewById(R.id.bt_appartement).performClick();
		form.findViewById(R.id.radioDist2).performClick();
		((android.widget.EditText) form.findViewById(R.id.editPrixMax)).setText("1200");
		((android.widget.EditText) form.findViewById(R.id.editAutre)).setText("dernier étage");
		form.findViewById(R.id.rechercher_button).performClick();
		Intent list = next(AnnonceList.class);
		assertEquals("L", list.getStringExtra("transaction"));
		assertEquals("A", list.getStringExtra("type"));
		// The second distance radio sends 10, and the maximum price and free text pass through as
		// typed.
		assertEquals("10", list.getStringExtra("distance"));
		assertEquals("44.6586", list.getStringExtra("selectedLatitude"));
		assertEquals("1200", list.getStringExtra("prixMax"));
		assertEquals("dernier étage", list.getStringExtra("autre"));
		Activity results = start(list).get();
		// Only one server listing matches these criteria.
		assertEquals("1 annonces", ((TextView) results.findViewById(R.id.nb_annonces)).getText().toString());
		assertEquals("T3 avec balcon", row(results, R.id.list, 0).get("titre"));
	}

	/** The device's geocoder, answering with the addresses that the test gives it. */
	@Implements(Geocoder.class)
	public static class GeocoderShadow {
		/**
		 * Static, so the test can set it before the click that queries the geocoder; every call
		 * gets this list whatever the coordinates.
		 */
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	@Test
	@Config(shadows = GeocoderShadow.class)
	public void geolocationPutsTheTownOfOneFixInTheForm() throws Exception {
		Activity form = tab(R.id.first, "recherche");
		Address address = new Address(Locale.FRANCE);
		address.setLocality("Pessac");
		GeocoderShadow.addresses = Collections.singletonList(address);

		form.findViewById(R.id.bt_geolocalisation).performClick();
		LocationManager lm = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
		Criteria coarse = new Criteria();
		coarse.setAccuracy(Criteria.ACCURACY_COARSE);
		// The fix uses the provider that getBestProvider returns for coarse accuracy among enabled
		// ones, so it reaches a listener on that provider.
		Location fix = new Location(lm.getBestProvider(coarse, true));
		fix.setLatitude(44.8067);
		fix.setLongitude(-0.6311);
		shadowOf(lm).simulateLocation(fix);
		settle();
		assertEquals("Pessac", ((AutoCompleteTextView) form.findViewById(R.id.choixVille)).getText().toString());
		form.findViewById(R.id.rechercher_button).performClick();
		// The latitude sent is the fix's own 44.8067, passed as text.
		assertEquals("44.8067", next(AnnonceList.class).getStringExtra("selectedLatitude"));
	}

	@Test
	public void aClientWithRentalsOnlySearchesItsRentalTypes() throws Exception {
		launch();
		// Written after splash has run and before the tabs start, so the form reads LA.LM when it
		// is created.
		app.getSharedPreferences("mesAnnonces", 0).edit().putString("annoncesTypes", "LA.LM").commit();
		Activity form = ((TabActivity) start(next(TabsActivity.class)).get()).getLocalActivityManager().getActivity("recherche");
		// With rentals only, the transaction choice is hidden and the building type stays
		// disabled.
		assertEquals(View.GONE, form.findViewById(R.id.transaction).getVisibility());
		assertFalse(form.findViewById(R.id.bt_immeuble).isEnabled());
		assertTrue(form.findViewById(R.id.bt_appartement).isEnabled());
		form.findViewById(R.id.bt_appartement).performClick();
		form.findViewById(R.id.rechercher_button).performClick();
		Intent list = next(AnnonceList.class);
		// The transaction is L although none was picked, since rental is the only one left.
		assertEquals("L", list.getStringExtra("transaction"));
		assertEquals("A", list.getStringExtra("type"));
	}
}
