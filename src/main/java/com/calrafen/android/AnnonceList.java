package com.calrafen.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calrafen.android.lib.MyCustomAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe chargée d'afficher la liste des annonces.
 */
public class AnnonceList extends CalraFen {

	private EditText editName;
	/**
	 * This preferences file holds the saved searches under the key "jsonRechFavorites" as
	 * {"favoris":[...]}.
	 */
	public static final String PREFS_NAME = "mesAnnonces";
	private static final int STOPLOADING = 0;
	protected Dialog dialog;
	private String idClient;
	private ListView annoncesList;
	private String jsonString;
	private String urlListe;
	private String from;
	private String todoFavorites;
	private TextView nb_annonces;

	private String gpsLatPt;
	private String gpsLongPt;
	private String distance;
	private String transaction;
	private String type;
	private String ville;
	private String prixMax;
	private String prixMin;
	private String piecesMin;
	private String surfaceMin;
	private ArrayList<HashMap<String, String>> currentList;
	private View footerView;

	/**
	 * This is the server's total number of ads as text. It starts at "0" until a download returns
	 * a value.
	 */
	private String compte = "0";
	private String nomRecherche;
	private String autre;
	private String ordre;
	private String critere;
	private Button bt_plusAnnonces;
	private Context c;
	private View listeVideView;
	private ImageButton bt_tri_date;
	private ImageButton bt_tri_prix;
	private ImageButton bt_tri_surface;
	private ImageButton bt_aide;
	private ImageButton favorisBouton;
	private View fondFavorisBouton;
	public ProgressDialog dialogProgress;
	public SimpleAdapter annoncesAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annonce_list);
		// Recuperation de la liste
		annoncesList = (ListView) findViewById(R.id.list);
		bt_tri_date = (ImageButton) findViewById(R.id.bt_tri_date);
		bt_tri_prix = (ImageButton) findViewById(R.id.bt_tri_prix);
		bt_tri_surface = (ImageButton) findViewById(R.id.bt_tri_surface);
		bt_aide = (ImageButton) findViewById(R.id.bt_aide);
		nb_annonces = (TextView) findViewById(R.id.nb_annonces);
		favorisBouton = (ImageButton) findViewById(R.id.favorisButton);
		fondFavorisBouton = findViewById(R.id.fondFavorisBouton);
		nb_annonces.setText("0 annonces");
		// On recupere les parametres passes a l'activity
		Bundle extra = getIntent().getExtras();
		this.transaction = extra.getString("transaction");
		this.distance = extra.getString("distance");
		this.gpsLatPt = "";
		this.gpsLongPt = "";
		this.type = extra.getString("type");
		this.ville = extra.getString("ville");
		this.prixMin = extra.getString("prixMin");
		this.prixMax = extra.getString("prixMax");
		// These overwrite the empty strings set above with the extras, which may be null.
		this.gpsLatPt = extra.getString("selectedLatitude");
		this.gpsLongPt = extra.getString("selectedLongitude");
		this.piecesMin = extra.getString("piecesMin");
		this.surfaceMin = extra.getString("surfaceMin");
		this.autre = android.net.Uri.encode(extra.getString("autre"));
		// The default sort is price ascending, which matches the initial state the sort buttons
		// assume.
		this.ordre = "asc";
		this.critere = "prix";

		this.from = extra.getString("from");
		this.jsonString = extra.getString("jsonString");
		System.out.println("FROM:" + from + " JSONSTRING:" + jsonString);
		// On recupere l'id du client android et l'url de la liste des annonces
		this.idClient = getResources().getString(R.string.ClientId);
		this.urlListe = getResources().getString(R.string.liste_url);

		// On construit l'url de la liste, ou on la reprend du favori dans jsonString

		if (!this.from.equals("favoris")) {
			this.urlListe += "id_client=" + this.idClient + "&prix_max="
					+ this.prixMax + "&prix_min=" + this.prixMin
					+ "&pieces_min=" + this.piecesMin + "&surface_min="
					+ this.surfaceMin + "&type_annonces=" + this.type
					+ "&gpsLatPt=" + this.gpsLatPt + "&gpsLongPt="
					+ this.gpsLongPt + "&gpsDist=" + this.distance
					+ "&mandatType=" + this.transaction + "&autre_critere="
					+ this.autre + "&ordre=" + this.ordre + "&criteretri="
					+ this.critere;
			fondFavorisBouton.setBackgroundColor(getResources().getColor(
					R.color.white));
			todoFavorites = "add";

		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				this.urlListe = jsonObject.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fondFavorisBouton.setBackgroundColor(getResources().getColor(
					R.color.mainColor));
			todoFavorites = "remove";
		}
		new fluxDLTask().execute(urlListe);// On demarre la tache de telechargement

		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listeVideView = layoutInflater.inflate(R.layout.annonce_list_vide,
				null, false);
		footerView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.annonce_list_footer, null, false);
		annoncesList.addFooterView(footerView);
		annoncesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Each row is a map with at least the keys "id" and "flux".
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) annoncesList
						.getItemAtPosition(position);
				// The footer rows, "more" and the empty view, hold no listing and open nothing.
				if (map == null) {
					return;
				}
				String annonceID = map.get("id");

				String fluxJSON = map.get("flux");

				// The row whose id is "LAST" opens nothing.
				if (!annonceID.equals("LAST")) {
					if (mlLib.testConnexion(AnnonceList.this)) {
						Intent t = new Intent(AnnonceList.this, Annonce.class);
						t.putExtra("_id", annonceID);
						t.putExtra("fluxJSON", fluxJSON);
						t.putExtra("transaction", transaction);
						startActivity(t);
					} else {
						Toast toast = Toast
								.makeText(
										AnnonceList.this,
										"Pas de connexion ! Contenu indisponible.",
										Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			}
		});

		/**
		 * Action a realiser lors du clic sur le bouton favoris
		 */
		favorisBouton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (todoFavorites.equals("add")) {
					addToFavorites();
				} else {
					removeFromFavorites();
				}
			}
		});

		/**
		 * Action a realiser lors du clic sur le bouton tri de date
		 */
		bt_tri_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTriListe("bt_date");
			}
		});

		/**
		 * Action a realiser lors du clic sur le bouton tri de prix
		 */
		bt_tri_prix.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTriListe("bt_prix");
			}
		});

		/**
		 * Action a realiser lors du clic sur le bouton tri de surface
		 */
		bt_tri_surface.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTriListe("bt_surface");
			}
		});

		/**
		 * Action a realiser lors du clic sur le bouton aide
		 */
		bt_aide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentAide = new Intent(AnnonceList.this, Aide.class);
				startActivity(intentAide);
			}
		});

		/**
		 * Action a realiser lors du clic sur le bouton "Plus d'annonces"
		 */
		bt_plusAnnonces = (Button) findViewById(R.id.plusAnnonces);
		bt_plusAnnonces.setOnClickListener(new View.OnClickListener() {

			// The offset skips the footer row. With 15 ads plus the footer, getCount() is 16, so
			// debutrequete is 15 and the server returns the ads that follow.
			public void onClick(View v) {

				// On construit l'url avec le paramètre debutrequete
				urlListe = getResources().getString(R.string.liste_url)
						+ "id_client=" + idClient + "&prix_max=" + prixMax
						+ "&prix_min=" + prixMin + "&pieces_min=" + piecesMin
						+ "&surface_min=" + surfaceMin + "&type_annonces="
						+ type + "&gpsLatPt=" + gpsLatPt + "&gpsLongPt="
						+ gpsLongPt + "&gpsDist=" + distance + "&mandatType="
						+ transaction + "&autre_critere=" + autre + "&ordre="
						+ ordre + "&criteretri=" + critere + "&debutrequete="
						+ (annoncesList.getCount() - 1);

				// On demarre la tache de telechargement
				new fluxDLTaskAdd().execute(urlListe);
			}
		});
	}

	/**
	 * Renvoie le contexte des boites de dialogue : l'activite parente si elle
	 * existe, sinon cette activite.
	 * 
	 * @return Context
	 */
	private Context getDialogContext() {
		// A dialog opened from a child activity needs its parent's window, so the parent is used
		// when there is one.
		Context context;
		if (getParent() != null) {
			context = getParent();
		} else {
			context = this;
		}
		return context;
	}

	/**
	 * Méthode permettant de trier les annonces par date, prix ou surface.
	 * 
	 * @param sender
	 */
	private void setTriListe(String sender) {

		// A click on the active criterion flips asc and desc. A click on another criterion selects
		// it in ascending order and turns the other buttons off.
		if (sender.equals("bt_date")) {
			if (critere.equals("date_integration")) { // Bouton de la date
														// activee, on inverse
														// le tri affiche
				if (ordre.equals("asc")) {
					ordre = "desc";
					bt_tri_date
							.setBackgroundResource(R.drawable.btn_tri_date_down);
				} else {
					ordre = "asc";
					bt_tri_date
							.setBackgroundResource(R.drawable.btn_tri_date_up);
				}
			} else { // Bouton de la date desactive, on active
				ordre = "asc";
				bt_tri_date.setBackgroundResource(R.drawable.btn_tri_date_up);
				critere = "date_integration";
			}
			bt_tri_prix.setBackgroundResource(R.drawable.btn_tri_prix_off);
			bt_tri_surface.setBackgroundResource(R.drawable.btn_tri_m2_off);
		}

		if (sender.equals("bt_prix")) { // Bouton du prix
			bt_tri_date.setBackgroundResource(R.drawable.btn_tri_date_off);
			if (critere.equals("prix")) { // Bouton du prix activee, on inverse
											// le tri affiche
				if (ordre.equals("asc")) {
					ordre = "desc";
					bt_tri_prix.setBackgroundResource(R.drawable.btn_tri_prix_down);
				} else {
					ordre = "asc";
					bt_tri_prix.setBackgroundResource(R.drawable.btn_tri_prix_up);
				}
			} else { // Bouton du prix desactive, on active
				ordre = "asc";
				bt_tri_prix.setBackgroundResource(R.drawable.btn_tri_prix_up);
				critere = "prix";
			}
			bt_tri_surface.setBackgroundResource(R.drawable.btn_tri_m2_off);
		}

		if (sender.equals("bt_surface")) { // Bouton de la surface
			bt_tri_date.setBackgroundResource(R.drawable.btn_tri_date_off);
			bt_tri_prix.setBackgroundResource(R.drawable.btn_tri_prix_off);
			if (critere.equals("surface")) { // Bouton de la surface activee, on
												// inverse le tri affiche
				if (ordre.equals("asc")) {
					ordre = "desc";
					bt_tri_surface
							.setBackgroundResource(R.drawable.btn_tri_m2_down);
				} else {
					ordre = "asc";
					bt_tri_surface
							.setBackgroundResource(R.drawable.btn_tri_m2_up);
				}
			} else { // Bouton de la surface desactive, on active
				ordre = "asc";
				bt_tri_surface.setBackgroundResource(R.drawable.btn_tri_m2_up);
				critere = "surface";
			}
		}

		// The URL is rebuilt from liste_url without debutrequete. The list therefore restarts at
		// the first page, and a URL taken from a favourite is no longer used.
		urlListe = getResources().getString(R.string.liste_url) + "id_client="
				+ idClient + "&prix_max=" + prixMax + "&prix_min=" + prixMin
				+ "&pieces_min=" + piecesMin + "&surface_min=" + surfaceMin
				+ "&type_annonces=" + type + "&gpsLatPt=" + gpsLatPt
				+ "&gpsLongPt=" + gpsLongPt + "&gpsDist=" + distance
				+ "&mandatType=" + transaction + "&autre_critere=" + autre
				+ "&ordre=" + ordre + "&criteretri=" + critere;

		// On demarre la tache de telechargement
		new fluxDLTask().execute(urlListe);
	}

	/**
	 * Méthode permettant d'ajouter la recherche aux favoris
	 */
	private void addToFavorites() {
		this.dialog = new Dialog(this);

		dialog.setContentView(R.layout.dialog_favoris);
		dialog.setCancelable(true);
		dialog.setTitle("Nom de la recherche");
		// set up button
		final Button button = (Button) dialog.findViewById(R.id.button1);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editName = (EditText) dialog.findViewById(R.id.nom);
				nomRecherche = editName.getText().toString();
				// On ajoute la recherche a la liste json des favoris
				// enregistree dans les preferences
				SharedPreferences settings = getSharedPreferences(PREFS_NAME,
						MODE_PRIVATE);

				// Saving needs the stored value to be a JSON object with a "favoris" array. The
				// default "vide" is not JSON, so the JSONException is caught and the dialog just
				// closes.
				String jsonAnnFavorisString = settings.getString(
						"jsonRechFavorites", "vide");
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonAnnFavorisString);
					JSONArray favoris = jsonObject.getJSONArray("favoris");
					JSONObject maRecherche = new JSONObject();
					maRecherche.put("nom", nomRecherche);
					// The current URL is stored, so it includes the sort order in effect when the
					// search is saved.
					maRecherche.put("url", urlListe);
					maRecherche.put("idClient", idClient);
					maRecherche.put("prixMax", prixMax);
					maRecherche.put("prixMin", prixMin);
					maRecherche.put("piecesMin", piecesMin);
					maRecherche.put("surfaceMin", surfaceMin);
					maRecherche.put("type", type);
					maRecherche.put("ville", ville);
					maRecherche.put("gpsLatPt", gpsLatPt);
					maRecherche.put("gpsLongPt", gpsLongPt);
					maRecherche.put("distance", distance);
					maRecherche.put("transaction", transaction);
					maRecherche.put("autre", autre);
					maRecherche.put("ordre", ordre);
					maRecherche.put("critere", critere);
					// Names are not checked, so two favourites can share one name.
					favoris.put(maRecherche);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("jsonRechFavorites", jsonObject.toString());
					System.out
							.println("FAVORIS:jsonRechfavoris:"
									+ favoris.toString());
					editor.commit();
					// On change la couleur du fond du bouton favoris
					fondFavorisBouton.setBackgroundColor(getResources()
							.getColor(R.color.mainColor));
					// A second tap removes the search just saved.
					jsonString = maRecherche.toString();
					todoFavorites = "remove";
				} catch (JSONException e) {
					e.printStackTrace();
				}

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Méthode permettant de supprimer la recherche des favoris.
	 */
	private void removeFromFavorites() {
		try {
			SharedPreferences settings = getSharedPreferences(PREFS_NAME,
					MODE_PRIVATE);
			String jsonRechFavorisString = settings.getString(
					"jsonRechFavorites", "vide");
			JSONObject jsonfavoris;
			// The favourite to remove is read from jsonString, which is passed in when the list
			// was opened from the favourites, or set when the search was just saved.
			jsonfavoris = new JSONObject(jsonString);
			// On recupere l'url de la recherche pour rechercher les nouvelles
			// annonces
			urlListe = jsonfavoris.getString("url");

			JSONObject jsonObject = new JSONObject(jsonRechFavorisString);

			JSONArray favoris = jsonObject.getJSONArray("favoris");
			JSONArray newFavoris = new JSONArray();
			// On enleve des favoris le favori
			for (int j = 0; j < favoris.length(); j++) {
				// Every entry with the same "nom" is dropped, including duplicates.
				if (!favoris.getJSONObject(j).getString("nom")
						.equals(jsonfavoris.getString("nom"))) {
					newFavoris.put(favoris.getJSONObject(j));
				}
			}
			jsonObject.put("favoris", newFavoris);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("jsonRechFavorites", jsonObject.toString());
			System.out.println("FAVORIS:jsonfavoris:" + favoris.toString());
			editor.commit();
			// Changement du background du bouton
			fondFavorisBouton.setBackgroundColor(getResources().getColor(
					R.color.white));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This is reset to "add" even if the JSON handling above failed.
		todoFavorites = "add";
	}

	/**
	 * Tache de téléchargement du fichier json.
	 */
	class fluxDLTaskAdd extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() {
			dialogProgress = ProgressDialog.show(getDialogContext(), "",
					"Chargement ...", true);
		}

		@Override
		protected Void doInBackground(String... param) {
			if (mlLib.testConnexion(AnnonceList.this)) {
				// On recupere le repertoire de cache et on créé le repertoire "annonces"
				File cache = getCacheDir();
				// new File(parent, "/annonces") resolves under the cache directory, so both tasks
				// share cache/annonces.
				File cacheActu = new File(cache, "/annonces");
				if (!cacheActu.isDirectory()) {
					cacheActu.mkdirs();
				}
				// On telecharge le fichier json des annonces suivantes
				mlLib.downloadFileCache(urlListe, "listAnnoncesPlus.json", cacheActu);
				// On telecharge en cache la liste des annonces suivantes
				mlLib.downloadStreamAnnoncesToCache("listAnnoncesPlus.json", cacheActu);
				// On recupere le nombre d'annonces aupres du serveur

				compte = mlLib.getAnnoncesCount(urlListe + "&compte=1");
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			Message msg = new Message();
			msg.what = STOPLOADING;
			// The list is rebuilt in the handler on the main thread, in a message sent after
			// onPostExecute returns, so the count text below is set first.
			addHandler.sendMessageDelayed(msg, 1);
			// On met à jour le nombre d'annonces
			nb_annonces.setText(compte + " annonces");
		}
	}

	private Handler addHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPLOADING:
				// On récupère le rep de cache et le fichier des annonces
				File cache = getCacheDir();
				File cacheActu = new File(cache, "/annonces");

				ArrayList<HashMap<String, String>> listItemPlus = mlLib
						.maListViewAnnonces2("listAnnoncesPlus.json",
								cacheActu, getBaseContext());

				// currentList must already hold the first page built by loadHandler. The new page
				// is appended, so earlier pages stay in order.
				currentList.addAll(listItemPlus);
				// On recupere en premier la position de la liste dans la liste
				int lastPositionCurrentList = annoncesList
						.getFirstVisiblePosition();
				MyCustomAdapter customAdapter = new MyCustomAdapter(currentList);

				customAdapter
						.setContexte(AnnonceList.this.getApplicationContext());
				annoncesList.setAdapter(customAdapter);
				customAdapter.notifyDataSetChanged();
				annoncesList.setSelection(lastPositionCurrentList);
				// verification s'il reste des annonces
				System.out.println("Fin :compteSQL:" + compte + " listeCount:"
						+ (annoncesList.getCount() - 1));
				// getCount() includes the footer row, so count minus one is the number of ads
				// shown. Once it equals the server total (for example compte "32" after pages of
				// 15, 15 and 2), the "Plus d'annonces" footer is removed.
				if (compte.equals(String.valueOf(annoncesList.getCount() - 1))) {
					annoncesList.removeFooterView(footerView);
				}

				// dialogProgress is shared by both tasks and set to null after dismissal, so the
				// next task shows a new one. Any exception here is ignored.
				try {
					if (dialogProgress.isShowing()) {
						dialogProgress.dismiss();
						dialogProgress = null;
					}
				} catch (Exception e) {
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Tache de téléchargement du fichier json.
	 */
	class fluxDLTask extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() {
			dialogProgress = ProgressDialog.show(getDialogContext(), "",
					"Chargement ...", true);
		}

		@Override
		protected Void doInBackground(String... param) {
			// When there is no connection, nothing is downloaded and compte keeps its previous
			// value. The handler still reads whatever listAnnonces.json the cache already holds.
			if (mlLib.testConnexion(AnnonceList.this)) {
				//On récupère le path du répertoire cache de l'application
				File cache = getCacheDir();
				File cacheActu = new File(cache, "/annonces");
				//On créé un répertoire si besoin
				if (!cacheActu.isDirectory()) {
					cacheActu.mkdirs();
				}
				//On telecharge le fichier json des annonces à afficher
				mlLib.downloadFileCache(urlListe, "listAnnonces.json", cacheActu);
				//On télécharge en cache la liste des annonces
				mlLib.downloadStreamAnnoncesToCache("listAnnonces.json",cacheActu);
				
				// On recupere le nombre d'annonces aupres du serveur

				compte = mlLib.getAnnoncesCount(urlListe + "&compte=1");
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			Message msg = new Message();
			msg.what = STOPLOADING;
			// The rebuild replaces currentList entirely, so any pages added through "Plus
			// d'annonces" are dropped.
			loadHandler.sendMessageDelayed(msg, 1);
			// On met à jour le nombre d'annonces
			nb_annonces.setText(compte + " annonces");
		}
	}

	private Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPLOADING:
				File cache = getCacheDir();
				File cacheActu = new File(cache, "/annonces");
				// On récupère la liste à remplir dans l'adapter
				currentList = mlLib.maListViewAnnonces2("listAnnonces.json",cacheActu, getBaseContext());
				// A reload starts again at the first page: the footers of the last load are reset.
				annoncesList.removeFooterView(listeVideView);
				annoncesList.removeFooterView(footerView);
				annoncesList.addFooterView(footerView);
				MyCustomAdapter customAdapter = new MyCustomAdapter(currentList);
				customAdapter.setContexte(AnnonceList.this.getApplicationContext());
				annoncesList.setAdapter(customAdapter);
				customAdapter.notifyDataSetChanged();

				System.out.println("CP-:" + compte);
				// compte must be a decimal string here. A total under 15 is read as a single page,
				// so the "more" footer is removed.
				if (Integer.parseInt(compte) < 15) {
					annoncesList.removeFooterView(footerView);
				}
				// A total of "0" shows the empty-list view as an extra footer instead of rows.
				if (compte.equals("0")) {
					annoncesList.addFooterView(listeVideView);
				}
				try {
					if (dialogProgress.isShowing()) {
						dialogProgress.dismiss();
						dialogProgress = null;
					}
				} catch (Exception e) {
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

}
