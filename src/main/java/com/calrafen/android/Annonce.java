package com.calrafen.android;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.android.lib.DrawableManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the extras "_id", "fluxJSON" and "transaction", and onCreate must run first, because
 * every click handler reads fields it fills: transaction, reference, referenceML, strPrix,
 * titreAnnonce and annonceJson.
 */
public class Annonce extends CalraFen {
	
	//Variable globale pour stocker le nom du fichier json de préférences
	public static final String PREFS_NAME = "mesAnnonces";

	
	private ImageButton facebook,mail,telephone,favorisBouton;
	/**
	 * Starts as an empty array, so if the photos lookup is never reached, the length test hides
	 * the gallery and the loop runs zero times.
	 */
	private JSONArray photos = new JSONArray();
	private HorizontalScrollView hsGalerie;
	private LinearLayout galerie;
	private TextView TVville, TVtitre,TVtexte,TVprix;
	private String fluxJson,titreAnnonce,strPrix,reference,referenceML,todoFavorites,transaction,strTransaction,annonceID;
	private Boolean isInFavorites=false;
	private View fondFavorisBouton;
	private WebView webview;
	private String criteresString="";
	private JSONObject annonceJson;
	
	@SuppressLint("ResourceAsColor")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.annonce);
  
        //RECUPERATION DES DONNEES DE L'INTENT
        Bundle extra = this.getIntent().getExtras();
        annonceID=extra.getString("_id");
        fluxJson=extra.getString("fluxJSON");
        System.out.println("FLUX:" + fluxJson );
        transaction=extra.getString("transaction");
        // "V" maps to a sale and "L" to a rental; this label is used only in the mail body.
        if (transaction.equals("V")) {strTransaction="Vente";}
        if (transaction.equals("L")) {strTransaction="Location";}
        System.out.println("Transaction:" + transaction);
        try {annonceJson = new JSONObject(fluxJson);} catch (JSONException e1) {e1.printStackTrace();}
     
        //On mappe toutes les TextView,conteneurs...
        TVville = (TextView) this.findViewById(R.id.ville);
        TVtitre = (TextView) this.findViewById(R.id.titre);
        TVprix = (TextView) this.findViewById(R.id.prix);
        TVtexte = (TextView) this.findViewById(R.id.texte);
        galerie = (LinearLayout) this.findViewById(R.id.galerie);
        hsGalerie = (HorizontalScrollView) this.findViewById(R.id.hsGalerie);
        telephone = (ImageButton) this.findViewById(R.id.telephone);
        mail = (ImageButton) this.findViewById(R.id.mail);
        facebook = (ImageButton) this.findViewById(R.id.facebook);
		favorisBouton = (ImageButton) this.findViewById(R.id.favorisButton);
		fondFavorisBouton = findViewById(R.id.fondFavorisBouton);
		webview= (WebView) findViewById(R.id.webView1);
        
        // One try covers every listing field, so a missing key or a non-numeric number skips the
        // rest of this block.
        try
        {
        	TVville.setText(annonceJson.getString("ville"));
        	TVtitre.setText(annonceJson.getString("titre"));
        	titreAnnonce=annonceJson.getString("titre");
        	// Price example: "250000" is grouped by the default locale, e.g. "250,000" where the
        	// separator is a comma; the replace turns that into "250 000", and " Euros" is
        	// appended.
        	strPrix=String.format("%,d", Integer.valueOf(annonceJson.getString("prix"))).replace(',', ' ');
        	strPrix+=" Euros";
        	TVprix.setText(strPrix);
        	reference=annonceJson.getString("reference");
        	referenceML=annonceJson.getString("idExplorimmo");
        	TVtexte.setText("Ref :" +reference+"\r\n"+annonceJson.getString("texte"));
        	
        	//Nombre de pièces
        	if (Integer.valueOf(annonceJson.getString("nb_piece"))!=0)
        	{
        		// Each criterion is added only when its value parses to non-zero; e.g. nb_piece
        		// "3" adds "3 pièces<br/>", while balcon and jardin_privatif add only a label.
        		// Listing values are HTML-encoded before they go into the page.
        		criteresString+=TextUtils.htmlEncode(annonceJson.getString("nb_piece")) + " pièces<br/>";
        	}
        	if (Integer.valueOf(annonceJson.getString("surface"))!=0)
        	{
        		criteresString+=TextUtils.htmlEncode(annonceJson.getString("surface"))+ " m2<br/>";
        	}
        	if (Integer.valueOf(annonceJson.getString("balcon"))!=0)
        	{
        		criteresString+="Balcon <br/>";
        	}
        	//Jardin
        	if (Integer.valueOf(annonceJson.getString("jardin_privatif"))!=0)
        	{
        		criteresString+="Jardin <br/>";
        	}

        	
        	
        	//On affiche le DPE, puis on le centre...
        	String contenuHTML="<html><head>" +
        			"<link href='file:///android_res/raw/annonce.css' type='text/css' rel='stylesheet'>" +
        			"</head>" +
        			criteresString +
        			"<div id='bilan_energetique'>" +
        					
        			"<div class='baseline' style='text-align:center; margin-bottom: 10px'>" +
        			"<p ><span>Consommation énergétique : <b>"+TextUtils.htmlEncode(annonceJson.getString("dpe_etiquette_conso"))+"</b></span><span>(en kWh/m2.an)</span></p>" +
        			"<div style='position:relative;float:left;clear:left;font-size:30px; font-weight: bold'><img title='Consommation énergétique' src='http://www.annonces.example/images/dpe/conso_energie.gif'><div class='indice "+TextUtils.htmlEncode(annonceJson.getString("dpe_etiquette_conso"))+"'> "+TextUtils.htmlEncode(annonceJson.getString("dpe_valeur_conso")) +" </div></div>" +
        			"<p style='clear:left;float:left;'><span>émission de gaz à effet de serre : <b>"+TextUtils.htmlEncode(annonceJson.getString("dpe_etiquette_ge"))+"</b></span><span>(en kg éq CO2/m2.an)</span></p>" +
        			"<div style='position:relative;float:left; font-size:30px; font-weight: bold;'><img title='Emission de gaz à effet de serre' src='http://www.annonces.example/images/dpe/conso_gaz.gif'><div class='indice "+TextUtils.htmlEncode(annonceJson.getString("dpe_etiquette_ge"))+"'> "+TextUtils.htmlEncode(annonceJson.getString("dpe_valeur_ge"))+" </div></div>" +
        			"<div class='clear'></div>" +
        			"</div>" +
        			"</html>";	
        	
        	// The WebView is loaded only when the consumption label is non-empty, and the criteria
        	// live in the same page, so without that label neither is shown.
        	if (!annonceJson.getString("dpe_etiquette_conso").equals("")) {
        	webview.loadDataWithBaseURL(null, contenuHTML, "text/html", "utf-8", null);
        	}
         	
        	
        		
            // Assigned after all the text fields, so it keeps its empty initial value if any
            // earlier lookup throws.
            photos = annonceJson.getJSONArray("photos");
        } catch (JSONException e) {
        e.printStackTrace();} //on a rien trouvé
	
        //SI PAS DE PHOTOS : on cache la galerie
        if (photos.length()==0) {hsGalerie.setVisibility(View.GONE);}
        
        
        //Construction de la galerie de navigation déroulante..
        //On crée un object drawableManager
        DrawableManager dm = new DrawableManager(getBaseContext());
        //On boucle sur toutes les photos, et on les charge dans l'horizontal Scroll view
      	for (int j=0; j < photos.length(); j++)
      	{
      		// Each photo adds a 20x300 spacer and then a 400x300 ImageView, so gaps and pictures
      		// alternate. An entry that cannot be read as a string is skipped after its spacer has
      		// already been added.
      		try {
      			
      			//Petit view de séparation entre 2 photos
      			View v= new View(getBaseContext());
                LinearLayout.LayoutParams layoutParamsView = new LinearLayout.LayoutParams(20,300); 
                v.setLayoutParams(layoutParamsView);      			
                galerie.addView(v);
      			String UrlString= photos.getString(j);

      			//On charge la photo dans un new ImageView
      			ImageView im=new ImageView(getBaseContext());
      			im.setBackgroundColor(Color.RED);
      			im.setScaleType(ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(400,300); 
                // The left margin of 50 and top margin of 20 push each picture right of its spacer
                // and down from the top of the strip.
                layoutParams.leftMargin = 50;
                layoutParams.topMargin = 20;
                im.setLayoutParams(layoutParams);
      			// The icon stays as a placeholder until the DrawableManager handles the URL; the
      			// 400x300 passed to it matches the layout size above.
      			im.setImageResource(R.drawable.icon);
      			//On utilise la lib comme pour le ListView déroulant la liste des articles, faire attention à la largeur des vignettes
      			dm.fetchDrawableOnThread(UrlString, im,400,300);
      			
      			//On ajoute chaque espèce d'onglet...
      			galerie.addView(im);
      			
      		} catch (JSONException e) {e.printStackTrace();}
      	}
      	
  		////////////GESTION DES EVENTS + AUTRES ////////////

        mail.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
           	 mailAction();
            }
        });


        facebook.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
           	 shareAction();
            }
        });


        telephone.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
           	 phoneAction();
            }
        });
      
		//////////////////// GESTION DES FAVORIS
        favorisBouton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	System.out.println("TO DO:" + todoFavorites);
           		if (todoFavorites.equals("add")) {addToFavorites();}
           		else {removeFromFavorites();}
            }
        });



		if (isInFavorites())
		{
			fondFavorisBouton.setBackgroundColor(getResources().getColor(R.color.mainColor));
			todoFavorites="remove";
		}
		else
		{
			fondFavorisBouton.setBackgroundColor(getResources().getColor(R.color.white));			
			todoFavorites="add";
		}

    }

	/**
	 * Parses the stored favourites object and returns true if any entry's "_id" equals this
	 * listing's. When nothing is saved, the default "vide" is not a JSON object, the parse throws,
	 * and the result stays false.
	 */
	private boolean isInFavorites()
	{
		Boolean BooleanToReturn=false;
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String jsonAnnFavorisString = settings.getString("jsonAnnFavoris", "vide");
        System.out.println("JSON:" + jsonAnnFavorisString);
        try {
        	JSONObject jsonObject = new JSONObject(jsonAnnFavorisString);
            JSONArray favoris;
            favoris=jsonObject.getJSONArray("favoris");
            int taille = favoris.length();
            // The loop does not stop at the first match, so several copies of the listing still
            // yield true.
            for (int j=0; j < taille; j++)
        	{
        		if (favoris.getJSONObject(j).getString("_id").equals(annonceJson.getString("_id")))
        		{
        			BooleanToReturn=true;
        		}
        	}
            
		} catch (JSONException e) {e.printStackTrace();}
        return BooleanToReturn;
	}    
    
    
    
	private void addToFavorites()
	{
	  //RECUPERE LES DATA SHARED, AJOUTE UN ELEMENT AUX FAVORIS, ENREGISTRE LE FICHIER, puis colore le fond du bouton.
      SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      String jsonAnnFavorisString = settings.getString("jsonAnnFavoris", "vide");
      try {
    	  JSONObject jsonObject = new JSONObject(jsonAnnFavorisString);
          JSONArray favoris;
          
        	favoris=jsonObject.getJSONArray("favoris");
        	favoris.put(annonceJson);
			  SharedPreferences.Editor editor = settings.edit();
			  editor.putString("jsonAnnFavoris",jsonObject.toString());
			  System.out.println("FAVORIS:jsonfavoris:"+favoris.toString());
			  editor.commit();
			  fondFavorisBouton.setBackgroundColor(getResources().getColor(R.color.mainColor));

      }
      //Si erreur de parsing, c'est qu'il n'y a pas encore de fichier de favoris
      catch (JSONException e) {e.printStackTrace();}
    	// Set outside the try, so the next click removes even when the parse failed and nothing
    	// was written.
    	todoFavorites="remove";
	}
	
    
    
	/**
	 * Copies each entry whose "_id" differs from this listing's into a new array and stores it
	 * under "favoris", replacing the old one. Every copy of the listing is dropped at once.
	 */
	private void removeFromFavorites()
	{
	  //RECUPERE LES DATA SHARED, ENLEVE UN ELEMENT AUX FAVORIS, ENREGISTRE LE FICHIER, puis remet le fond du bouton en blanc.
      SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      String jsonAnnFavorisString = settings.getString("jsonAnnFavoris", "vide");
      try 
      {
    	  JSONObject jsonObject = new JSONObject(jsonAnnFavorisString);
          JSONArray favoris;
        	favoris=jsonObject.getJSONArray("favoris");
        	// On recréé un nouveau jsonarray, sans l'annonce demandée...
        	JSONArray newFavoris = new JSONArray();
      		for (int j=0; j < favoris.length(); j++)
      		{
      			if (!favoris.getJSONObject(j).getString("_id").equals(annonceJson.getString("_id")))
      			{
      				newFavoris.put(favoris.getJSONObject(j));
      			}
      		}    	
      		// On écrase la première valeur dans le jsonobject
      	      jsonObject.put("favoris", newFavoris);
      		  SharedPreferences.Editor editor = settings.edit();
			  editor.putString("jsonAnnFavoris",jsonObject.toString());
			  // Logs the array read before removal, not newFavoris.
			  System.out.println("FAVORIS:jsonfavoris:"+favoris.toString());
			  editor.commit();
			  fondFavorisBouton.setBackgroundColor(getResources().getColor(R.color.white));

      //Si erreur de parsing, c'est qu'il n'y a pas encore de fichier de favoris
      } catch (JSONException e) {e.printStackTrace();}
    	todoFavorites="add";
    	
	}
    
    
    /**
     * Builds a message for the agency with the transaction label, the formatted price and the
     * listing link, then opens a chooser for sending it.
     */
    private void mailAction()
	{
		//ON recréé l'adresse WEB, de l'annonce, en fonction des paramètres..
		String lien;
		// Link rule: a non-empty sale template means per-transaction templates are used, "V"
		// taking the sale one and any other code the rental one, filled with reference. Otherwise
		// the generic template is filled with referenceML, and failing that, referenceML is
		// appended to the default prefix. E.g. reference "A12" replaces "@REFANNONCE@" in the
		// chosen template.
		if ( !getString(R.string.url_annonces_client_vente).equals(""))
		{
			if (transaction.equals("V")) {lien = getString(R.string.url_annonces_client_vente).replace("@REFANNONCE@", reference);}
			else {lien = getString(R.string.url_annonces_client_location).replace("@REFANNONCE@", reference);}
		}
		else if (!getString(R.string.url_annonces_client).equals(""))  { lien = getString(R.string.url_annonces_client).replace("@REFANNONCE@", referenceML) ;}
		else {lien = getString(R.string.url_annonces_default)+ referenceML ;}
		System.out.println("URL TO SHARE: "+ lien + " to " + getString(R.string.ClientEmail));
		 String texteMail = "Bonjour,\r\n \r\nUne personne souhaite recevoir des informations supplémentaires sur un de vos biens.\r\n" +
        		"\r\nTransaction:"+ strTransaction+"\r\n \r\nPrix: "+ strPrix +"\r\n \r\nVoir l'annonce:" +
        		"\r\n"+lien;	
		 
		//Choix de l'adresse mail selon le type de transaction
		String emailToSend=getString(R.string.ClientEmail);
		// Starts from ClientEmail and switches to the sale or rental address only when that
		// resource is non-empty. The recipient goes in a String array because EXTRA_EMAIL expects
		// one.
		if (transaction.equals("V") && !getString(R.string.ClientEmailVente).equals("")) {emailToSend=getString(R.string.ClientEmailVente);} 
		if (transaction.equals("L") && !getString(R.string.ClientEmailLocation).equals("")) {emailToSend=getString(R.string.ClientEmailLocation);} 
        Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        mailIntent.setType("message/rfc822");
        mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailToSend});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, titreAnnonce);
        mailIntent.putExtra(Intent.EXTRA_TEXT, texteMail);
        startActivity(Intent.createChooser(mailIntent,"Envoyer cet article par mail ..."));
       
	}
	
	
	
    /**
     * Shares only the listing link as plain text through a chooser; the link follows the same
     * three-step rule as in mailAction.
     */
    private void shareAction(){
    	   		
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        
        String emailToSend=getString(R.string.ClientEmail);
        if (transaction.equals("V") && !getString(R.string.ClientEmailVente).equals("")) {emailToSend=getString(R.string.ClientEmailVente);} 
        if (transaction.equals("L") && !getString(R.string.ClientEmailLocation).equals("")) {emailToSend=getString(R.string.ClientEmailLocation);} 
        
        //ON prend une annonce complete possible..
		//ON recréé l'adresse WEB, de l'annonce, en fonction des paramètres..
		String lien;
		if ( !getString(R.string.url_annonces_client_vente).equals(""))
		{
			if (transaction.equals("V")) {lien = getString(R.string.url_annonces_client_vente).replace("@REFANNONCE@", reference);}
			else {lien = getString(R.string.url_annonces_client_location).replace("@REFANNONCE@", reference);}
		}
		else if (!getString(R.string.url_annonces_client).equals(""))  { lien = getString(R.string.url_annonces_client).replace("@REFANNONCE@", referenceML) ;}
		else {lien = getString(R.string.url_annonces_default)+ referenceML ;}
		System.out.println("URL TO SHARE: "+ lien);

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, lien);
        startActivity(Intent.createChooser(shareIntent,"Partager cet article ..."));
    }
    
    
    
    
    
    /**
     * Starts from ClientPhone and overrides it with the rental or sale number when that resource
     * is non-empty. ACTION_CALL places the call directly instead of opening the dialer.
     */
    private void phoneAction(){
    	String phoneToCall=getString(R.string.ClientPhone);
    	if (transaction.equals("L") && !getString(R.string.ClientPhoneLocation).equals("")) {phoneToCall=getString(R.string.ClientPhoneLocation);}
    	if (transaction.equals("V") && !getString(R.string.ClientPhoneVente).equals("")) {phoneToCall=getString(R.string.ClientPhoneVente);}
    	try
    	{
			Intent callIntent = new Intent(Intent.ACTION_CALL);
    		callIntent.setData(Uri.parse("tel:"+phoneToCall));// tel = chaine du numéro (avec 0... ou +....)
    		// If no activity handles the call, the ActivityNotFoundException is caught and nothing
    		// else happens.
    		startActivity(callIntent);
    	}
    	catch (ActivityNotFoundException ex)
    	{
   		}
 	}
	

}
