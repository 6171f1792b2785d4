/*
 * Lets the user review the items of one list code, read from the "cCodLis" extra. For each item
 * the user can tick optional extras, edit an observation, remove the item or apply an à-la-carte
 * price, all inside a scratch table mxitetemp copied from mxitecfi. CarregaDados rebuilds the
 * screen from mxitetemp, and Complementos builds each item's two columns of extra checkboxes,
 * saving each tick to the item's cficorite flag string. Observation edits go through
 * mxComplementos and come back in onActivityResult. Nothing reaches mxitecfi until confirm runs
 * GravarDados, which copies the kept rows back and finishes with RESULT_OK.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class mxSelecionarComplementos extends Activity {
	/**
	 * edResult is the observation view of the row whose info button was tapped last, and
	 * onActivityResult writes into it.
	 */
	TextView     btConf, lbNumMesa, lbNumMesa2, edResult, lbPrcAux;
	ImageView    btPesquisar, imLIS;
	LinearLayout pnLIS;
	/**
	 * Stays empty when the activity starts without extras.
	 */
	String       cCodLis    = "";
	/**
	 * Index of the last loaded row, the count minus one, used as the inclusive loop bound.
	 */
	int          nQtdLis    = 0;
	CheckBox     cbPrcAux;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_selecionar_complementos);
		ImageView  imActionBar = (ImageView) findViewById(R.id.actionbar_logo);
		// The logo is made twice the standard button size nLenBtn wide.
		imActionBar.setLayoutParams(new LinearLayout.LayoutParams(mxGarcomMenu.nLenBtn*2, LinearLayout.LayoutParams.MATCH_PARENT));
		pnLIS  = (LinearLayout) findViewById(R.id.complementos_pnLIS);
		imLIS  = (ImageView) findViewById(R.id.complementos_IMG);
		lbNumMesa  = (TextView) findViewById(R.id.fecharconta_Mesa);
		lbNumMesa2 = (TextView) findViewById(R.id.pnFecharConta_lbMesa);
		btPesquisar = (ImageView) findViewById(R.id.menu_pesquisar);
		btConf = (TextView) findViewById(R.id.complementos_confirmar);
		TextView     lbTitulo = (TextView) findViewById(R.id.selecionaComplementoTitulo);
		lbTitulo.setTypeface(mxGarcomMenu.fontBotoes);
		lbTitulo.setTextSize(15);
		btConf.setTextSize(16);
		btPesquisar.setLayoutParams(new LinearLayout.LayoutParams(mxGarcomMenu.nLenBtn, mxGarcomMenu.nLenBtn));
		btPesquisar.setVisibility(View.INVISIBLE);
		LinearLayout pnMesa       = (LinearLayout) findViewById(R.id.pnActionBarMesa);
		LinearLayout pnComanda    = (LinearLayout) findViewById(R.id.pnActionBarComanda);
		LinearLayout pnTipo       = (LinearLayout) findViewById(R.id.pnActionBarTipo);
		pnMesa.setVisibility(View.GONE);
		pnComanda.setVisibility(View.GONE);
		pnTipo.setVisibility(View.GONE);

		lbNumMesa.setText(mxGarcomMenu.cNumMesa);
		lbNumMesa.setTypeface(mxGarcomMenu.fontBotoes);
		lbNumMesa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Config value "M" labels the number "Mesa"; any other value labels it "Comanda" in
		// smaller text.
		if (mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG, "cfimarcfg").equals("M")){
			lbNumMesa2.setText("Mesa");
		} else {
			lbNumMesa2.setText("Comanda");
			lbNumMesa2.setTextSize(8);
		}
		btConf.setTypeface(mxGarcomMenu.fontBotoes);

		mxGarcomMenu.Titulo(this, (LinearLayout) findViewById(R.id.pnActionBarTitulo));

		// Tapping the number or its label opens mxFecharConta.
		lbNumMesa2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					startActivity(new Intent(mxSelecionarComplementos.this, mxFecharConta.class));
			}
		});
		lbNumMesa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mxSelecionarComplementos.this, mxFecharConta.class));
			}
		});

		btConf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled first so a second tap cannot run GravarDados again before
				// the activity finishes.
				v.setEnabled(false);
				GravarDados();
			}
		});

		Bundle b = getIntent().getExtras();
		if (b!=null){
			cCodLis = b.getString("cCodLis");
		}

		// Passing true rebuilds the scratch table from mxitecfi; redraws after a removal pass
		// false so earlier edits survive.
		CarregaDados(true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the info buttons use when they start mxComplementos.
		if (requestCode == 1) {
			// With no result data the stored observation stays as it was, but the view's
			// visibility is still checked again.
			if (data != null) {
				// The update below takes the item sequence from edResult's "product#sequence" tag,
				// so a tag "P10#4" updates the row with cfiseqite 4.
				edResult.setText(data.getStringExtra("OBS"));
				// Quotes are doubled so the observation text stays a single SQL literal
				mxGarcomMenu.csmobile.executeSQL("update mxitetemp set cfiobsite = '" + String.valueOf(data.getStringExtra("OBS")).replace("'", "''") + "' where cfiseqite = " + edResult.getTag().toString().split("#")[1]);
			}  
			if (edResult.getText().toString().trim().equals("")) {
				edResult.setVisibility(View.GONE);
			} else {
				edResult.setVisibility(View.VISIBLE);
			}
		}
	}

	private void CarregaDados(boolean lCarga) {
		// The panel is cleared first so a redraw after a removal does not stack rows on top of the
		// old ones.
		pnLIS.removeAllViews();
		if (lCarga){
			// The scratch table has mxitecfi's columns plus cfiexcite, and "select *,''" fills it
			// with an empty value. The insert therefore needs mxitecfi to have exactly the first
			// eleven columns, in this order.
			mxGarcomMenu.csmobile.executeSQL("drop table if exists mxitetemp");
			String CREATE_ITE_TEMP = "CREATE TABLE mxitetemp (cfipedite integer,cfiseqite integer,cfidesite text,cfiobsite text,cfirodite text,cfiproite text,cficorite text,cfidatite text,cfihorite text,cfiqtdite real,cfiprcite real,cfiexcite text)";
			mxGarcomMenu.csmobile.executeSQL(CREATE_ITE_TEMP);
			mxGarcomMenu.csmobile.executeSQL("insert into mxitetemp select *,'' from mxitecfi");
		}

		// Loads the rows of cCodLis not marked removed, along with the image file name of each
		// item's own list record.
		String cSqlAux = "select cfiseqite,cfiproite,cfidesite,cfiprcite,cfiqtdite,cfiobsite, "+
		 				 "(select cfiimglis from mxliscfi where cficodlis = mxitetemp.cfiproite) as cfiimgite " +
						 "from mxitetemp where cfiexcite <> 'S' and cfiproite = '" + cCodLis + "'";

		Cursor dtLIS     = mxGarcomMenu.csmobile.executeQuery(cSqlAux);

		// With no rows the panel stays empty, and the price label and à-la-carte checkbox are not
		// set up.
		if (dtLIS.getCount() <= 0) {
			dtLIS.close();
			return;
		}

		// Only the first row's image is shown, loaded from the app's databases folder; a blank
		// name or a missing file clears the picture.
		if (mxGarcomMenu.csmobile.mxGetString(dtLIS, "cfiimgite").trim().equals("")){
			imLIS.setImageBitmap(null);
		} else
		{
			File fAux = new File("/data/data/obtevan_garcom.main/databases/" + mxGarcomMenu.csmobile.mxGetString(dtLIS, "cfiimgite"));
			if (fAux.exists()){
				imLIS.setImageBitmap(BitmapFactory.decodeFile("/data/data/obtevan_garcom.main/databases/" + mxGarcomMenu.csmobile.mxGetString(dtLIS, "cfiimgite")));
			} else {
				imLIS.setImageBitmap(null);
			}
		}

		pnLIS.setPadding(10, 10, 10, 10);
		nQtdLis    = dtLIS.getCount() - 1;
		dtLIS.moveToFirst();
		lbPrcAux = (TextView) findViewById(R.id.complementos_prc);
		cbPrcAux = (CheckBox) findViewById(R.id.complementos_alacarte);
		// This runs on each redraw and replaces the previous listener. Checking writes the list
		// price into every zero-priced item of this list and marks it cfirodite 'N'. Unchecking
		// zeroes only those marked rows. Example: items at 0 and 5 with a list price of 12 become
		// 12 and 5 when checked, then 0 and 5 again when unchecked.
		cbPrcAux.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					cbPrcAux.setButtonDrawable(R.drawable.checkbox_checked);
					Cursor dtPrcAux = mxGarcomMenu.csmobile.executeQuery("select cfiprclis from mxliscfi where cficodlis = '" + cCodLis + "'");
					lbPrcAux.setText(NumberFormat.getCurrencyInstance().format(mxGarcomMenu.csmobile.mxGetDouble(dtPrcAux, "cfiprclis")));
					mxGarcomMenu.csmobile.executeSQL("update mxitetemp set cfiprcite = " + String.valueOf(mxGarcomMenu.csmobile.mxGetDouble(dtPrcAux, "cfiprclis")).replace(",", ".") +
							                         ", cfirodite = 'N' " +
							                         "where cfiprcite = 0.00 and cfiproite = '" + cCodLis + "'");

				} else {
					cbPrcAux.setButtonDrawable(R.drawable.checkbox_unchecked);
					lbPrcAux.setText("R$0,00");
					mxGarcomMenu.csmobile.executeSQL("update mxitetemp set cfiprcite = 0.00 " +
													 "where cfirodite = 'N' and cfiproite = '" + cCodLis + "'");
				}
			}
		});
		// The label shows the first row's current price.
		lbPrcAux.setText(NumberFormat.getCurrencyInstance().format(mxGarcomMenu.csmobile.mxGetDouble(dtLIS,"cfiprcite")));
		// The à-la-carte checkbox is offered only when the first row carries no price of its own,
		// or the price it copied there.
		if (mxGarcomMenu.csmobile.mxGetDouble(dtLIS,"cfiprcite") > 0 && !cbPrcAux.isChecked()){
			cbPrcAux.setVisibility(View.GONE);
		} else {
			cbPrcAux.setVisibility(View.VISIBLE);
		}
		// The icon follows the box on every load.
		cbPrcAux.setButtonDrawable(cbPrcAux.isChecked() ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
		// Each item adds a header line (name, info, remove), then its observation text, then its
		// two columns of extras.
		for (int i = 0; i <= nQtdLis; i++) {
			LinearLayout llBotao  = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams lpBotao = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The info and remove buttons share these params, with height nHeiLis.
			LinearLayout.LayoutParams lpAux = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mxGarcomMenu.nHeiLis, 4f);
			lpAux.setMargins(1, 0, 0, 0);
			lpBotao.setMargins(0, 0, 0, 0);
			llBotao.setLayoutParams(lpBotao);

			TextView edObs = new TextView(this);
			Button   btLIS = new Button(getApplicationContext());
			String cDesIte = mxGarcomMenu.csmobile.mxGetString(dtLIS, "cfidesite");
			String cProIte = mxGarcomMenu.csmobile.mxGetString(dtLIS, "cfiproite");
			String cSeqIte = mxGarcomMenu.csmobile.mxGetString(dtLIS, "cfiseqite");

			edObs.setText(mxGarcomMenu.csmobile.mxGetString(dtLIS, "cfiobsite"));

			LinearLayout.LayoutParams llLIS = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			btLIS.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			btLIS.setBackgroundColor(getResources().getColor(R.color.alfredGarcom_MapaMesa_FundoMapa));
			btLIS.setPadding(10, 2, 2, 2);
			btLIS.setLayoutParams(llLIS);
			btLIS.setText(cDesIte);
			btLIS.setTag(cProIte);
			btLIS.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);
			btLIS.setTypeface(mxGarcomMenu.fontLista, Typeface.BOLD);
			btLIS.setTextColor(Color.BLACK);

			ImageView btExcluir = new ImageView(getApplicationContext());
			// The remove button carries the item sequence, which its click handler reads.
			btExcluir.setTag(cSeqIte);
			btExcluir.setLayoutParams(lpAux);
			btExcluir.setPadding(mxGarcomMenu.sizeInPx(10), mxGarcomMenu.sizeInPx(10), mxGarcomMenu.sizeInPx(10), mxGarcomMenu.sizeInPx(10));
			btExcluir.setBackgroundResource(R.drawable.mx_button_painel_vermelho);
			btExcluir.setScaleType(ImageView.ScaleType.FIT_CENTER);
			btExcluir.setImageDrawable(getResources().getDrawable(R.drawable.lixeira));

			ImageView btAlterar = new ImageView(getApplicationContext());
			// The info button carries the row's observation view itself, so its handler can make
			// that view edResult.
			btAlterar.setTag(edObs);
			btAlterar.setLayoutParams(lpAux);
			btAlterar.setBackgroundResource(R.drawable.mx_button_painel_blue);
			btAlterar.setScaleType(ImageView.ScaleType.FIT_CENTER);
			btAlterar.setPadding(mxGarcomMenu.sizeInPx(10), mxGarcomMenu.sizeInPx(10), mxGarcomMenu.sizeInPx(10), mxGarcomMenu.sizeInPx(10));
			btAlterar.setImageDrawable(getResources().getDrawable(R.drawable.info));

			// The tag "product#sequence", such as "P10#3", is split on "#" by the info handler and
			// by onActivityResult.
			edObs.setTag(cProIte + "#" + cSeqIte);

			btAlterar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					edResult = (TextView) v.getTag();
					// The current observation is read from the scratch table, not from the view,
					// and sent with the product code. The reply returns through onActivityResult
					// with request code 1.
					Cursor cOBS = mxGarcomMenu.csmobile.executeQuery("select cfiobsite from mxitetemp where cfiseqite = " + edResult.getTag().toString().split("#")[1]);
					Intent oComplementos = new Intent(mxSelecionarComplementos.this, mxComplementos.class);
					oComplementos.putExtra("cCodLis", edResult.getTag().toString().split("#")[0]);
					oComplementos.putExtra("cObsLis", mxGarcomMenu.csmobile.mxGetString(cOBS, "cfiobsite"));
					startActivityForResult(oComplementos, 1);
				}
			});

			btExcluir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removal only sets cfiexcite to 'S'. That drops the row from the load query
					// and from GravarDados, and the redraw passes false so the scratch table is
					// kept.
					mxGarcomMenu.csmobile.executeSQL("update mxitetemp set cfiexcite = 'S' where cfiseqite = " + v.getTag().toString());
					mxSelecionarComplementos.this.CarregaDados(false);
				}
			});

			llBotao.addView(btLIS);
			llBotao.addView(btAlterar);
			llBotao.addView(btExcluir);
			pnLIS.addView(llBotao);


			LinearLayout pnComplementos = new LinearLayout(this);
			LinearLayout pnCompl_Aux1   = new LinearLayout(this);
			LinearLayout pnCompl_Aux2   = new LinearLayout(this);
			LinearLayout.LayoutParams llPn1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams llPn2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

			pnComplementos.setGravity(Gravity.CENTER_VERTICAL);
			pnComplementos.setOrientation(LinearLayout.HORIZONTAL);
			pnCompl_Aux1.setOrientation(LinearLayout.VERTICAL);
			pnCompl_Aux2.setOrientation(LinearLayout.VERTICAL);
			pnComplementos.setPadding(10, 0, 0, 0);
			pnComplementos.setLayoutParams(llPn1);
			pnCompl_Aux1.setLayoutParams(llPn2);
			pnCompl_Aux2.setLayoutParams(llPn2);
			pnCompl_Aux1.setMinimumHeight(mxGarcomMenu.nHeiLis);
			pnCompl_Aux2.setMinimumHeight(mxGarcomMenu.nHeiLis);
			pnComplementos.setGravity(Gravity.CENTER_VERTICAL);

			// The item's extras group is cfigpflis from the list record of its product, and
			// Complementos fills both columns with it.
			Cursor dtLisAux = mxGarcomMenu.csmobile.executeQuery("select cfigpflis from mxliscfi where cficodlis = '" + cProIte + "'");

			Complementos(this, pnCompl_Aux1, pnCompl_Aux2, cSeqIte, mxGarcomMenu.csmobile.mxGetString(dtLisAux, "cfigpflis"), Color.BLACK);
			dtLisAux.close();
			pnComplementos.addView(pnCompl_Aux1);
			pnComplementos.addView(pnCompl_Aux2);
			// The panel already holds this same params object, so margins set now still apply at
			// layout.
			llPn1.setMargins(0, 10, 0, 10);

			LinearLayout.LayoutParams lpEd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			edObs.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);
			edObs.setLayoutParams(lpEd);
			if (edObs.getText().toString().trim().equals("")){
				edObs.setVisibility(View.GONE);
			}

			pnLIS.addView(edObs);
			pnLIS.addView(pnComplementos);
			// The cursor moves on at the end of each pass so the next pass reads the next row.
			dtLIS.moveToNext();
		}
		dtLIS.close();
	}


	/**
	 * Also static, so other screens can reuse it with their own panels and text colour.
	 */
	public static void Complementos(Context c, LinearLayout pnAux1, LinearLayout pnAux2, String cSeqIte, String cGPF, int nTextColor) {
		// Loads the extras of group cGPF; because of the "> 0" filter, group 0 matches nothing.
		Cursor dtPFO = mxGarcomMenu.csmobile.executeQuery("select * from mxpfocfi where cfigpfpfo > 0 and cfigpfpfo = " + cGPF);
		// Both columns are cleared so a rebuild does not add the checkboxes twice.
		pnAux1.removeAllViews();
		pnAux2.removeAllViews();

		dtPFO.moveToFirst();
		for (int i = 0; i <= dtPFO.getCount() - 1; i++) {
			Double nPrc = mxGarcomMenu.csmobile.mxGetDouble(dtPFO, "cfiprcpfo");
			final CheckBox cbAux = new CheckBox(c);
			cbAux.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mxGarcomMenu.sizeInPx(20)));
			cbAux.setButtonDrawable(R.drawable.checkbox_unchecked);
			// A non-zero price is added to the text with two decimals, using the locale's
			// separator, so 2.5 shows as "( + R$ 2.50 )" or "2,50".
			if (nPrc!=0){
				cbAux.setText(mxGarcomMenu.Normaliza(mxGarcomMenu.csmobile.mxGetString(dtPFO, "cfidespfo")) + " ( + R$ " + new DecimalFormat("#.00").format(nPrc) + " )");
			} else {
				cbAux.setText(mxGarcomMenu.Normaliza(mxGarcomMenu.csmobile.mxGetString(dtPFO, "cfidespfo")));
			}
			cbAux.setTextColor(nTextColor);
			cbAux.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);
			cbAux.setPadding(mxGarcomMenu.sizeInPx(25), 0, 0, 0);
			// The tag "sequence#position" lets the shared listener find the item and this extra's
			// place in the flag string.
			cbAux.setTag(cSeqIte + "#" + String.valueOf(i));
			cbAux.setEnabled(true);
			cbAux.setTypeface(mxGarcomMenu.fontLista);
			Cursor dtIteAux = mxGarcomMenu.csmobile.executeQuery("select cficorite from mxitetemp where cfiseqite = " + cSeqIte);
			if (dtIteAux.getCount() > 0) {
            	// The stored flags are padded with "N" to 999 before character i is read, so
            	// extras without a stored flag start unticked.
            	String cAux = mxGarcomMenu.fill(mxGarcomMenu.csmobile.mxGetString(dtIteAux, "cficorite").trim(),999,"N");
				if (cAux.substring(i, i + 1).equals("S")) {
					// The box is ticked here, before its listener is attached, so restoring saved
					// state writes nothing back.
					cbAux.setChecked(true);
					cbAux.setButtonDrawable(R.drawable.checkbox_checked);
				}
			}
			dtIteAux.close();
			cbAux.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton view, boolean isChecked) {
					// Sequence and position come from the tag, so the handler does not depend on
					// loop variables.
					String cSeqIte = view.getTag().toString().split("#")[0];
					String cSeqCom = view.getTag().toString().split("#")[1];
					String cComAux;
					String cComAux1;
					Cursor dtIteAux = mxGarcomMenu.csmobile.executeQuery("select cficorite from mxitetemp where cfiseqite = " + cSeqIte);
					// The latest flags are read again on each change, so ticks made on other boxes
					// since the screen was drawn are kept.
					cComAux = mxGarcomMenu.fill(mxGarcomMenu.csmobile.mxGetString(dtIteAux, "cficorite").trim(),999, "N");
					dtIteAux.close();
					String cCheck;

					if (isChecked) {
						view.setButtonDrawable(R.drawable.checkbox_checked);
						cCheck = "S";
					} else {
						view.setButtonDrawable(R.drawable.checkbox_unchecked);
						cCheck = "N";
					}
					// cficorite keeps one S/N flag per complement, indexed by its position
					if (cSeqCom.equals("0")) {
						cComAux1 = cCheck + cComAux.substring(1);
					} else {
						// Only the character at the position is replaced: with flags "NSN…" and
						// position 2 ticked, the result is "NS" + "S" + the rest.
						cComAux1 = cComAux.substring(0, Integer.valueOf(cSeqCom)) + cCheck + cComAux.substring(Integer.valueOf(cSeqCom) + 1);
					}
					// The whole padded string is written back to the item's row.
					mxGarcomMenu.csmobile.executeSQL("update mxitetemp set cficorite = '" + cComAux1 + "' where cfiseqite = " + cSeqIte);
				}
			});

			// For even i, integer division equals the rounded half (4/2=2, round(2.0)=2); for odd
			// i they differ (3/2=1, round(1.5)=2). So even positions go to the first column and
			// odd ones to the second.
			if (i/2 == Math.round(i/2f)){
				pnAux1.addView(cbAux);
			} else {
				pnAux2.addView(cbAux);
			}
			dtPFO.moveToNext();
		}
		dtPFO.close();
	}

	private void GravarDados() {
		// mxitecfi is replaced by every scratch row not marked removed, leaving out cfiexcite and
		// keeping the column order of the copy made in CarregaDados.
		mxGarcomMenu.csmobile.executeSQL("delete from mxitecfi");
		mxGarcomMenu.csmobile.executeSQL("insert into mxitecfi select cfipedite, cfiseqite, cfidesite, cfiobsite, cfirodite, cfiproite, cficorite, cfidatite, cfihorite, cfiqtdite, cfiprcite from mxitetemp where cfiexcite <> 'S'");
		Intent returnIntent = new Intent();
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

}
