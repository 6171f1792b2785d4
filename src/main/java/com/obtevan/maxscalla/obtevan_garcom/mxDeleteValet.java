/*
 * Activity that shows the lista_valet layout and, once on creation, runs a query on the valet
 * table through mxGarcomMenu.csmobile.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.os.Bundle;

public class mxDeleteValet extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_valet);

        String sql = "select mesa,placa,ticket,status from valet" ;
        mxGarcomMenu.csmobile.executeQuery(sql);

    }
}
