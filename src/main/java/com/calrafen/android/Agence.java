package com.calrafen.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Screen that shows the agency page in a WebView with JavaScript enabled.
 */
public class Agence extends CalraFen {
	
	private WebView webview;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agence);
                
        //Mapping widgets
        webview         = (WebView)this.findViewById(R.id.webViewAgence);
        
        //On va charger l'adresse fixe théorique de l'agence..
        String AgenceUrl = getString(R.string.agence_url);
        // Every "@IDCLIENT@" in the configured URL is replaced by the ClientId resource; a URL
        // without the placeholder loads unchanged.
        AgenceUrl=AgenceUrl.replace("@IDCLIENT@",getString(R.string.ClientId));
        webview.getSettings().setJavaScriptEnabled(true);
        
		//On resaisit le style de la scrollbar
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        //On charge l'URL...
        webview.loadUrl(AgenceUrl);
       
    }

}
