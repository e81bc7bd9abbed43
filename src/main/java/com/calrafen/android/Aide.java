package com.calrafen.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Screen that shows the help page in a WebView with JavaScript enabled.
 */
public class Aide extends CalraFen {
	
	private WebView webview;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aide);
                
        //Mapping widgets de la page
        webview         = (WebView)this.findViewById(R.id.webViewAide);
        
        //On va charger l'adresse fixe théorique de l'aide..
        String AideUrl = getString(R.string.aide_url);
        // Every "@IDCLIENT@" in the configured URL is replaced by the ClientId resource; a URL
        // without the placeholder loads unchanged.
        AideUrl=AideUrl.replace("@IDCLIENT@",getString(R.string.ClientId));
        webview.getSettings().setJavaScriptEnabled(true);
        
		
		//On resaisit le style de la scrollbar
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        //On charge l'URL...
        webview.loadUrl(AideUrl);
       
    }

}
