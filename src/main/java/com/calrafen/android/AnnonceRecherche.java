package com.calrafen.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search form for listings. It collects transaction, property type, distance, town and numeric
 * criteria, and passes them all as strings to AnnonceList.
 */
public class AnnonceRecherche extends CalraFen {
    static final int PICK_VILLE_REQUEST=1;

    /**
     * This is the what code that onPostExecute posts and completionHandler matches. The three STOP
     * constants share the value 0, so msg.what alone cannot tell them apart.
     */
    private static final int STOPCOMPLETION = 0;
    private static final int STOPGEOLOC = 0;
    private static final int STOPLOADING = 0;

    /**
     * Filled on the background thread by completionConstruction, then wrapped by the adapter in
     * onPostExecute. Each entry holds communeNom, latitude and longitude, which are read back when
     * an item is picked.
     */
    private ArrayList<HashMap<String,String>> listItemCommunes = new ArrayList<HashMap<String,String>>();

    private EditText autre, prixMin, prixMax;
    private Button btRechercher, bt_geolocalisation;
    private AutoCompleteTextView choixVille;
    private SimpleAdapter communesAdapter;
    private String selectedTypeTransaction = "vente";
    private String selectedTypeProduit = "maison";
    /**
     * An empty string means no coordinates are chosen yet; setupUI replaces it with the default
     * town's coordinates.
     */
    private String selectedLatitude = "";
    private String selectedLongitude = "";

    private String villeDefaut = "";
    private String villeDefautCode = "";
    private String latitudeDefaut = "";
    private String longitudeDefaut = "";

    private RadioButton rbVente, rbLocation;
    private RadioGroup rgTransaction;
    private RadioButton rbMaison, rbAppartement, rbImmeuble, rbTerrain, rbAutre;
    private RadioButton rDist1, rDist2, rDist3, rDist4;

    private EditText piecesMin;
    private EditText surfaceMin;

    private String annoncesTypes;

    LocationManager mLocationManager;

    public ProgressDialog dp;
    protected ProgressDialog mProgressDialog;
    LocationListener gpsLocationListener;
    LocationListener networkLocationListener;

    public static final String PREFS_NAME = "mesAnnonces";

    private double latitude;
    private double longitude;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.annonce_recherche);

        //Affichage des éléments User Interface
        setupUI();
    }

    /**
     * Created without a Looper, so it binds to the thread building the activity, the main thread,
     * where the autocomplete may be changed.
     */
    private Handler completionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOPCOMPLETION:
                    //Remplir la autocomplete avec les données JSON
                    choixVille.setAdapter(communesAdapter);
                    communesAdapter.notifyDataSetChanged();  //autocomplete
                    //On applique les modifications sur l'autocomplete
                    choixVille.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void setupUI() {

        // When the key is absent the value is "vide", which holds no uppercase V or L. The
        // transaction group is then hidden, every type stays disabled, and getSelectedTransaction
        // returns "L".
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        //5 categories, exemple: VI.LA.LM.LT.LU, correspond au choix par l'adhérent de ses catégories d'annonces
        annoncesTypes = settings.getString("annoncesTypes", "vide");

        //Valeurs par défaut de la ville et de ses coordonnées
        villeDefaut = getBaseContext().getResources().getString(R.string.villeDefautNom);
        latitudeDefaut = getBaseContext().getResources().getString(R.string.latitudeDefaut);
        longitudeDefaut = getBaseContext().getResources().getString(R.string.longitudeDefaut);

        //Les deux boutons vente/loc de type transaction
        rbVente = (RadioButton) findViewById(R.id.bt_vente);
        rbLocation = (RadioButton) findViewById(R.id.bt_location);
        rgTransaction = (RadioGroup) findViewById(R.id.transaction);

        //Les cinq boutons de type de biens
        rbMaison = (RadioButton) findViewById(R.id.bt_maison);
        rbAppartement = (RadioButton) findViewById(R.id.bt_appartement);
        rbImmeuble = (RadioButton) findViewById(R.id.bt_immeuble);
        rbTerrain = (RadioButton) findViewById(R.id.bt_terrain);
        rbAutre = (RadioButton) findViewById(R.id.bt_autre);

        //Autocomplete, combobox où l'on tape pour saisir une ville
        choixVille = (AutoCompleteTextView) findViewById(R.id.choixVille);
        // Suggestions appear from the third typed character.
        choixVille.setThreshold(3); //3 caractères pour afficher l'autocomplétion
        //Si aucune coordonnée sélectionnée
        if (selectedLatitude.equals("")) {
            //Affectation de la ville par défaut
            choixVille.setText(villeDefaut);
            selectedLatitude = latitudeDefaut;
            selectedLongitude = longitudeDefaut;
            //On cache la liste
            choixVille.dismissDropDown();
        }

        //Le bouton de géolocalisation
        bt_geolocalisation = (Button) findViewById(R.id.bt_geolocalisation);

        //Les 4 boutons radio de distance
        rDist1 = (RadioButton) findViewById(R.id.radioDist1);
        rDist2 = (RadioButton) findViewById(R.id.radioDist2);
        rDist3 = (RadioButton) findViewById(R.id.radioDist3);
        rDist4 = (RadioButton) findViewById(R.id.radioDist4);

        //Les 5 EditText pour saisir les critères secondaires, prix, pieces et surface
        prixMin = (EditText) findViewById(R.id.editPrixMin);
        prixMax = (EditText) findViewById(R.id.editPrixMax);
        piecesMin = (EditText) findViewById(R.id.editPiecesMin);
        surfaceMin = (EditText) findViewById(R.id.editSurfaceMin);
        autre = (EditText) findViewById(R.id.editAutre);

        //Le bouton de lancement de la recherche
        btRechercher = (Button) findViewById(R.id.rechercher_button);

        rbVente.setButtonDrawable(R.drawable.button_transp2);
        rbLocation.setButtonDrawable(R.drawable.button_transp2);

        rbMaison.setButtonDrawable(R.drawable.button_transp);
        rbAppartement.setButtonDrawable(R.drawable.button_transp);
        rbImmeuble.setButtonDrawable(R.drawable.button_transp);
        rbTerrain.setButtonDrawable(R.drawable.button_transp);
        rbAutre.setButtonDrawable(R.drawable.button_transp);

        rDist1.setButtonDrawable(R.drawable.button_transp);
        rDist2.setButtonDrawable(R.drawable.button_transp);
        rDist3.setButtonDrawable(R.drawable.button_transp);
        rDist4.setButtonDrawable(R.drawable.button_transp);

        // The types of the transaction that is sent are enabled first: sale, unless the client has
        // no sale category. The transaction listener switches them on a check change.
        setSelectableTypes(annoncesTypes.contains("V") ? "V" : "L");

        //Désactivation de l'affichage des saisies du type de transaction si V ou L seulement
        if (annoncesTypes.contains("V") == false) {
            rgTransaction.setVisibility(View.GONE);
        }
        if (annoncesTypes.contains("L") == false) {
            rgTransaction.setVisibility(View.GONE);
        }

        //Buttons events clicks
        bt_geolocalisation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                geolocalisation();
            }
        });


        btRechercher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // Every extra is a String, and "from" is set to "recherche" to mark the origin of
                // the search.
                Intent intent = new Intent(AnnonceRecherche.this, AnnonceList.class);

                //Paramètrage du choix de l'utilisateur pour ouvrir l'activité AnnonceList
                intent.putExtra("transaction", getSelectedTransaction());
                intent.putExtra("distance", getSelectedDistance());
                intent.putExtra("type", getSelectedType());
                intent.putExtra("ville", getSelectedVille());
                intent.putExtra("prixMin", getSelectedPrixMin());
                intent.putExtra("prixMax", getSelectedPrixMax());
                // Coordinates are sent as last picked, geolocated or defaulted, independent of the
                // town text, which may have been typed since.
                intent.putExtra("selectedLatitude", selectedLatitude);
                intent.putExtra("selectedLongitude", selectedLongitude);
                intent.putExtra("piecesMin", getSelectedPiecesMin());
                intent.putExtra("surfaceMin", getSelectedSurfaceMin());
                intent.putExtra("autre", getSelectedAutreCritere());
                intent.putExtra("from", "recherche");

                // Start activity
                startActivity(intent);
            }
        });


        //onClick vide pour l'autocomplete
        choixVille.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }
        );


        //onClick des boutons radios de transaction
        rgTransaction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            // Only rbVente is tested, so any other checked id, including a cleared group, is
            // treated as location.
            @Override
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
                // checkedId is the radiobutton selected
                if (rbVente.isChecked()) {
                    setSelectableTypes("V");
                    rbVente.setTextColor(getResources().getColor(R.color.txVLColorActive));
                    rbLocation.setTextColor(getResources().getColor(R.color.txVLColorInactive));

                } else {
                    setSelectableTypes("L");
                    rbVente.setTextColor(getResources().getColor(R.color.txVLColorInactive));
                    rbLocation.setTextColor(getResources().getColor(R.color.txVLColorActive));
                }
                Log.v("COLOR",rbVente.getTextColors().toString());
            }

        });

        choixVille.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(choixVille.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                //Récupération des value de la hashmap lors du choix de l'adhérent dans la liste de l'autocompletion
                HashMap<String,String> communeAutoComplete = (HashMap<String,String>) parent.getItemAtPosition(position);
                String communeNom = communeAutoComplete.get("communeNom");
                selectedLatitude = communeAutoComplete.get("latitude");
                selectedLongitude = communeAutoComplete.get("longitude");
                choixVille.setText(communeNom);

            }
        });


        //Thread recupération des communes
        new completionConstruction().execute();
    }// End UI Setup



    /**
     * Disables all five type buttons, then re-enables those whose two-letter code (transaction
     * prefix plus type letter) occurs in annoncesTypes. With "VI.LA.LM", "V" enables Immeuble
     * only, and "L" enables Appartement and Maison.
     */
    private void setSelectableTypes(String trans) {

        deselectAllTypes();

        System.out.println("SELECTABLE ftansaction:"+trans+" types:"+annoncesTypes);

        // 255 is fully opaque; disabled buttons use 45.
        int opacite=255;

        if (trans.equals("V")) {
            if (annoncesTypes.contains("VM")) {
                rbMaison.setEnabled(true);
                rbMaison.getBackground().setAlpha(opacite);
            }
            if (annoncesTypes.contains("VA")) {
                rbAppartement.setEnabled(true);
                rbAppartement.getBackground().setAlpha(opacite);
            }
            if (annoncesTypes.contains("VT")) {
                rbTerrain.setEnabled(true);
                rbTerrain.getBackground().setAlpha(opacite);
            }
            if (annoncesTypes.contains("VI")) {
                rbImmeuble.setEnabled(true);
                rbImmeuble.getBackground().setAlpha(opacite);
            }
            if (annoncesTypes.contains("VU")) {
                rbAutre.setEnabled(true);
                rbAutre.getBackground().setAlpha(opacite);
            }
        }
        if (trans.equals("L")) {
            if (annoncesTypes.contains("LM")) {
                rbMaison.setEnabled(true);
                rbMaison.getBackground().setAlpha(opacite);
            }
            if (annoncesTypes.contains("LA")) {
                rbAppartement.setEnabled(true);
                rbAppartement.getBackground().setAlpha(opacite);
            }
            if (annoncesTypes.contains("LT")) {
                rbTerrain.setEnabled(true);
                rbTerrain.getBackground().setAlpha(opacite);
            }
            if (annoncesTypes.contains("LI")) {
                rbImmeuble.setEnabled(true);
                rbImmeuble.getBackground().setAlpha(opacite);
            }
            if (annoncesTypes.contains("LU")) {
                rbAutre.setEnabled(true);
                rbAutre.getBackground().setAlpha(opacite);
            }
        }
        // A checked type that this transaction does not allow is unchecked, so it is not sent.
        RadioGroup states = (RadioGroup) findViewById(R.id.states);
        View checkedType = states.findViewById(states.getCheckedRadioButtonId());
        if (checkedType != null && !checkedType.isEnabled()) {
            states.clearCheck();
        }
    }

    private void deselectAllTypes() {
        System.out.println("SELECTABLE DESELECT ALL");
        // Dimmed alpha for disabled buttons; setSelectableTypes restores 255 on the ones it
        // enables.
        int opacite=45;

        rbMaison.setEnabled(false);
        rbMaison.getBackground().setAlpha(opacite);
        rbAppartement.setEnabled(false);
        rbAppartement.getBackground().setAlpha(opacite);
        rbImmeuble.setEnabled(false);
        rbImmeuble.getBackground().setAlpha(opacite);
        rbTerrain.setEnabled(false);
        rbTerrain.getBackground().setAlpha(opacite);
        rbAutre.setEnabled(false);
        rbAutre.getBackground().setAlpha(opacite);

    }


    //Fonction récuperation des critères, ici le radioGroup de distance, pour les transmettre à AnnonceList
    private String getSelectedDistance() {
        // Only child positions 2, 4, 6 and 8 map to a value (5, 10, 20, then FULL). Any other
        // position, such as when nothing is checked, also gives FULL.
        RadioGroup distance = (RadioGroup) findViewById(R.id.distances);

        int radioButtonID = distance.getCheckedRadioButtonId();
        View radioButton = distance.findViewById(radioButtonID);
        int idx = distance.indexOfChild(radioButton);

        String distanceKm = "FULL";
        if (idx == 2) {
            distanceKm = "5";
        }
        if (idx == 4) {
            distanceKm = "10";
        }
        if (idx == 6) {
            distanceKm = "20";
        }
        if (idx == 8) {
            distanceKm = "FULL";
        }

        System.out.println("DISTANCE : "+distanceKm);

        return distanceKm;
    }

    //Fonction récuperation des critères, ici le radioGroup pour le type de bien immobilier, pour les transmettre à AnnonceList
    private String getSelectedType() {

        // Child positions 1 to 5 map to M, A, I, T and AUTRE; any other position gives NONE.
        RadioGroup states = (RadioGroup) findViewById(R.id.states);

        int radioButtonID = states.getCheckedRadioButtonId();
        View radioButton = states.findViewById(radioButtonID);
        int idx = states.indexOfChild(radioButton);

        String selectedType = "NONE";
        if (idx == 1) {
            selectedType = "M";
        }
        if (idx == 2) {
            selectedType = "A";
        }
        if (idx == 3) {
            selectedType = "I";
        }
        if (idx == 4) {
            selectedType = "T";
        }
        if (idx == 5) {
            selectedType = "AUTRE";
        }

        System.out.println("TYPE : "+idx+":"+selectedType);

        return selectedType;
    }

    //Fonction récuperation des critères, ici le radioGroup de transaction du bien immobilier, pour les transmettre à AnnonceList
    private String getSelectedTransaction() {

        // A missing V forces "L", even if L is also missing. Only when both occur is the radio
        // group read, with positions 1 and 3 giving V and L and anything else NONE.
        String selectedType = "NONE";

        if (annoncesTypes.contains("V")==false) {
            selectedType="L";
        }
        else if (annoncesTypes.contains("L")==false) {
            selectedType="V";
        }
        else {
            RadioGroup transaction = (RadioGroup) findViewById(R.id.transaction);

            int radioButtonID = transaction.getCheckedRadioButtonId();
            View radioButton = transaction.findViewById(radioButtonID);
            int idx = transaction.indexOfChild(radioButton);

            if (idx == 1) {
                selectedType = "V";
            }
            if (idx == 3) {
                selectedType = "L";
            }
            System.out.println("TRANSACTION : "+idx+":"+selectedType);

        }
        return selectedType;
    }

    //Fonction récuperation des critères, ici la ville saisie, pour les transmettre à AnnonceList
    private String getSelectedVille() {
        // Free text that is not checked against the list; it can differ from selectedLatitude and
        // selectedLongitude.
        return choixVille.getText().toString();
    }

    //Fonction récuperation des critères, ici le prix minimum, pour les transmettre à AnnonceList
    private String getSelectedPrixMin() {
        return prixMin.getText().toString();
    }
    //Fonction récuperation des critères, ici le prix maximum, pour les transmettre à AnnonceList
    private String getSelectedPrixMax() {
        return prixMax.getText().toString();
    }

    //Fonction récuperation des critères, ici le nombre de pieces minimum, pour les transmettre à AnnonceList
    private String getSelectedPiecesMin() {
        return piecesMin.getText().toString();
    }
    //Fonction récuperation des critères, ici la surface minimum, pour les transmettre à AnnonceList
    private String getSelectedSurfaceMin() {
        return surfaceMin.getText().toString();
    }

    private String getSelectedAutreCritere() {
        return autre.getText().toString();
    }


    /* Fonction de localisation du client : une seule mise à jour de position est demandée,
     * puis les coordonnées sont converties en nom de ville dans l'autocomplete
     */

    private void geolocalisation() {
        System.out.println("GEO: start");

        // Cancelable, but cancelling only closes the dialog; the pending location request stays
        // active.
        mProgressDialog = ProgressDialog.show(AnnonceRecherche.this, "Géolocalisation", "en cours ...", true, true,
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface arg0)
                    {}
                });

        System.out.println("GEO: location manager new");
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);

        locationManager.getBestProvider(criteria, true);
        // Single-shot: the listener unregisters itself on the first fix. The town found for it
        // and the fix's coordinates replace those of the form.
        final LocationListener locationListener = new LocationListener() {

            public void onLocationChanged(Location location) {
                System.out.println("Coordonnées"+"GPS"+":"+location.getLatitude()+","+location.getLongitude());

                locationManager.removeUpdates(this);
                // The dialog closes before the geocoder call, so it is dismissed even when the
                // lookup throws.
                mProgressDialog.dismiss();
                //Lancement d'un appel de conversion des coordonnées GPS en adresse réparti dans les attributs de la classe Address
                Geocoder geocoder;
                geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                List<Address> addresses;
                try {
                    // At most one result is requested. An empty list or an IOException leaves the
                    // town text and its coordinates unchanged.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                    System.out.println("Adresses:"+addresses.toString());

                    if (!addresses.isEmpty()) {
                        choixVille.setText(addresses.get(0).getLocality());
                        selectedLatitude = String.valueOf(location.getLatitude());
                        selectedLongitude = String.valueOf(location.getLongitude());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
            public void onStatusChanged(String provider, int status, Bundle extras) {
                System.out.println("GEO: status changed");

            }
            public void onProviderEnabled(String provider) {
                System.out.println("GEO: provider enabled");

            }
            public void onProviderDisabled(String provider) {
                System.out.println("GEO: provider disabled");
            }
        };

        System.out.println("GEO: request location updates");

        // A null Looper delivers callbacks on the calling thread, here the main thread, which lets
        // onLocationChanged set the text directly.
        locationManager.requestSingleUpdate(criteria,locationListener, null);

    }


    /**
     * Contexte parent pour les dialogues
     * @return le parent s'il existe, sinon cette activité
     */
    private Context getDialogContext() {
        // Returns the parent activity when this one is embedded in another, otherwise this
        // activity.
        Context context;
        if (getParent() != null)
            context = getParent();
        else
            context = this;
        return context;
    }

    /**
     * AsyncTask de récupération de la liste des communes
     */
    class completionConstruction extends AsyncTask<Void, Void, Void>{
        //Lecture de la liste des communes depuis la ressource brute
        @Override
        protected Void doInBackground(Void... params) {
            // Lines are joined without separators, which JSON tolerates. If reading fails, this
            // string stays null.
            String jsonCommunesString = null;
            getCacheDir();
            StringBuilder buildString = new StringBuilder();

            try {

                // create a stream reader
                InputStream inputCommunes = new BufferedInputStream(getResources().openRawResource(R.raw.flux_cat_autour));

                // read the returned values into a stringbuilder
                BufferedReader bufferedReaderCommunes = new BufferedReader(new InputStreamReader(inputCommunes));
                String linebis = null;
                while ((linebis = bufferedReaderCommunes.readLine()) != null) {
                    buildString.append(linebis);
                }
                bufferedReaderCommunes.close();

                jsonCommunesString = buildString.toString();

            } catch (IOException e) {
                e.printStackTrace();
            }

            // title, department, xi_xtags, latitude and longitude are required. A missing one
            // throws JSONException, which ends the loop and keeps only the entries added before
            // it.
            try {

                // Tranform the string into a json object
                JSONObject communes = new JSONObject(jsonCommunesString);

                // Feed the list adapter
                JSONArray mArray = communes.getJSONArray("categories");

                for (int j = 0; j < mArray.length(); j++)
                {
                    JSONObject mJsonObject = mArray.getJSONObject(j);
                    String titre_bassin = mJsonObject.getString("title");
                    String dep_bassin = "("+mJsonObject.getString("department")+")";
                    if (!mJsonObject.getString("department").equals("")){
                        dep_bassin = dep_bassin.substring(0, 2);
                    }
                    HashMap<String,String> map = new HashMap<String, String>();
                    map.put("titre_bassin", titre_bassin);
                    map.put("dep_bassin", dep_bassin);
                    // The adapter binds communeID, not dep_bassin, to the department view, so a
                    // row shows the whole parenthesised department, e.g. "33" as "(33)".
                    map.put("communeID", "("+mJsonObject.getString("department")+")");
                    map.put("communeNom", mJsonObject.getString("title"));
                    map.put("xi_xtags", mJsonObject.getString("xi_xtags"));
                    map.put("latitude", mJsonObject.getString("latitude"));
                    map.put("longitude", mJsonObject.getString("longitude"));
                    // optString returns "" for a missing key, so ad_tag2 is optional and wins when
                    // non-empty; otherwise ad_tag is required.
                    if (!mJsonObject.optString("ad_tag2").equals("")) {
                        map.put("ad_tag", mJsonObject.getString("ad_tag2"));
                    }
                    else {
                        map.put("ad_tag", mJsonObject.getString("ad_tag"));
                    }

                    // Add the item
                    listItemCommunes.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute( Void result )
        {
            super.onPostExecute( result );
            //Affectation de la liste à l'item autocomplete
            communesAdapter = new SimpleAdapter(AnnonceRecherche.this.getBaseContext(), listItemCommunes, R.layout.bassin_item1,new String[] { "titre_bassin", "communeID" },new int[] { R.id.titre_bassin, R.id.dep_bassin });
            Message msg = new Message();
            msg.what = STOPCOMPLETION;
            //Lancement 1ms
            completionHandler.sendMessageDelayed(msg, 1);
        }
    }
}
