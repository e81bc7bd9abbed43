package com.calrafen.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Switches push alerts on or off. The choice is kept as the String "true" or "false" under
 * "active" in the "notifications" preferences, where TabsActivity reads it.
 */
public class Preferences extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final SharedPreferences tsPrefDB = getSharedPreferences("notifications",
				Context.MODE_PRIVATE);

		CheckBox alertes = new CheckBox(this);
		alertes.setText("Alertes push");
		alertes.setChecked(!tsPrefDB.getString("active", "unknown").equals("false"));
		alertes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				tsPrefDB.edit().putString("active", String.valueOf(isChecked)).commit();
			}
		});
		setContentView(alertes);
	}
}
