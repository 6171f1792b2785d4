/*
 * Runs a one-shot 60-second inactivity timer that, when it fires, sends the waiter to the ordering
 * screen from whatever activity is current. AtivoTimer arms it only for configuration type "M" and
 * stores the current activity in oFormAtivo. The TimerTask fires on the timer thread and hands
 * control to a Handler, which calls FazerPedido. FazerPedido checks the screen and starts an
 * AsyncTask that queries mxitecfi in the background and opens mxFazerPedido or mxBrowser
 * afterwards. dsIteAux carries the cursor from doInBackground to onPostExecute, and Cancel disarms
 * a timer that has not fired yet.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class mxTimerFazerPedido {
    private Timer tmInatividade;
	private boolean lActive;
    private Activity oFormAtivo;
	private Cursor dsIteAux;

	public void AtivoTimer(Context c) {
		// Returns without arming unless the configuration cursor has rows and its cfitipcfg field
		// is "M".
		if(mxGarcomMenu.dsCFG == null || mxGarcomMenu.dsCFG.getCount() <= 0 || !mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG, "cfitipcfg").equals("M")) return;
		
		oFormAtivo = (Activity) mxGarcomMenu.oFormAtivo;
		lActive = false;
		tmInatividade = new Timer();
		
		TimerTask ttAux = new TimerTask() {
        	// The Handler is built while the TimerTask is constructed, so it binds to the thread
        	// calling AtivoTimer, and dispatchMessage runs there rather than on the timer thread.
        	private Handler updateUI = new Handler() {
            	@Override
                public void dispatchMessage(Message msg) {
                	super.dispatchMessage(msg);
                	if(!lActive) {
                		FazerPedido();
                		tmInatividade = null;
                	}
                	else {
                		lActive = false;
                		tmInatividade = null;
                	}
                } 
            };
		
            @Override 
            public void run() {
            	// Cancelling ends the timer's background thread, and since the task is one-shot
            	// nothing else is pending.
            	tmInatividade.cancel();
            	updateUI.sendEmptyMessage(0);
            }
			// 60 Segundos
        };
        tmInatividade.schedule(ttAux, 60000);
	}
	
	/**
	 * Has no effect once the task has fired, because the handler then sets tmInatividade to null.
	 */
	public void Cancel() {
		if(tmInatividade != null) {
			tmInatividade.cancel();
		}
	}
	
	@SuppressWarnings("unused")
	private void SetBrilho(float nBrilho) {
        Window w = oFormAtivo.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.screenBrightness = nBrilho;
        w.setAttributes(lp);
	}
	
	private void FazerPedido() {
        // Does nothing when the current activity's component name, in lower case, contains
        // "fazerpedido" or "fecharconta".
        if(oFormAtivo.getComponentName().toString().toLowerCase().contains("fazerpedido") ||
           oFormAtivo.getComponentName().toString().toLowerCase().contains("fecharconta")) return;
        FazerPedidoAsyncTask oFazerPedido = new FazerPedidoAsyncTask();
        oFazerPedido.execute();
	}

	private class FazerPedidoAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected Void doInBackground(Void... v) {
			dsIteAux = mxGarcomMenu.csmobile.executeQuery("select * from mxitecfi");
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// When mxitecfi has rows this opens mxFazerPedido for a result with request code 99.
			// Otherwise it shows mxBrowser, first finishing the current activity when that is
			// already mxBrowser, so two are not stacked.
			if(dsIteAux.getCount() > 0)
	          {
				  oFormAtivo.startActivityForResult(new Intent(oFormAtivo, mxFazerPedido.class),99);
	          }
	          else
	          {
	        	  if(oFormAtivo.toString().contains("mxBrowser")) {
	        		  oFormAtivo.finish();
	        	  }
	        	  oFormAtivo.startActivity(new Intent(oFormAtivo, mxBrowser.class));
	          }
			dsIteAux.close();
		}
	}
}
