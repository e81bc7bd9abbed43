/*
 * Shows a list of listings fetched as JSON, sortable by date, price or surface, with a footer
 * button that loads further pages. onCreate builds the request URL from the intent extras and
 * string resources and starts fluxDLTask. Each background task downloads the page into the cache
 * file listAnnonces.json, fetches the total count, then posts STOPLOADING to a handler on the UI
 * thread. reloadHandler replaces the rows with that page, while addHandler appends them to
 * currentList. Both tasks download the field urlListe rather than their argument, so every caller
 * sets urlListe before calling execute.
 */
package com.calrafen.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnonceListPush extends CalraFen {
	private static final int STOPLOADING = 0;
	public static final String PREFS_NAME = "mesAnnonces";
	public ProgressDialog dialogProgress;
	private ListView annoncesList;
	/**
	 * Rows behind the list adapter; reloadHandler replaces it and addHandler appends to it, so it
	 * stays null until the first full load has been handled.
	 */
	private ArrayList<HashMap<String, String>> currentList;
	private ImageButton bt_tri_date;
	private ImageButton bt_tri_prix;
	private ImageButton  bt_tri_surface;
    private Button bt_plusAnnonces;
	private TextView nb_annonces;
	/**
	 * Last URL requested; both download tasks read this field, so it must hold the wanted query
	 * when a task starts.
	 */
	private String urlListe;
    /**
     * Prefix to which id_client, ordre, criteretri and, for the footer button, debutrequete are
     * appended.
     */
    private String urlListeSource;
	private String idClient;
	private Context c;
	/**
	 * Sort order and criterion sent to the server; setTriListe toggles them, and they start as
	 * price ascending.
	 */
	private String ordre;
	private String critere;
	private ImageButton favorisBouton;
	private View fondFavorisBouton;
	private String todoFavorites;
	private EditText editName;
	private String nomRecherche;
	private String from;
	private String jsonString;

	private View footerView;
	/**
	 * Total count as text, written by the background tasks, shown in nb_annonces and compared in
	 * addHandler with the number of rows.
	 */
	private String compte="0";

    public SimpleAdapter annoncesAdapter = null;

    protected Dialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annonce_list);

		annoncesList = (ListView) findViewById(R.id.list);
		bt_tri_date = (ImageButton) findViewById(R.id.bt_tri_date);
		bt_tri_prix = (ImageButton) findViewById(R.id.bt_tri_prix);
		bt_tri_surface = (ImageButton) findViewById(R.id.bt_tri_surface);
		nb_annonces = (TextView) findViewById(R.id.nb_annonces);
		favorisBouton = (ImageButton) findViewById(R.id.favorisButton);
		fondFavorisBouton = findViewById(R.id.fondFavorisBouton);

		nb_annonces.setText("0 annonces");
		
		//Initialisations
		Bundle extra = getIntent().getExtras();
		ordre="asc";
		critere="prix";
		from =extra.getString("from");
        jsonString=extra.getString("jsonString");
		System.out.println("FROM:"+from+" JSONSTRING:"+jsonString);
		idClient=getResources().getString(R.string.ClientId);
		urlListe=getResources().getString(R.string.push_url);
        urlListeSource=getResources().getString(R.string.push_url);

		// The extras must contain "from", or this throws. For favourites, the URL comes from the
		// "url" key of jsonString, and the sort and "more" URLs add their parameters to it. If that
		// JSON fails to parse, urlListe stays the bare push_url.
		if (!from.equals("favoris")) {
             // With the initial state this gives push_url followed by
             // "id_client=<ClientId>&ordre=asc&criteretri=prix".
             urlListe = urlListeSource+"id_client="+idClient+"&ordre="+ordre+"&criteretri="+critere;
	    	 fondFavorisBouton.setBackgroundColor(getResources().getColor(R.color.white));
	    	 todoFavorites = "add";
		}else{
           try {
               JSONObject json = new JSONObject(jsonString);
               urlListe = json.getString("url");
               urlListeSource = urlListe + "&";
           } catch (JSONException e) {
               e.printStackTrace();
           }
           fondFavorisBouton.setBackgroundColor(getResources().getColor(R.color.mainColor));
			 todoFavorites = "remove";
		}

		System.out.println("URL Liste:"+urlListe);
        // First full load; its handler replaces the list and shows the count.
        new fluxDLTask().execute(urlListe);  //Telechargement à partir du flux wsJSon de base
	

		//***********************************
		//* Evenement au click sur une annonce
		//***********************************
		annoncesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
				final HashMap<String, String> map = (HashMap<String, String>)annoncesList.getItemAtPosition(position);
				// The footer row holds no listing and opens nothing.
				if (map == null) return;
				final String annonceID = map.get("id");
				final String fluxJSON = map.get("flux");
				// A row whose id is "LAST" opens nothing.
				if (!annonceID.equals("LAST")) {
						// With no connection a toast is shown instead of opening the detail
						// screen; id, flux and transaction are passed as extras.
						if (mlLib.testConnexion(AnnonceListPush.this)) {
							final Intent intent = new Intent(AnnonceListPush.this, Annonce.class);
							intent.putExtra("_id", annonceID);
							intent.putExtra("fluxJSON", fluxJSON);
							intent.putExtra("transaction", map.get("transaction"));

							startActivity(intent);
						} else {
							Toast.makeText(AnnonceListPush.this, "Pas de connexion ! Contenu indisponible.", Toast.LENGTH_SHORT).show();
						}

				}
			}
		});
		
		bt_tri_date.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setTriListe("bt_date");
			}
		});
		bt_tri_prix.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setTriListe("bt_prix");
			}
		});
		bt_tri_surface.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setTriListe("bt_surface");
			}
		});

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated without a parent, and once added the list counts it as one extra
		// row in getCount.
		footerView = inflater.inflate(R.layout.annonce_list_footer, null, false);
		annoncesList.addFooterView(footerView);
		bt_plusAnnonces = (Button) findViewById(R.id.plusAnnonces);
		bt_plusAnnonces.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {

				// getCount includes the footer, so minus one is the number of listings already
				// shown. With 20 rows plus the footer it sends debutrequete=20, asking for the
				// page after them.
				urlListe=urlListeSource+"id_client="+idClient+"&ordre="+ordre+"&criteretri="+critere+"&debutrequete="+(annoncesList.getCount()-1);

                new fluxDLTaskAdd().execute(urlListe);  //Telechargement à partir du flux wsJSon de base

			}
		});
	}

    /**
     * When this activity is embedded in a parent activity, the progress dialog is shown through
     * the parent's context; otherwise through this one.
     */
    private Context getDialogContext() {
        Context context;
        if (getParent() != null) context = getParent();
        else context = this;
        return context;
    }

	/**
	 * Tapping the active criterion flips ordre between asc and desc. Tapping another criterion
	 * selects it in ascending order and turns the other buttons' icons off. For example, from prix
	 * asc a tap on price gives prix desc, and a later tap on date gives date_integration asc.
	 */
	private void setTriListe(final String sender)  {
		if (sender.equals("bt_date")) {
			if (critere.equals("date_integration")) {
				if (ordre.equals("asc")) {
					ordre="desc";
					bt_tri_date.setBackgroundResource(R.drawable.btn_tri_date_down);
				}
				else {
					ordre="asc";
					bt_tri_date.setBackgroundResource(R.drawable.btn_tri_date_up);
				}
			} else{
				ordre="asc";
				bt_tri_date.setBackgroundResource(R.drawable.btn_tri_date_up);
				critere="date_integration";
			}
			bt_tri_prix.setBackgroundResource(R.drawable.btn_tri_prix_off);
			bt_tri_surface.setBackgroundResource(R.drawable.btn_tri_m2_off);
		}
		if (sender.equals("bt_prix")) {
			bt_tri_date.setBackgroundResource(R.drawable.btn_tri_date_off);
			if (critere.equals("prix")) {
				if (ordre.equals("asc")) {
					ordre="desc";
					bt_tri_prix.setBackgroundResource(R.drawable.btn_tri_prix_down);
				}
				else {
					ordre="asc";
					bt_tri_prix.setBackgroundResource(R.drawable.btn_tri_prix_up);
				}
			} else{
				ordre="asc";
				bt_tri_prix.setBackgroundResource(R.drawable.btn_tri_prix_up);
				critere="prix";
			}
			bt_tri_surface.setBackgroundResource(R.drawable.btn_tri_m2_off);
		}
		if (sender.equals("bt_surface")) {
			bt_tri_date.setBackgroundResource(R.drawable.btn_tri_date_off);
			bt_tri_prix.setBackgroundResource(R.drawable.btn_tri_prix_off);
			if (critere.equals("surface")) {
				if (ordre.equals("asc")) {
					ordre="desc";
					bt_tri_surface.setBackgroundResource(R.drawable.btn_tri_m2_down);
				}
				else {
					ordre="asc";
					bt_tri_surface.setBackgroundResource(R.drawable.btn_tri_m2_up);
				}
			} else{
				ordre="asc";
				bt_tri_surface.setBackgroundResource(R.drawable.btn_tri_m2_up);
				critere="surface";
			}
		}

		// Built without debutrequete, so any sort change reloads from the first page through
		// fluxDLTask, which replaces the rows.
		urlListe=urlListeSource+"id_client="+idClient+"&ordre="+ordre+"&criteretri="+critere;
		System.out.println("TRI Url:"+urlListe);

		
		new fluxDLTask().execute(urlListe);
	}
	
	/**
	 * Runs on the UI thread after fluxDLTask has written the cache file, and rebuilds the whole
	 * list from it.
	 */
	private Handler reloadHandler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case STOPLOADING:		
				// On charge la Listview grace a un fichier JSON
				final File cacheRoot = getCacheDir();
				final File cacheActu  = new File(cacheRoot, "/annonces");
				currentList = mlLib.maListViewAnnonces2("listAnnonces.json", cacheActu, getBaseContext() );
				// The list restarts at the first page, so the "more" footer that the last page
				// removed comes back.
				annoncesList.removeFooterView(footerView);
				annoncesList.addFooterView(footerView);
				
				// Each row maps the keys img, titre, texte and prix of a map to the matching views
				// of annonce_item.
				final SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), currentList, R.layout.annonce_item,
						new String[] {"img", "titre", "texte", "prix"}, new int[] {R.id.img, R.id.titre, R.id.texte, R.id.prix});		    
				annoncesList.setAdapter(adapter);
				adapter.notifyDataSetChanged(); 
				//fermeture baloon attente
				try {
					// Once the dialog has been dismissed, the field is set to null. A later call
					// on the null field throws, and the catch ignores it.
					if(dialogProgress.isShowing()){
						dialogProgress.dismiss();
						dialogProgress = null;
					}
				} catch (final Exception e) {
				// nothing
				}
			break;
			}
	        super.handleMessage(msg);
	    }
	};

	/**
	 * Runs on the UI thread after fluxDLTaskAdd has written the next page to the cache file.
	 */
	private Handler addHandler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case STOPLOADING:		
				// On charge la Listview grace a un fichier JSON
				final File cacheRoot = getCacheDir();
				final File cacheActu  = new File(cacheRoot, "/annonces");
                final ArrayList<HashMap<String, String>> listItemPlus = mlLib.maListViewAnnonces2("listAnnonces.json", cacheActu, getBaseContext() );
                // This appends to the list built by reloadHandler, so it relies on a full load
                // having run first. The cache file holds only the page just downloaded.
                currentList.addAll(listItemPlus);
                // setAdapter returns the list to the top, so the first visible row is saved here
                // and restored below.
                int lastPositionCurrentList=annoncesList.getFirstVisiblePosition ();


				final SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), currentList, R.layout.annonce_item,
						new String[] {"img", "titre", "texte", "prix"}, new int[] {R.id.img, R.id.titre, R.id.texte, R.id.prix});
				annoncesList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
                annoncesList.setSelection( lastPositionCurrentList );

				System.out.println("Fin :compteSQL:"+compte+" listeCount:"+(annoncesList.getCount()-1));
				// The footer is dropped once every listing is shown. With compte "45" and 45 rows,
				// getCount is 46, and 46 minus 1 matches.
				if (compte.equals(String.valueOf(annoncesList.getCount()-1))) {
					annoncesList.removeFooterView(footerView);
				}

				//fermeture baloon attente
				try {
					if(dialogProgress.isShowing()){
						dialogProgress.dismiss();
						dialogProgress = null;
					}
				} catch (final Exception e) {
				// nothing
				}
			break;
			}
	        super.handleMessage(msg);
	    }
	};

	

	
	
	//***************************************************************************************
	//* Téléchargement de la liste des annonces (compte et json)
	//***************************************************************************************
	class fluxDLTask extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() {
			// Modal spinner shown for the whole download, dismissed by the handler that the task
			// posts to.
			dialogProgress = ProgressDialog.show(getDialogContext(),"", "Chargement ...", true);
		}

		//***************************************************************************************************
		//TELECHARGEMENT du JSon
		//***************************************************************************************************
		protected Void doInBackground(final String... param) {
					//TEST CONNEXION
					if (mlLib.testConnexion(AnnonceListPush.this)) {
						final File cacheRoot = getCacheDir();
						final File cacheActu  = new File(cacheRoot, "/annonces");
		        	
						if(!cacheActu.isDirectory()){
							cacheActu.mkdirs();
						}
						//TELECHARGEMENT ET CREATION DU FICHIER JSON
						mlLib.downloadFileCache(urlListe, "listAnnonces.json",  cacheActu );
						mlLib.downloadStreamAnnoncesToCache("listAnnonces.json", cacheActu);

						//On récupere le compte
						compte=mlLib.getAnnoncesCount(urlListe+"&compte=1");
   	
					}
		        	return null;
		}//Doinbackground

		/*-------------------------------------------------------------------*/
		//Le download est terminé on transfere la main au handler 
		//-------------------------------------------------------------------*/
		@Override
		protected void onPostExecute(final Void inutilise) {
			// Runs on the UI thread after doInBackground returns. A message is used so the list is
			// rebuilt in reloadHandler.
			final Message msg = new Message();
			msg.what = STOPLOADING;
			// The STOPLOADING message makes reloadHandler rebuild the list from the cached file.
			reloadHandler.sendMessageDelayed(msg, 1);					
			// Shows the count fetched in the background, for example "45 annonces".
			nb_annonces.setText(compte+" annonces");      

		} //onPostExecute

	} // class fluxDLTask


	/**
	 * Downloads just like fluxDLTask, but posts to addHandler so the page is appended rather than
	 * replacing the list.
	 */
	class fluxDLTaskAdd extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() {
			dialogProgress = ProgressDialog.show(getDialogContext(),"", "Chargement ...", true);
		}

		//***************************************************************************************************
		//TELECHARGEMENT du JSon
		//***************************************************************************************************
		protected Void doInBackground(final String... param) {
			//TEST CONNEXION
			if (mlLib.testConnexion(AnnonceListPush.this)) {
				final File cacheRoot = getCacheDir();
				final File cacheActu  = new File(cacheRoot, "/annonces");

				if(!cacheActu.isDirectory()){
					cacheActu.mkdirs();
				}
				//TELECHARGEMENT ET CREATION DU FICHIER JSON
				mlLib.downloadFileCache(urlListe, "listAnnonces.json",  cacheActu );
				mlLib.downloadStreamAnnoncesToCache("listAnnonces.json", cacheActu);

				//On récupere le compte
				compte=mlLib.getAnnoncesCount(urlListe+"&compte=1");

			}

			return null;
		}//Doinbackground

		/*-------------------------------------------------------------------*/
		//Le download est terminé on transfere la main au handler
		//-------------------------------------------------------------------*/
		@Override
		protected void onPostExecute(final Void inutilise) {
			final Message msg = new Message();
			msg.what = STOPLOADING;
			// Hands off to addHandler, which appends the new page and may remove the footer.
			addHandler.sendMessageDelayed(msg, 1);
			nb_annonces.setText(compte+" annonces");

		} //onPostExecute

	} // class fluxDLTaskAdd


}
