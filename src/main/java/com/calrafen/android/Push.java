/*
 * Shows a received push message as a title with two buttons: Read opens AnnonceListPush with
 * "from" set to "push", and Close finishes this screen.
 */
package com.calrafen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class Push extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push);

		final Button btFermer = (Button) findViewById(R.id.btFermer);
		Button btLire = (Button) findViewById(R.id.btLire);

		// The time label always receives this empty string.
		String strHeure = "";

		// on récupère le flux
		Bundle extras = getIntent().getExtras();

		System.out.println("PUSH: PUSH :Message:"
				+ extras.getString("message"));

		// Requires extras on the launching intent; only "message" is read, so other extras such as
		// "json" are ignored.
		String strMessage = extras.getString("message");

		TextView txtHeure = (TextView) findViewById(R.id.txtHeure);
		txtHeure.setText(strHeure);

		// titre du message
		TextView txtTitre = (TextView) findViewById(R.id.txtTitre);
		txtTitre.setText(strMessage);

		btFermer.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		// Read keeps this screen on the back stack under the list.
		btLire.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent ListeIntent = new Intent(Push.this,
						AnnonceListPush.class);
				ListeIntent.putExtra("from", "push");

				startActivity(ListeIntent);
			}
		});

	}

	
	
}
