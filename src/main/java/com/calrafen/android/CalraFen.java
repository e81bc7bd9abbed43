package com.calrafen.android;

import android.app.Activity;

/**
 * Base activity of the app's screens.
 */
public class CalraFen extends Activity {
}
