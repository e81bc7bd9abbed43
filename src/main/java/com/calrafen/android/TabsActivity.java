/*
 * Hosts five tabs (AnnonceRecherche, MesFavoris, MesRecherches, Agence, Cgu), a radio-button bar
 * that switches them, an options menu and push handling. onCreate restores lastPushId, registers
 * mHandleMessageReceiver, adds the tabs in a fixed order and wires the bar. onDestroy unregisters
 * the receiver. Each onResume logs the launching intent's extras, opens Push when "push_id"
 * differs from lastPushId, and finishes when "exit" is true. lastPushId is kept in the instance
 * state so a push already shown is not reopened after recreation.
 */
package com.calrafen.android;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

public class TabsActivity extends TabActivity {

	/**
	 * Used only by the broadcast receiver's logging; the other logs use the R.string.TAG resource.
	 */
	private static final String TAG = "GCMIntentService";
	TabHost tabHost;

	Intent intent;
	/**
	 * Id of the last push opened; it starts at "0", so any other push_id counts as new.
	 */
	String lastPushId = "0";

	/**
	 * Cancelled in onDestroy when non-null.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("TABS ACTIVITY ON KEY DOWN....");
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receiving push messages
	 * */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");

			Log.v(TAG, newMessage);
		}
	};

	@Override
	protected void onResume() {

		super.onResume();

		Bundle extra = getIntent().getExtras();

		if (extra != null) {

			Set<String> keys = extra.keySet();
			Iterator<String> it = keys.iterator();

			Log.v(getString(R.string.TAG), "TABS > Debut Parcours Extras");

			while (it.hasNext()) {
				String key = it.next();

				Log.v(getString(R.string.TAG), "TABS >" + key + ":"
						+ extra.get(key));
			}

			Log.v(getString(R.string.TAG), "TABS > Fin Parcours Extras");
		}

		if (extra != null && extra.containsKey("push_id")) {
			Log.v(getString(R.string.TAG), lastPushId + " - "
					+ extra.get("push_id"));
		}

		// Push reçu qui n'a pas encore été traité
		if (extra != null && extra.containsKey("push_id")
				&& !lastPushId.equals(extra.getString("push_id"))) {

			// Example: lastPushId "0" with push_id "42" opens Push and stores "42"; a later resume
			// with the same intent compares "42" with "42" and skips it.
			Log.v(getString(R.string.TAG), "ON RECUPERE LE FLUX : ");

			lastPushId = extra.getString("push_id");

			this.getIntent().putExtra("push_id", extra.getString("push_id"));
			
			
			
			
			// mise a jour
			System.out.println("PUSH TABS Activity : message: "+extra.getString("message"));
			getIntent().putExtra("message", extra.getString("message"));

			Log.v(getString(R.string.TAG), "fin push id");

			// Ouverture de l'écran du push avec le message reçu
			Intent intentPush = new Intent(TabsActivity.this, Push.class);

			// "json" is sent as the int 1; Push reads only "message".
			intentPush.putExtra("json",1);
			intentPush.putExtra("message",extra.getString("message"));

			startActivity(intentPush);

		}

		// Fermeture demandée via l'extra "exit"
		if (extra != null && extra.containsKey("exit")) {
			// getBoolean gives false when the value is not a boolean, so only a true boolean
			// closes the activity.
			boolean exitRequested = extra.getBoolean("exit");
			if (exitRequested) {
				finish();
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as a Serializable but read back with getString in onCreate, which works because
		// the value is a String.
		outState.putSerializable("lastPushId", lastPushId);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("PUB", "CHEZ TAB");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the last handled push id before onResume compares against it, keeping the
			// current value if the key is absent.
			lastPushId = savedInstanceState.getString("lastPushId", lastPushId);
		}
		setContentView(R.layout.tabhost);
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				getString(R.string.DISPLAY_MESSAGE_ACTION)));

		// Current Saved Value
		SharedPreferences tsPrefDB = getSharedPreferences("notifications",
				Context.MODE_PRIVATE);
		String currentAlertStatus = tsPrefDB.getString("active", "unknown");
		
		// The order of the tabs fixes indices 0 to 4, which setupUI maps the radio buttons to;
		// reordering the tabs needs the same change there.
		tabHost = getTabHost();

		// Onglet 1
		intent = new Intent(this, AnnonceRecherche.class);
		TabSpec spec = tabHost.newTabSpec("recherche")
				.setIndicator("Recherche").setContent(intent);
		tabHost.addTab(spec);

		// Onglet 2
		intent = new Intent(this, MesFavoris.class);
		spec = tabHost.newTabSpec("favoris").setIndicator("Favoris")
				.setContent(intent);
		tabHost.addTab(spec);

		// Onglet 3
		intent = new Intent(this, MesRecherches.class);
		spec = tabHost.newTabSpec("recherches").setIndicator("Recherches")
				.setContent(intent);
		tabHost.addTab(spec);

		// Onglet 4
		intent = new Intent(this, Agence.class);
		spec = tabHost.newTabSpec("agence").setIndicator("Agence")
				.setContent(intent);
		tabHost.addTab(spec);

		// Onglet 5
		intent = new Intent(this, Cgu.class);
		spec = tabHost.newTabSpec("cgu").setIndicator("CGUs")
				.setContent(intent);
		tabHost.addTab(spec);

		setupUI();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options, menu);
		return true;
	}

	/**
	 * Suppression récursive des fichiers et dossiers
	 */
	protected void delete(File f) throws IOException {
		// Deletes the children before the directory itself, since a non-empty directory cannot be
		// removed; the first failed delete throws FileNotFoundException and stops the walk.
		if (f.isDirectory())
			for (File c : f.listFiles())
				delete(c);
		if (!f.delete())
			throw new FileNotFoundException("Failed to delete file: " + f);
	}

	/**
	 * Interception des différents items du menu
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns false for unknown items so they are reported as not handled; the three known
		// items return true.
		boolean rc = true;

		if (item.getItemId() == R.id.preferences) {
			Intent tPrefs = new Intent(this, Preferences.class);
			startActivity(tPrefs);
		} else if (item.getItemId() == R.id.about) {
			Intent t = new Intent(this, Cgu.class);
			startActivity(t);
		} else if (item.getItemId() == R.id.quitter) {
			this.finish();
		} else {
			rc = false;
		}

		return rc;
	}

	@Override
	public void onDestroy() {
		// The receiver must be unregistered exactly once, matching its registration in onCreate.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Définition via customisation des bouttons de la barre de navigation
	 */
	private void setupUI() {

		// All five bar buttons get the transparent drawable in place of the default radio
		// indicator.
		RadioButton rbFirst = (RadioButton) findViewById(R.id.first);
		RadioButton rbSecond = (RadioButton) findViewById(R.id.second);
		RadioButton rbThird = (RadioButton) findViewById(R.id.third);
		RadioButton rbFourth = (RadioButton) findViewById(R.id.fourth);
		RadioButton rbFith = (RadioButton) findViewById(R.id.fith);
		View vSep = findViewById(R.id.sport_separator);

		// Images des boutons
		rbFirst.setButtonDrawable(R.drawable.button_transp);
		rbSecond.setButtonDrawable(R.drawable.button_transp);
		rbThird.setButtonDrawable(R.drawable.button_transp);
		rbFourth.setButtonDrawable(R.drawable.button_transp);
		rbFith.setButtonDrawable(R.drawable.button_transp);

		// Listener sur les onglets
		RadioGroup rg = (RadioGroup) findViewById(R.id.states);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio id to its tab index; an unknown id leaves the current tab
				// unchanged.
				if (checkedId == R.id.first) {
					getTabHost().setCurrentTab(0);
				} else if (checkedId == R.id.second) {
					getTabHost().setCurrentTab(1);
				} else if (checkedId == R.id.third) {
					getTabHost().setCurrentTab(2);
				} else if (checkedId == R.id.fourth) {
					getTabHost().setCurrentTab(3);
				} else if (checkedId == R.id.fith) {
					getTabHost().setCurrentTab(4);
				}
			}
		});
		
		
	}
	
	/**
	 * Vérification d'une valeur de configuration
	 * @param reference
	 * @param name
	 */
	private void checkNotNull(Object reference, String name) {
		// Throws NullPointerException carrying the error_config message formatted with the value's
		// name.
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}

	/**
	 * Checking the first button fires the group listener, which shows tab 0; if that button is
	 * already checked, no change fires.
	 */
	public void checkFirst(){
		RadioButton rbFirst = (RadioButton) findViewById(R.id.first);
		rbFirst.setChecked(true);
	}
	
	
	/**
	 * Shows a progress dialog, then produces a result string in the background; on completion any
	 * result other than "0" opens Push with it as the "json" extra.
	 */
	private class jsonTask extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(TabsActivity.this, "",
					"Ouverture de l'alerte Info.");
		}

		@Override
		protected String doInBackground(String... pushId) {
			
			
			Log.v(getString(R.string.TAG), "DO IN BACK GROUND");
			
			// Dossier du cache
			File cacheRoot = getCacheDir();
			File cacheActu = new File(cacheRoot, "/annonces");
			
			String json = "";
			
			String url = getString(R.string.PUSH_URL) + "id_client=" + getString(R.string.ClientId);
			
			// Needs at least one argument, since pushId[0] is read.
			String test = pushId[0];
			
			// The result is the constant "1", so onPostExecute takes the branch that opens Push.
			json = "1";
			
			return json;

		}

		@Override
		protected void onPostExecute(String result) {

			// Errors while dismissing the dialog are ignored, so Push still opens.
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
			}

			Log.v(getString(R.string.TAG), "DO IN BACK GROUND " + result);

			if (!result.equals("0")) {

				// On transmet à l'écran du push le flux reçu
				Intent intentPush = new Intent(TabsActivity.this, Push.class);

				intentPush.putExtra("json", result);

				TabsActivity.this.startActivity(intentPush);

			}
		}

	}

}
