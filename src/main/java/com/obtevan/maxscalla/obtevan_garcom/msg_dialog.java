/*
 * Reads a message and arrays of field and button views from the launching intent's extras into
 * static fields, then shows the dialog built by mxDialog. mxDialog inflates frm_alert, fills its
 * fields panel with the message and fields and its buttons panel with the buttons, and makes the
 * dialog non-cancelable so the back key cannot close it.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Screen that only shows a dialog built from its extras. The last message, fields and buttons stay in
 * static fields after the screen is gone.
 */
public class msg_dialog extends Activity  {
	public static View[] aBT;
	public static View[] aFI;
	public static String cMSG;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is dereferenced without a check, so the screen must be started with extras.
		Bundle extra = getIntent().getExtras();
		
		cMSG = extra.getString("msg");
		aFI  = (View[])extra.get("fi");
		aBT  = (View[])extra.get("bt");
		
		mxDialog(msg_dialog.this, cMSG, aFI, aBT).show();
	}
	
	/**
	 * Every bt element must be a Button, since each is cast. No view in ed or bt may already have
	 * a parent, because addView rejects a child that has one.
	 */
	static AlertDialog mxDialog(Context c, String cMsg, View[] ed, View[] bt) {
		AlertDialog.Builder alert = new AlertDialog.Builder(c);		
		View pnlAux;
	
		alert.setInverseBackgroundForced(true);
		pnlAux = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.frm_alert, null);
		
		LinearLayout pnOK     = (LinearLayout)pnlAux.findViewById(R.id.mxAlertPainelBotoes);
		LinearLayout pnFI     = (LinearLayout)pnlAux.findViewById(R.id.mxAlertPainelCampos);
		TextView     lbTitulo = null;
		
		ImageView imTitulo = (ImageView)pnlAux.findViewById(R.id.mxAlertImagem);
		imTitulo.setImageDrawable(c.getResources().getDrawable(R.drawable.alfred_adm));
		
		if (ed!=null) {
			// A null message counts as empty, and a blank message adds no title above the fields.
			if (cMsg==null) cMsg="";
			
			if (!cMsg.trim().equals("")) {
				lbTitulo = new TextView(c);
				lbTitulo.setTextSize(18);
				
				lbTitulo.setPadding(0, 0, 0, 10);
				mxGarcomMenu.ConfigLabel(c, lbTitulo, cMsg);			
				pnFI.addView(lbTitulo);
			}
			
			for (int i=0; i<=ed.length-1; i++) {
				pnFI.addView(ed[i]);
			}
		} else {
			// Without fields, the message itself is the whole body.
			lbTitulo = new TextView(c);
			lbTitulo.setText(cMsg);
			lbTitulo.setTextSize(16);
			mxGarcomMenu.ConfigLabelNew(c, lbTitulo, cMsg, true);
			pnFI.addView(lbTitulo);
		}
						
		for (int i=0; i<=bt.length-1; i++) {
			Button btAux = (Button)bt[i];			
				btAux.setBackgroundResource(R.drawable.mx_button);				
				
			btAux.setWidth(120);
			pnOK.addView(btAux);
			
			// Spacers go only between buttons: three buttons give button, spacer, button, spacer,
			// button.
			if (i<bt.length-1) {
				TextView lbSpace = new TextView(c);
				lbSpace.setWidth(10);
				pnOK.addView(lbSpace);
			}
		}
		alert.setView(pnlAux);
		alert.setCancelable(false);
		
		AlertDialog mydialog = alert.create();
			
		// Each button carries the dialog so its click handler can dismiss it
		for (int i=0; i<=bt.length-1; i++) {
			Button btAux = (Button)bt[i];
				btAux.setTag(mydialog);
		}
		return mydialog;
	}
}
