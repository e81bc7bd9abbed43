/*
 * Lists saved searches from the "jsonRechFavorites" preference, rebuilding them on every onResume.
 * Each JSON entry becomes a map of display strings plus its raw JSON under "jsonString", and
 * SimpleAdapter binds six of those keys to the row layout. Tapping a row opens AnnonceList with
 * that raw JSON, its transaction and "from" set to "favoris". Any JSONException, including a
 * missing required field in one entry, abandons the whole list and leaves the adapter unset.
 */
package com.calrafen.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MesRecherches extends CalraFen {

	private ListView recherchesList;
	private View listeVideView;

	public SimpleAdapter recherchesAdapter = null;

	/**
	 * Must match the file that splash seeds with an empty favourites array.
	 */
	public static final String PREFS_NAME = "mesAnnonces";

	private String jsonRechFavorisString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mes_recherches);

		recherchesList = (ListView) findViewById(R.id.listviewRecherches);
		listeVideView = findViewById(R.id.listeVideView);

		recherchesList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) recherchesList
						.getItemAtPosition(position);

				// Only the raw JSON and the transaction are forwarded; the display strings serve
				// the row alone.
				String fluxJSON = map.get("jsonString");

				Intent t = new Intent(MesRecherches.this, AnnonceList.class);
				t.putExtra("from", "favoris");
				t.putExtra("jsonString", fluxJSON);
				t.putExtra("transaction", map.get("transaction"));

				startActivity(t);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		ArrayList<HashMap<String, String>> listRecherche = new ArrayList<HashMap<String, String>>();

		SharedPreferences tsPrefDB = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		// The default "vide" is not valid JSON, so an unseeded preference ends in the catch below
		// with no list shown.
		jsonRechFavorisString = tsPrefDB.getString("jsonRechFavorites", "vide");

		try {
			JSONObject jsonObject = new JSONObject(jsonRechFavorisString);
			JSONArray favoris = jsonObject.getJSONArray("favoris");

			for (int i = 0; i < favoris.length(); i++) {

				JSONObject jsonRecherche = favoris.getJSONObject(i);

				HashMap<String, String> map = new HashMap<String, String>();
				// getString throws on any missing key; only "ville" uses optString, which gives an
				// empty string instead.
				map.put("nom", jsonRecherche.getString("nom"));
				map.put("url", jsonRecherche.getString("url"));
				map.put("idClient", jsonRecherche.getString("idClient"));

				// Price bounds are put only when non-empty; for example prixMax "200000" becomes
				// "Inf à 200000 Euros".
				if (!jsonRecherche.getString("prixMax").equals("")) {
					map.put(
							"prixMax",
							"Inf à " + jsonRecherche.getString("prixMax")
									+ " Euros");
				}

				if (!jsonRecherche.getString("prixMin").equals("")) {
					map.put(
							"prixMin",
							"Sup à " + jsonRecherche.getString("prixMin")
									+ " Euros");
				}

				map.put("ville", jsonRecherche.optString("ville"));
				map.put("piecesMin", jsonRecherche.getString("piecesMin"));
				map.put("surfaceMin", jsonRecherche.getString("surfaceMin"));

				map.put("typeBien",
						getStringFromType(jsonRecherche.getString("type")));

				map.put(
						"gpsLatPt",
						jsonRecherche.getString("gpsLatPt"));

				map.put(
						"gpsLongPt",
						jsonRecherche.getString("gpsLongPt")
						);
						
					
				
				// "FULL" displays as "+20 km"; any other value gets " Km" appended, so "5" shows
				// as "5 Km".
				if (jsonRecherche.getString("distance").equals("FULL")) {
					map.put("distance", "+20 km");
				} else {
					map.put("distance", jsonRecherche.getString("distance")
							+ " Km");
				}

				map.put("transaction", jsonRecherche.getString("transaction"));
				map.put("autre", jsonRecherche.getString("autre"));
				map.put("ordre", jsonRecherche.getString("ordre"));
				map.put("critere", jsonRecherche.getString("critere"));

				// Keeps the entry's full JSON so AnnonceList can replay the tapped search.
				map.put("jsonString", jsonRecherche.toString());
				

				listRecherche.add(map);
				
				System.out.println("RECH:" + map.toString());
			}

			SimpleAdapter adapter = new SimpleAdapter(getBaseContext(),
					listRecherche, R.layout.recherche_item, new String[] {
							"nom", "typeBien", "distance", "ville", "prixMax",
							"prixMin" }, new int[] { R.id.nom, R.id.typebien,
							R.id.distance, R.id.ville, R.id.prixmax,
							R.id.prixmin });

			// Si favoris est vide, on affiche le footer
			if (adapter.getCount() == 0) {
				listeVideView.setVisibility(View.VISIBLE);
			} else {
				listeVideView.setVisibility(View.GONE);
			}

			recherchesList.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a type code to its label; each if tests a different value, so at most one matches, and
	 * an unmatched code such as "X" falls back to "Maison".
	 */
	private String getStringFromType(String type) {

		String stringToReturn = "Maison";

		if (type.equals("M")) {
			stringToReturn = "Maison";
		}
		if (type.equals("A")) {
			stringToReturn = "Appartement";
		}
		if (type.equals("I")) {
			stringToReturn = "Immeuble";
		}
		if (type.equals("T")) {
			stringToReturn = "Terrain";
		}
		if (type.equals("AUTRE")) {
			stringToReturn = "Autre";
		}

		return stringToReturn;
	}

}
