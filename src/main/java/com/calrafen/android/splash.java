/*
 * Entry screen that resets the interstitial flags, then either warns about a missing connection or
 * runs fluxTask. fluxTask fetches the announcement types, purges the "annonces" cache, and seeds
 * both favourites preferences with an empty "favoris" array when they are absent. Its
 * onPostExecute stores the types and posts STOPSPLASH, whose handler opens TabsActivity and
 * finishes. With no connection, the dialog's button opens TabsActivity directly, so none of
 * fluxTask's work runs.
 */
package com.calrafen.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import org.json.JSONObject;

public class splash extends CalraFen {

	private static final int STOPSPLASH = 0;
	/**
	 * Shared with MesFavoris and MesRecherches, which read the seeded favourites from it.
	 */
	public static final String PREFS_NAME = "mesAnnonces";

	public String annoncesTypes;

	// time in milliseconds
	private static final long SPLASHTIME = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		// Réinitialisation - pour la présence d'interstitiels
		SharedPreferences intersticiel = getSharedPreferences("intersticiel",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = intersticiel.edit();

		// Every interstitial flag, splash included, is reset to "no" on each launch.
		editor.putString("splash", "no");
		editor.putString("interFD", "no");
		editor.putString("interSP", "no");
		editor.putString("interCM", "no");
		editor.putString("interMI", "no");
		editor.commit();

		if (!mlLib.testConnexion(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, so its positive button is the only way forward.
			builder.setMessage(
					"Pas de connexion détectée .... Vous pouvez continuer même si l'application risque de rencontrer des problèmes de fonctionnement.")
					.setCancelable(false)
					.setPositiveButton("Je continue .... ",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									Intent intent = new Intent(splash.this,
											TabsActivity.class);
									startActivity(intent);
									finish();

								}
							});

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			fluxTask task = new fluxTask();
			task.execute();
		}

	}

	class fluxTask extends AsyncTask<Void, String, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			File cacheRoot = getCacheDir();
			File cacheFolder = new File(cacheRoot, "/annonces");

			// Récupération des types d'annonces
			annoncesTypes = mlLib.getAnnoncesTypes("http://annonces.example/getRubriques.php?id_client="+getBaseContext().getResources().getString(R.string.ClientId));

			// Purges the same "annonces" cache folder that MesFavoris downloads into.
			mlLib.purgeCache(cacheFolder);

			// Initialise les favoris (annonces et recherches) s'ils sont absents
			SharedPreferences settings = getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();

			// "vide" marks an absent key; replacing it with {"favoris":[]} lets MesFavoris and
			// MesRecherches parse an empty list instead of failing on "vide".
			if (settings.getString("jsonAnnFavoris", "vide").equals("vide")) {
				try {
					String json = "{  \"favoris\": [] }";
					editor.putString("jsonAnnFavoris", new JSONObject(json)
							.toString());
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (settings.getString("jsonRechFavorites", "vide").equals("vide")) {
				try {
					String json = "{  \"favoris\": [] }";
					editor.putString("jsonRechFavorites", new JSONObject(json)
							.toString());
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;

		}

		/**
		 * Runs on the main thread, so the 1 ms STOPSPLASH message cannot be handled until this
		 * method returns, and the types are committed first.
		 */
		protected void onPostExecute(Void inutilise) {
			Message msg = new Message();
			msg.what = STOPSPLASH;
			splashHandler.sendMessageDelayed(msg, SPLASHTIME);

			SharedPreferences settings = getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("annoncesTypes", annoncesTypes);
			editor.commit();

		}

	}

	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case STOPSPLASH:

				Intent intent = new Intent(getBaseContext(), TabsActivity.class);
				startActivity(intent);
				finish();

			}

			super.handleMessage(msg);
		}
	};

}
