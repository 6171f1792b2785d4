/*
 * Shows the text from the "MSG" extra in an EditText with the <PK> marker removed, highlights it
 * when the marker was present, and closes when the confirm view is tapped.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class mxAlert2 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_alert2);
		
		TextView  lbTitulo = (TextView)findViewById(R.id.alert2Titulo);
		TextView  btVoltar = (TextView)findViewById(R.id.alert2Confirmar);
		EditText   edMsg   = (EditText)findViewById(R.id.alert2Msg);
		
		edMsg.setTypeface(mxGarcomMenu.fontLista);
	
		lbTitulo.setTypeface(mxGarcomMenu.fontBotoes);
		lbTitulo.setTextSize(15);

		btVoltar.setTypeface(mxGarcomMenu.fontBotoes);
		btVoltar.setTextSize(16);

		edMsg.setText("");
		
		String cTxt  = "";
		Bundle extra = getIntent().getExtras();
		
		// When extras exist they must hold a "MSG" string, since cTxt is dereferenced. Without
		// extras the field stays empty and nothing is highlighted.
		if (extra!=null) {
			cTxt = extra.getString("MSG");
			edMsg.setText(cTxt.replace("<PK>", ""));
		}
		
		btVoltar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Messages marked with <PK> are highlighted
		if (cTxt.contains("<PK>"))
			edMsg.setBackgroundColor(Color.parseColor("#FF6A00"));
	}
}
