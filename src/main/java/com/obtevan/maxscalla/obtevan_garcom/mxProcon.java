/*
 * Shows a hosted PDF inside a WebView with JavaScript on, and sends every link the page tries to
 * follow back to that same address. When the shared flag mxGarcomMenu.lShowBar is set, the panel
 * with the back button is hidden; otherwise the button closes the activity.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

public class mxProcon extends Activity {
	/**
	 * The PDF is wrapped in the Google Docs viewer so it renders as a page inside the WebView.
	 */
	String cUrl = "https://docs.google.com/gview?embedded=true&url=http://www.menuapp.example/codigo_defesa_consumidor.pdf";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_procon);
		Button btVoltar     = (Button) findViewById(R.id.btProconVoltar);
		WebView wvProcon    = (WebView) findViewById(R.id.wvProcon);
		LinearLayout pnProcon = (LinearLayout) findViewById(R.id.llProconVoltar);
		wvProcon.getSettings().setJavaScriptEnabled(true);
		wvProcon.loadUrl(cUrl);
		wvProcon.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView this load was handled, so the view never leaves
				// cUrl.
				view.loadUrl(cUrl);
				return true;
			}
		});
		if (mxGarcomMenu.lShowBar){
			pnProcon.setVisibility(View.GONE);
		} else {
			btVoltar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
