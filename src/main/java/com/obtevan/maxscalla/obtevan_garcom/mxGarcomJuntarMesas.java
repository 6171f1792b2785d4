/*
 * Declares an Activity subclass with no members, so it uses Activity's defaults.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;

public class mxGarcomJuntarMesas extends Activity {
}
