/*
 * Declares an Activity subclass with no members or lifecycle overrides.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;

public class mxPedirItem extends Activity {

}
