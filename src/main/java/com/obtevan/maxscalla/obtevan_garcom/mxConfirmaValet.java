/*
 * An activity with no members, so it behaves exactly as Activity.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;

public class mxConfirmaValet extends Activity{
}
