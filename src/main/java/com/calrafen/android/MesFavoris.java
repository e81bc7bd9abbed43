/*
 * Shows the saved favourite listings as a tab. Each onResume reads the "jsonAnnFavoris" JSON from
 * preferences into favoris and runs fluxDLTask. That task shows a progress dialog and, when
 * mlLib.testConnexion passes, downloads the listings into the "annonces" cache folder. When it
 * ends it posts STOPLOADING to loadHandler, which builds the rows from favoris and that cache,
 * binds them, toggles the empty view and dismisses the dialog. Tapping a row opens Annonce with
 * the row's id, flux and transaction.
 */
package com.calrafen.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MesFavoris extends CalraFen {

	

	/**
	 * Same preferences file name as splash and MesRecherches, which seed and read the favourites
	 * in it.
	 */
	public static final String PREFS_NAME = "mesAnnonces";

	private ListView annoncesList;
	private String jsonAnnFavorisString;
	public ProgressDialog dialogProgress;
	public JSONObject jsonObject;
	/**
	 * Set in onResume and read by both the background download and loadHandler.
	 */
	public JSONArray favoris;
	private View listeVideView;

	public SimpleAdapter annoncesAdapter = null;

	private String compte = "0";
	private int isFooterVisible = 0;

	private ArrayList<HashMap<String, String>> currentList;

	private final static int STOPLOADING = 0;

	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPLOADING:

				File cacheRoot = getCacheDir();
				File cacheActu = new File(cacheRoot, "/annonces");

				// Rows come from favoris combined with the files downloaded into the same
				// "annonces" cache folder that doInBackground fills.
				currentList = mlLib.maListViewAnnoncesFavoris(favoris,
						cacheActu, getBaseContext());

				SimpleAdapter adapter = new SimpleAdapter(getBaseContext(),
						currentList, R.layout.annonce_item, new String[] {
								"img", "ville", "texte", "prix" }, new int[] {
								R.id.img, R.id.titre, R.id.texte, R.id.prix });


				
				// Si favoris est vide, on affiche le footer
				if (adapter.getCount() == 0) {
					listeVideView.setVisibility(View.VISIBLE);
				} else {
					listeVideView.setVisibility(View.GONE);
				}

				annoncesList.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				try {
					// Errors while dismissing are swallowed; nulling the field lets the next
					// resume create its own dialog.
					if (dialogProgress.isShowing()) {
						dialogProgress.dismiss();
						dialogProgress = null;
					}
				} catch (Exception e) {
				}
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mes_favoris);

		annoncesList = (ListView) findViewById(R.id.listviewAnnonces);
		listeVideView = findViewById(R.id.listeVideView);

		/**
		 * Clic sur une annonce favorite
		 */
		annoncesList.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				HashMap<String, String> map = (HashMap<String, String>) annoncesList
						.getItemAtPosition(position);

				String annonceID = map.get("id");
				String fluxJSON = map.get("flux");
				String transaction = map.get("transaction");
					

				// Rows whose id is "LAST" ignore taps.
				if (!annonceID.equals("LAST")) {
					
					if (mlLib.testConnexion(MesFavoris.this)) {
						
						Intent t = new Intent(MesFavoris.this, Annonce.class);
						t.putExtra("_id", annonceID);
						t.putExtra("fluxJSON", fluxJSON);
						t.putExtra("transaction", transaction);
						startActivity(t);
					} else {
						Toast.makeText(MesFavoris.this,
								"Pas de connexion ! Contenu indisponible.",
								Toast.LENGTH_SHORT).show();
					}
					

				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
		// Récupération des favoris
		SharedPreferences tsPrefDB = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		// When the key is absent the default "vide" is not JSON, so the parse throws and is
		// logged, and favoris keeps its previous value.
		jsonAnnFavorisString = tsPrefDB.getString("jsonAnnFavoris", "vide");
		
		try {
			jsonObject = new JSONObject(jsonAnnFavorisString);
			favoris = jsonObject.getJSONArray("favoris");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		// A new task on every resume, since an AsyncTask instance can execute only once.
		fluxDLTask task = new fluxDLTask();
		task.execute(jsonAnnFavorisString);

	}

	/**
	 * Returns the parent activity when this one is embedded, as in TabsActivity's tab host, so the
	 * progress dialog has a window to attach to; otherwise returns this activity.
	 */
	private Context getDialogContext() {
		Context context;
		if (getParent() != null) {
			context = getParent();
		} else {
			context = this;
		}
		return context;
	}

	class fluxDLTask extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() {
			dialogProgress = ProgressDialog.show(getDialogContext(), "",
					"Chargement ...", true);
		}

		@Override
		protected Void doInBackground(String... param) {

			// Without a connection nothing is downloaded, yet onPostExecute still posts
			// STOPLOADING, so the dialog closes and the list is built from whatever the cache
			// already holds.
			if (mlLib.testConnexion(MesFavoris.this)) {

				// Dossier du cache
				File cacheRoot = getCacheDir();
				File cacheActu = new File(cacheRoot, "/annonces");

				if (!cacheActu.isDirectory()) {
					cacheActu.mkdirs();
				}

				mlLib.downloadStreamAnnoncesToCacheFavoris(favoris, cacheActu);

			}

			return null;
		}

		protected void onPostExecute(Void inutilise) {
			Message msg = new Message();
			msg.what = STOPLOADING;
			// Hands off to loadHandler with a 1 ms delay instead of building the list here.
			loadHandler.sendMessageDelayed(msg, 1);
		}

	}

}
