/*
 * Shows a terms page in a WebView, loading a URL read from resources with the client ID put in.
 */
package com.calrafen.android;

import android.os.Bundle;
import android.webkit.WebView;

public class Cgu extends CalraFen{

	private WebView webview;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cgu);

		webview = (WebView) findViewById(R.id.webViewCgu);

		String CguUrl=getString(R.string.cgu_url);
		// String.replace swaps every @IDCLIENT@ occurrence; a URL without it loads unchanged.
		CguUrl = CguUrl.replace("@IDCLIENT@",getString(R.string.ClientId));

		System.out.println("URL CGU:"+CguUrl);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.loadUrl(CguUrl);

	}//onCreate
}
