/*
 * Copies the comanda, table and type texts and typefaces of the static views in mxGarcomAbrirMesa
 * onto this screen's own header buttons, hides the table panel and the search icon, and closes
 * when avisoVoltar is pressed. Those static views must exist before this screen starts, because
 * their text and typeface are read directly.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class mxAvisoMesaEmFechamento extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_aviso_mesa_em_fechamento);

		ImageView imActionBar = (ImageView)findViewById(R.id.actionbar_logo);
		// The logo width is twice mxGarcomMenu.nLenBtn, the same as in the table-opening screen's
		// action bar.
		imActionBar.setLayoutParams(new LinearLayout.LayoutParams(mxGarcomMenu.nLenBtn*2, LinearLayout.LayoutParams.MATCH_PARENT));

		Button     btVoltar    = (Button)findViewById(R.id.avisoVoltar);	
		LinearLayout lbNumMesa2= (LinearLayout)findViewById(R.id.pnFecharconta_Mesa);
		ImageView  btPesquisar = (ImageView)findViewById(R.id.menu_pesquisar);
		TextView   lbTitulo    = (TextView)findViewById(R.id.avisoTitulo);


		Button edMesa    = (Button)findViewById(R.id.abremesa_edMesa);
		Button edComanda = (Button)findViewById(R.id.abremesa_edComanda);
		Button edTipo    = (Button)findViewById(R.id.abremesa_edTipo);

		edComanda.setText(mxGarcomAbrirMesa.edComanda.getText().toString());
		edMesa.setText (mxGarcomAbrirMesa.edMesa.getText().toString());
		edTipo.setText  (mxGarcomAbrirMesa.edTipo.getText().toString());

		edComanda.setTypeface(mxGarcomAbrirMesa.edComanda.getTypeface());
		edMesa.setTypeface(mxGarcomAbrirMesa.edMesa.getTypeface());
		edTipo.setTypeface(mxGarcomAbrirMesa.edTipo.getTypeface());

		lbNumMesa2.setVisibility(View.GONE);	
		btPesquisar.setVisibility(View.GONE);

		lbTitulo.setTypeface(mxGarcomMenu.fontMapa);
		btVoltar.setTypeface(mxGarcomMenu.fontBotoes);
		btVoltar.setTextSize(16);
		lbTitulo.setTextSize(16);

		btVoltar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
