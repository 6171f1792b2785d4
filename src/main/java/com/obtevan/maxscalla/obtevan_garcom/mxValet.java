/*
 * An empty Activity with no behaviour of its own.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;

public class mxValet extends Activity {

}
