/*
 * Shows a menu in three tiers (department buttons, category buttons, item rows) and records
 * quantity changes for each item. onCreate starts atDEP, which builds the department strip and
 * starts atCTG for the first department. atCTG builds the category strip and starts atLIS for the
 * first category, or for the department alone when it has no categories. atLIS queries the items
 * and builds one row per item, with a count and minus and plus buttons. Those buttons go through
 * Calcula and ConfirmaItem, which join a '#'-separated record and pass it to
 * mxGarcomMenu.GravaIte. The static fields cDepCtg and cUltimaPesquisa remember what was last
 * listed, so AtualizaDados can rebuild the list when a child screen returns.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

public class mxCardapio extends Activity {

	public static SQLiteDatabase db = null;
	Cursor dtDEP, dtCTG;
	public static Cursor dsCFG;

	public static String DB_PATH = "/data/data/com.maxscalla.alfred_celular/databases/";

	EditText input;
	ImageView btPesquisar;
	AlertDialog mydialog;
	AlertDialog.Builder alert;
	TextView btEnviar, lbMesa, lbMesa2;

	LinearLayout pnDEP, pnCTG, pnLIS;
	HorizontalScrollView hsvCTG;

	/**
	 * Read in onActivityResult when the search screen returns OK, copied into an atLIS task, then
	 * reset to empty so a later return does not repeat the search.
	 */
	public static String cPesquisa = "";
	/**
	 * Last search text, kept so AtualizaDados can rerun it after a child screen closes; cleared
	 * when a department or category is tapped, or when a search finds nothing.
	 */
	String cUltimaPesquisa = "";
	/**
	 * Item row opened by Calcula and left open because ConfirmaItem reads cfitpvlis from it
	 * afterwards; the next Calcula call closes it.
	 */
	Cursor dsAuxCalc;
	
	/**
	 * cDepCtg holds "department#category", for example "3#7"; it is set by Calcula and by a
	 * non-search atLIS result, and it is cleared when a search result arrives.
	 */
	static String cDepCtg,cCodLis;
	/**
	 * Non-null while the complements screen is open; SelecionarCOmplementos uses it as a guard
	 * against opening a second one, and request code 1 resets it.
	 */
	Intent frmSelComplementos;
	/**
	 * Pixel width of the department and category buttons, chosen by density bracket in onCreate;
	 * it stays 0 when density is below 1.
	 */
	int nWidth;

	/**
	 * When false, atLIS hides items whose cfivpalis is 'N'; together with mxGarcomMenu.lKensei it
	 * also decides whether a cancelled order clears the items or closes this screen.
	 */
	static Boolean lRodizio = false;

	@Override
	public void onBackPressed() {
		// Any row in mxitecfi means items are pending, so leaving needs confirmation; the cursor
		// is closed on both branches.
		Cursor dtAux = mxGarcomMenu.csmobile
				.executeQuery("select cfiproite from mxitecfi");
		if (dtAux.getCount() > 0) {
			dtAux.close();
			mxGarcomMenu.confirma(this, "Já existe itens adicionados.\nDeseja mesmo sair ?");
		} else {
			dtAux.close();
			super.onBackPressed();
		}
	}

	private void Pesquisar() {

		mxGarcomMenu.SetActive();

		Intent iPesquisa = new Intent(this, mxInformarPesquisa.class);

		// Request code 2 is handled in onActivityResult, which reads the static cPesquisa.
		startActivityForResult(iPesquisa, 2);

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The send button disables itself before opening mxFazerPedido, so re-enabling it here
		// lets it be tapped again after returning.
		btEnviar.setEnabled(true);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

			// Clearing cDepCtg means a later AtualizaDados reruns this search instead of a
			// category listing.
			cDepCtg = "";
			cUltimaPesquisa = cPesquisa;
			atLIS oLIS = new atLIS();
			oLIS.cPesquisa = cPesquisa;
			cPesquisa = "";
			oLIS.execute();

		} else if (requestCode == 0) {
			// Request code 0 comes from mxFazerPedido.
			if (resultCode == RESULT_OK) {

				// Voltou do frmfazerpedido , porém a ação foi cancelar o
				// pedido.

				if (lRodizio && mxGarcomMenu.lKensei) {
					// Both item tables are emptied and the list is reloaded, so every row shows a
					// count of zero again.
					mxGarcomMenu.csmobile.executeSQL("delete from mxitecfi");
					mxGarcomMenu.csmobile.executeSQL("delete from mxitetmp");

					AtualizaDados();
				} else {
					finish();
				}
			} else {
				// The list is refreshed only when the result carries "enviado" as false; with no
				// data, or with "enviado" true, the screen closes.
				if (data != null && !data.getExtras().getBoolean("enviado")) {

					AtualizaDados();

				} else {
					finish();
				}
			}
		}else if(requestCode == 1){
			// Request code 1 is the complements screen; clearing the guard lets it be opened
			// again.
			frmSelComplementos = null;
			AtualizaDados();
		} else {

			AtualizaDados();

		}

	}

	/**
	 * When cDepCtg is "3#7", the department is "3" and the category is "7"; a saved search is
	 * passed along too and takes priority in atLIS. Without a '#' only the last search is rerun,
	 * and when that is also empty nothing is reloaded.
	 */
	private void AtualizaDados() {

		if (!(cDepCtg == null) && !cDepCtg.trim().equals("")
				&& cDepCtg.contains("#")) {

			atLIS sqlLIS = new atLIS();

			sqlLIS.nCodDep = cDepCtg.split("#")[0];
			sqlLIS.nCodCtg = cDepCtg.split("#")[1];

			if (!cUltimaPesquisa.trim().equals("")) {
				sqlLIS.cPesquisa = cUltimaPesquisa;
			}

			sqlLIS.execute();

		} else {
			if (!cUltimaPesquisa.trim().equals("")) {
				atLIS sqlLIS = new atLIS();
				sqlLIS.cPesquisa = cUltimaPesquisa;
				sqlLIS.execute();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Density brackets map to a button width, for example 1.25 gives 100 and 2.0 gives 220.
		if (mxGarcomMenu.nDensity >= 1 && mxGarcomMenu.nDensity < 1.5) {
			nWidth = 100;
		}

		if (mxGarcomMenu.nDensity >= 1.5 && mxGarcomMenu.nDensity < 2) {
			nWidth = 150;
		}

		if (mxGarcomMenu.nDensity >= 2 && mxGarcomMenu.nDensity < 3) {
			nWidth = 220;
		}

		if (mxGarcomMenu.nDensity >= 3) {
			nWidth = 300;
		}

		this.setContentView(R.layout.frm_cardapio);

		ImageView imActionBar = (ImageView)findViewById(R.id.actionbar_logo);
		imActionBar.setLayoutParams(new LinearLayout.LayoutParams(mxGarcomMenu.nLenBtn*2,LinearLayout.LayoutParams.MATCH_PARENT));
		lbMesa = (TextView) findViewById(R.id.fecharconta_Mesa);
		lbMesa2 = (TextView) findViewById(R.id.pnFecharConta_lbMesa);
		btPesquisar = (ImageView) findViewById(R.id.menu_pesquisar);
		btEnviar = (TextView) findViewById(R.id.enviar_pedido);

		btEnviar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btEnviar.setTypeface(mxGarcomMenu.fontBotoes);

		lbMesa.setText(mxGarcomMenu.cNumMesa);

		lbMesa.setTypeface(mxGarcomMenu.fontBotoes);
		lbMesa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		// A cfimarcfg of "M" labels the number as "Mesa"; any other value shows "Comanda" in a
		// smaller size. Both labels open mxFecharConta.
		if (mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG, "cfimarcfg")
				.equals("M")) {
			lbMesa2.setText("Mesa");
		} else {
			lbMesa2.setText("Comanda");
			lbMesa2.setTextSize(8);
		}

		lbMesa.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(mxCardapio.this, mxFecharConta.class));
			}
		});

		lbMesa2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mxCardapio.this, mxFecharConta.class));

			}
		});

		// Atribuindo o contexto do menu de garcom.
		mxGarcomMenu.oFormAtivo = this;

		// Atribuindo os painéis aos seus controles.
		pnDEP = (LinearLayout) findViewById(R.id.main_pnDEP);
		pnCTG = (LinearLayout) findViewById(R.id.main_pnCTG);
		pnLIS = (LinearLayout) findViewById(R.id.main_pnLIS);

		TextView cardapioTitulo = (TextView) findViewById(R.id.cardapioTitulo);
		cardapioTitulo.setTypeface(mxGarcomMenu.fontMapa);
		cardapioTitulo.setTextSize(15);

		LinearLayout pnComanda = (LinearLayout) findViewById(R.id.pnActionBarComanda);
		LinearLayout pnNumMesa = (LinearLayout) findViewById(R.id.pnActionBarMesa);
		LinearLayout pnStrTipo = (LinearLayout) findViewById(R.id.pnActionBarTipo);

		pnComanda.setVisibility(View.GONE);
		pnNumMesa.setVisibility(View.GONE);
		pnStrTipo.setVisibility(View.GONE);

		mxGarcomMenu.Titulo(this,
				(LinearLayout) findViewById(R.id.pnActionBarTitulo));

		hsvCTG = (HorizontalScrollView) findViewById(R.id.main_scrollCTG);

		btPesquisar.setLayoutParams(new LinearLayout.LayoutParams(
				mxGarcomMenu.nLenBtn, mxGarcomMenu.nLenBtn));

		// Chamada ao atDEP - atCTG - atLIS
		atDEP oDEP = new atDEP();
		oDEP.execute();

		btEnviar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The button is disabled at once so a double tap cannot start mxFazerPedido twice;
				// it is enabled again here when nothing is pending, or in onResume.
				v.setEnabled(false);
				
				Cursor dtAux = mxGarcomMenu.csmobile
						.executeQuery("select count(cfiseqite) as qtd from mxitecfi");

				// At least one row must exist in mxitecfi before the order screen opens.
				if (mxGarcomMenu.csmobile.mxGetInteger(dtAux, "qtd") > 0) {

					dtAux.close();
					startActivityForResult(new Intent(mxCardapio.this,
							mxFazerPedido.class), 0);

				} else {
					
					dtAux.close();
					v.setEnabled(true);
					mxGarcomMenu
							.alert(mxCardapio.this,
									"É necessário incluir ao menos um item para que o seu pedido possa ser enviado");
				}

			}
		});

		btPesquisar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Pesquisar();

			}
		});

	}

	private void SelecionarCOmplementos(View view, Button btQTD) {
		// The screen opens only when none is pending, the tapped view carries an item code tag,
		// and the row's count is above zero.
		if(frmSelComplementos == null)
		{
			if (view.getTag() != null  && Integer.valueOf(btQTD.getText().toString()) > 0) {
			
					
				frmSelComplementos = new Intent(mxCardapio.this, mxSelecionarComplementos.class);
	
				frmSelComplementos.putExtra("cCodLis", view.getTag().toString());
				startActivityForResult(frmSelComplementos, 1);
	
			}
		}

	}

	// Método de calculo de nova quantidade de itens
	private void Calcula(String cCodLisAux, int nQtdAux, Button btQtdAux) {
		// Calcula adjusts the row's shown count by nQtdAux and then passes the change, not the new
		// total, on to ConfirmaItem.
		String cSql = "";
		mxGarcomMenu.SetActive();
		cSql = "select cfideslis,cfiprclis,cfict1lis,cfict2lis,cfitpvlis,cfivpalis from mxliscfi where cficodlis = '"
				+ cCodLisAux + "'";

		// The previous lookup is closed before it is replaced, so only one such cursor is open at
		// a time.
		if (dsAuxCalc != null) {
			dsAuxCalc.close();
		}
		dsAuxCalc = mxGarcomMenu.csmobile.executeQuery(cSql);

		if (btQtdAux != null) {
			// Minus at zero returns before anything is recorded.
			if (btQtdAux.getText().toString().equals("0") && nQtdAux == -1) {
				return;
			}

			int nQTD;

			if (btQtdAux.getText().toString().trim().equals("")) {
				nQTD = 0;
			} else {
				nQTD = Integer.valueOf(btQtdAux.getText().toString());
			}

			// With text "2" and -1 the count becomes 1; with "0" and +1 it becomes 1; with blank
			// text and -1 it becomes 0.
			if (nQtdAux < 0 && nQTD > 0) {
				// número é válido
				nQTD = nQTD + nQtdAux;
			} else if (nQtdAux > 0) {
				nQTD = nQTD + nQtdAux;
			} else {
				nQTD = 0;
			}

			// INVISIBLE rather than GONE keeps the count's space, so the buttons in every row line
			// up.
			if (nQTD == 0) {
				btQtdAux.setVisibility(View.INVISIBLE);
			} else {
				btQtdAux.setVisibility(View.VISIBLE);
			}

			btQtdAux.setText(String.valueOf(nQTD));

		}

		// Chamada ao método de confirmação.
		cCodLis = cCodLisAux;

		// The item's own department and category are used, so a refresh after a search shows that
		// item's category.
		cDepCtg = mxGarcomMenu.csmobile.mxGetString(dsAuxCalc, "cfict1lis")
				+ "#"
				+ mxGarcomMenu.csmobile.mxGetString(dsAuxCalc, "cfict2lis");

		// A plus tap passes "1", a minus tap passes "-1" and a tap on the count passes "0"; the
		// price comes from cfiprclis as a double turned into text.
		ConfirmaItem(mxMesaMenu.cCodRodizio == "0", String.valueOf(nQtdAux),
				String.valueOf(mxGarcomMenu.csmobile.mxGetDouble(dsAuxCalc,
						"cfiprclis")), null, null, "", cDepCtg, cCodLis);
	}

	// Confirmação de seleção do item.
	private String ConfirmaItem(boolean lAlacarte, String cQtd, String cPrc,
			TextView btnOkFestival, ArrayList<String> cSel, String cObsAux,
			String cDepCtg, String cCodLis) {
		// Returns an empty string once the record is passed to GravaIte, or a message when the
		// given TextView's tag is "N".
		String cRet, cErro, cObs, cTpv;
		int i;

		cErro = "";

		// Verifica se tem icone indicando se está disponivel ou não.
		if (btnOkFestival != null) {

			// A TextView with no tag returns empty without recording anything.
			if (btnOkFestival.getTag() == null) {
				return cErro;
			}

			if (btnOkFestival.getTag().toString().equals("N")) {
				return "Este item não está disponível no momento.";
			}
		}

		cRet = "";
		cObs = "";

		// Verifica se existe itens selecionados.
		if (!(cSel == null)) {
			// Each selected option is followed by "\n\r", and the free-text observation is
			// appended after them.
			for (i = 0; i <= cSel.size() - 1; i++) {
				cObs = cObs + cSel.get(i) + "\n\r";
			}
		}

		cObs = cObs + cObsAux;

		// A blank observation becomes one space, so the field before the final flag is never
		// empty.
		if (cObs.trim().equals("")) {
			cObs = " ";
		}

		// For example "3#7", "120", "1", "12.5" and a blank observation give "3#7#120#1#12.5# ",
		// with a one-letter flag appended next.
		cRet = cDepCtg + "#" + cCodLis + "#" + cQtd + "#" + cPrc + "#" + cObs;

		// With cCodRodizio at or below zero the flag is N. Otherwise it is compared with the
		// item's cfitpvlis, where blank counts as 0: with cCodRodizio 2 and cfitpvlis 3 the flag
		// is A when lAlacarte is true and S otherwise, and with cfitpvlis 1 it is N.
		if (Integer.valueOf(mxMesaMenu.cCodRodizio) <= 0) {

			cRet = cRet + "#N";

		} else {

			// Reads from the cursor that Calcula opened just before this call.
			cTpv = mxGarcomMenu.csmobile.mxGetString(dsAuxCalc, "cfitpvlis");
			if (cTpv.equals(""))
				cTpv = "0";

			if (lAlacarte
					&& Integer.valueOf(mxMesaMenu.cCodRodizio) <= Integer
							.valueOf(cTpv)) {

				cRet = cRet + "#A";

			} else if (Integer.valueOf(mxMesaMenu.cCodRodizio) <= Integer
					.valueOf(cTpv)) {

				cRet = cRet + "#S";

			} else {

				cRet = cRet + "#N";

			}
		}

		mxGarcomMenu.GravaIte(cRet);

		return cErro;

	}

	// Classe assincrona de busca de LIS
	private class atLIS extends AsyncTask<Void, Void, Void> {

		Cursor dtITE, dtLIS;
		/**
		 * Typed as Object so they accept both view tags and strings; they are joined into the SQL
		 * text without quotes.
		 */
		public Object nCodDep = null;
		public Object nCodCtg = null;
		/**
		 * A non-empty search takes priority over the department and category.
		 */
		public String cPesquisa = "";
		/**
		 * Shown in onPreExecute and dismissed on both exit paths of onPostExecute.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {

			// mostrar o progress.
			progressDialog = mxGarcomMenu.ShowProgress(mxCardapio.this, false);
		}

		@Override
		protected Void doInBackground(Void... voids) {

			String cFiltroVPA = "";

			// The prefix ends in "and ", so it sits directly before the next condition in every
			// query.
			if (!lRodizio) {
				cFiltroVPA = "cfivpalis <> 'N' and ";
			}

			if (!cPesquisa.equals("")) {

				// Aspas simples escapadas para não quebrar a consulta; espaços nas pontas não contam
				String cPesquisaSql = cPesquisa.trim().replace("'", "''");

				String cSql = "";
				// Text with a space matches cficablis exactly, or a description like
				// "first%second%" built from the first two words only; "pao de queijo" gives
				// "pao%de%".
				if (cPesquisaSql.contains(" ")) {
					cSql = "select cficodlis,cfideslis,cfiprclis,cfitpvlis,cfigpflis,cfict1lis,cfict2lis,cfivpalis "
							+ "from mxliscfi where "
							+ cFiltroVPA
							+ " (cficablis = '"
							+ cPesquisaSql
							+ "' "
							+ "or cfideslis like '"
							+ cPesquisaSql.split(" ")[0]
							+ "%"
							+ cPesquisaSql.split(" ")[1]
							+ "%') order by cfiodllis,cfideslis";

				} else {
					// A single word matches cficablis exactly, or appears anywhere in the
					// description.
					cSql = "select cficodlis,cfideslis,cfiprclis,cfitpvlis,cfigpflis,cfict1lis,cfict2lis,cfivpalis "
							+ "from mxliscfi where "
							+ cFiltroVPA
							+ " (cficablis = '"
							+ cPesquisaSql
							+ "' "
							+ "or cfideslis like '%"
							+ cPesquisaSql
							+ "%') order by cfiodllis,cfideslis";
				}

				dtLIS = mxGarcomMenu.csmobile.executeQuery(cSql);

			} else {

				// With no category, the code "99999" lists the items marked cfipfrlis = 'S' (the
				// extra entry atDEP adds), and any other code lists the whole department.
				if (nCodCtg == null) {

					if (nCodDep.equals("99999")) {

						dtLIS = mxGarcomMenu.csmobile
								.executeQuery("select cficodlis,cfideslis,cfiprclis,cfitpvlis,cfigpflis,cfict1lis,cfict2lis,cfivpalis from mxliscfi where "
										+ cFiltroVPA
										+ " cfipfrlis = 'S' order by cfiodllis,cfideslis");
					} else {
						dtLIS = mxGarcomMenu.csmobile
								.executeQuery("select cficodlis,cfideslis,cfiprclis,cfitpvlis,cfigpflis,cfict1lis,cfict2lis,cfivpalis from mxliscfi where "
										+ cFiltroVPA
										+ " cfict1lis = "
										+ nCodDep
										+ " order by cfiodllis,cfideslis");
					}

				} else {
					dtLIS = mxGarcomMenu.csmobile
							.executeQuery("select cficodlis,cfideslis,cfiprclis,cfitpvlis,cfigpflis,cfict1lis,cfict2lis,cfivpalis from mxliscfi where "
									+ cFiltroVPA
									+ " cfict1lis = "
									+ nCodDep
									+ " and cfict2lis = "
									+ nCodCtg
									+ " order by cfiodllis,cfideslis");
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			LinearLayout.LayoutParams lpLisAux, lpAux, lp, lpQTD;

			// An empty result leaves the current list on screen; for a search it also clears
			// cUltimaPesquisa, so a refresh will not rerun it.
			if (dtLIS == null || dtLIS.getCount() <= 0) {

				// Ocultando o progress.
				if (progressDialog != null)
					progressDialog.dismiss();

				if (!cPesquisa.equals("")) {
					cUltimaPesquisa = "";
					mxGarcomMenu
							.alert(mxCardapio.this,
									"Não foi encontrado nenhum item com este filtro.");

				}
				return;
			}

			pnLIS.removeAllViews();

			// Iniciando a página no Scroll na posição zero
			ScrollView svCardapio = (ScrollView) findViewById(R.id.svCardapio);
			svCardapio.scrollTo(0, 0);

			pnLIS.setBackgroundColor(getResources().getColor(
					R.color.alfredGarcom_Divider));
			dtLIS.moveToFirst();

			// A category listing keeps the category strip and records the first row's
			// "department#category"; search results hide the strip.
			if (cPesquisa.equals("")) {
				pnCTG.setVisibility(View.VISIBLE);
				cDepCtg = mxGarcomMenu.csmobile.mxGetString(dtLIS, "cfict1lis")
						+ "#"
						+ mxGarcomMenu.csmobile.mxGetString(dtLIS, "cfict2lis");
			} else {
				pnCTG.setVisibility(View.GONE);
			}

			String cAux1, cAux2;

			Drawable oIconEdit;

			oIconEdit = getResources().getDrawable(R.drawable.edit_icon);

			// These parameter objects are shared by every row; the minus, plus and edit buttons
			// share lpAux with weight 3.
			lpLisAux = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);

			lp = new LinearLayout.LayoutParams(120,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);

			lpAux = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 3);
			lpQTD = new LinearLayout.LayoutParams(mxGarcomMenu.nLenDot,
					mxGarcomMenu.nLenDot);

			lp.setMargins(0, 0, 1, 1);
			lpQTD.setMargins(0, 0, 1, 0);
			lpAux.setMargins(0, 0, 1, 0);

			ImageButton btComplementos;
			Button btMenos, btMais;
			TextView btLIS, lbPRC;
			LinearLayout pnLisAux, llSep1, llSep2, llBotao, btItemLis;

			// The loop stops at the row count, or earlier if the cursor cannot advance.
			for (int i = 0; i <= dtLIS.getCount() - 1; ++i) {

				pnLisAux = new LinearLayout(mxCardapio.this);
				llBotao = new LinearLayout(mxCardapio.this);
				btComplementos = new ImageButton(mxCardapio.this);
				btMenos = new Button(mxCardapio.this);
				btMais = new Button(mxCardapio.this);
				btItemLis = new LinearLayout(mxCardapio.this);
				btLIS = new TextView(mxCardapio.this);
				lbPRC = new TextView(mxCardapio.this);
				llSep1 = new LinearLayout(mxCardapio.this);
				llSep2 = new LinearLayout(mxCardapio.this);
				// Final because the minus, plus and complements listeners below capture it.
				final Button btQTD = new Button(mxCardapio.this);

				// FINAL DA CRIAÇÃO DOS CONTROLES

				// INICIO DA CONFIGURAÇÃO DOS CONTROLES
				pnLisAux.setLayoutParams(lpLisAux);

				pnLisAux.setGravity(Gravity.CENTER_VERTICAL);
				pnLisAux.setMinimumHeight(mxGarcomMenu.nHeiLis);

				btComplementos.setLayoutParams(lpAux);
				btComplementos.setPadding(15, 15, 15, 15);
				btComplementos.setScaleType(ScaleType.FIT_CENTER);
				btComplementos.setImageDrawable(oIconEdit);
				btComplementos.setVisibility(View.GONE);

				mxGarcomMenu.ConfigLabelSimples(mxCardapio.this, btLIS, "");
				mxGarcomMenu.ConfigLabelSimples(mxCardapio.this, lbPRC, "");
				mxGarcomMenu.ConfigLabelSimples(mxCardapio.this, btQTD, "");

				btMenos.setText("-");
				btMenos.setTextSize(24);
				btMenos.setTextColor(Color.WHITE);
				btMenos.setLayoutParams(lpAux);
				btMenos.setPadding(0, 5, 0, 5);
				btMenos.setTypeface(mxGarcomMenu.fontMapa);
				btMenos.setBackgroundResource(R.drawable.mx_button_painel_vermelho);

				btMais.setText("+");
				btMais.setTextSize(24);
				btMais.setTextColor(Color.WHITE);
				btMais.setLayoutParams(lpAux);
				btMais.setPadding(0, 5, 0, 5);
				btMais.setTypeface(mxGarcomMenu.fontMapa);
				btMais.setBackgroundResource(R.drawable.mx_button_painel_verde);

				btItemLis.setOrientation(LinearLayout.VERTICAL);
				btItemLis.setGravity(Gravity.CENTER_VERTICAL);

				btLIS.setGravity(Gravity.LEFT);
				btLIS.setPadding(0, 0, 0, 0);
				btLIS.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				btLIS.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
				btLIS.setTextColor(Color.BLACK);

				lbPRC.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				lbPRC.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				lbPRC.setTextColor(getResources().getColor(R.color.gray));

				btItemLis.addView(btLIS);
				btItemLis.addView(lbPRC, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1));

				btQTD.setGravity(Gravity.CENTER);
				btQTD.setPadding(0, 0, 0, 0);
				btQTD.setLayoutParams(lpQTD);
				btQTD.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				btQTD.setTextColor(Color.BLACK);

				llBotao.setLayoutParams(lp);

				btLIS.setText(mxGarcomMenu.csmobile.mxGetString(dtLIS, "cfideslis"));
				// Every control in the row carries the item code as its tag, which the listeners
				// read back with v.getTag().
				btLIS.setTag(mxGarcomMenu.csmobile.mxGetString(dtLIS, "cficodlis"));
				lbPRC.setTag(mxGarcomMenu.csmobile.mxGetString(dtLIS, "cficodlis"));
				btQTD.setTag(mxGarcomMenu.csmobile.mxGetString(dtLIS, "cficodlis"));
				btMenos.setTag(mxGarcomMenu.csmobile.mxGetString(dtLIS, "cficodlis"));
				btMais.setTag(mxGarcomMenu.csmobile.mxGetString(dtLIS, "cficodlis"));
				btComplementos.setTag(mxGarcomMenu.csmobile.mxGetString(dtLIS, "cficodlis"));

				llSep1.setLayoutParams(new LinearLayout.LayoutParams(1,	LinearLayout.LayoutParams.MATCH_PARENT));
				llSep1.setBackgroundColor(Color.WHITE);

				llSep2.setLayoutParams(new LinearLayout.LayoutParams(1,
						LinearLayout.LayoutParams.MATCH_PARENT));
				llSep2.setBackgroundColor(Color.WHITE);

				btLIS.setTypeface(mxGarcomMenu.fontLista);
				btQTD.setTypeface(mxGarcomMenu.fontLista);
				lbPRC.setTypeface(mxGarcomMenu.fontLista);

				llBotao.addView(btComplementos);
				llBotao.addView(btItemLis);
				llBotao.addView(btQTD);
				llBotao.addView(llSep1);
				llBotao.addView(btMenos);
				llBotao.addView(llSep2);
				llBotao.addView(btMais);
				llBotao.setPadding(10, 0, 0, 0);

				btLIS.setBackgroundColor(Color.WHITE);
				lbPRC.setBackgroundColor(Color.WHITE);
				btQTD.setBackgroundColor(Color.WHITE);
				btComplementos.setBackgroundColor(Color.WHITE);
				llBotao.setBackgroundColor(Color.WHITE);

				btItemLis.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
				lbPRC.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
				pnLisAux.addView(llBotao);

				// The price is shown when cCodRodizio is "0", when cfitpvlis is "0", or when
				// cCodRodizio is greater than cfitpvlis (blank counts as 0); otherwise the row
				// shows "R$ 0,00". For example, 2 against 3 shows zero.
				cAux1 = mxMesaMenu.cCodRodizio;
				cAux1 = cAux1.trim();
				cAux2 = mxGarcomMenu.csmobile.mxGetString(dtLIS, "cfitpvlis");
				cAux2 = cAux2.trim();
				if (cAux2.equals(""))
					cAux2 = "0";

				if (cAux1.equals("0")
						|| mxGarcomMenu.csmobile
								.mxGetString(dtLIS, "cfitpvlis")
								.trim()
								.equals("0")
						|| Integer.valueOf(cAux1) > Integer.valueOf(cAux2)) {

					// Any 'R' and '$' are removed from the locale's currency text, and "R$" is put
					// in front.
					lbPRC.setText("R$"
							+ NumberFormat.getCurrencyInstance()
									.format(mxGarcomMenu.csmobile.mxGetDouble(
											dtLIS, "cfiprclis"))
									.replace("R", "").replace("$", ""));

				} else {
					lbPRC.setText("R$ 0,00");
				}

				// Sums the quantities already stored in mxitecfi for this item; with no rows the
				// count is "0" and hidden.
				dtITE = mxGarcomMenu.csmobile
						.executeQuery("select sum(cfiqtdite) as cfiqtdite from mxitecfi where cfiproite = '"
								+ mxGarcomMenu.csmobile.mxGetString(dtLIS,"cficodlis")+ "' group by cfiproite");
				
				
				if (dtITE.getCount() <= 0) {
					btQTD.setText("0");
					btQTD.setVisibility(View.INVISIBLE);

				} else {
					btQTD.setText(String.valueOf(mxGarcomMenu.csmobile
							.mxGetInteger(dtITE, "cfiqtdite")));
					btQTD.setVisibility(View.VISIBLE);
				}
				dtITE.close();

				btQTD.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// No button is passed, so the count is left unchanged, but a record with
						// quantity "0" is still passed on.
						Calcula(v.getTag().toString(), 0, null);
					}
				});

				btMenos.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Calcula(v.getTag().toString(), -1, btQTD);
					}
				});

				btMais.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Calcula(v.getTag().toString(), 1, btQTD);
					}
				});

				// Tapping the price, the edit icon or the description opens the complements screen
				// for this item.
				lbPRC.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						SelecionarCOmplementos(v, btQTD);
					}
				});

				btComplementos.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						
						SelecionarCOmplementos(v, btQTD);
					}
				});

				btLIS.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						SelecionarCOmplementos(v, btQTD);
					}
				});

				pnLIS.addView(pnLisAux);

				// The loop ends as soon as the cursor cannot move to another row.
				if (!dtLIS.moveToNext()) {
					break;
				}

			}

			// ESCONDENDO O PROGRESS.
			if (progressDialog != null)
				progressDialog.dismiss();

		}

	}

	// Classe assincrona de busca de departamento
	// Classe assincrona de listar de descrição do departamento
	private class atDEP extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... voids) {

			// When any item is marked cfipfrlis = 'S', a union adds the pseudo department 99999;
			// its leading space puts it first when ordered by cfidesdep.
			Cursor oPrefe = mxGarcomMenu.csmobile
					.executeQuery("select cficodlis from mxliscfi where cfipfrlis = 'S'");

			if (oPrefe.getCount() > 0) {
				// Only departments with a code above zero that are used as cfict1lis by some item
				// are listed.
				dtDEP = mxGarcomMenu.csmobile
						.executeQuery("select 1 as _id,cficoddep,cfidesdep from mxdepcfi where cficoddep in (select distinct cfict1lis from mxliscfi) and cficoddep > 0 union select 1 as _id, 99999, ' Produtos preferenciais' order by cfidesdep");
			} else {
				dtDEP = mxGarcomMenu.csmobile
						.executeQuery("select 1 as _id,cficoddep,cfidesdep from mxdepcfi where cficoddep in (select distinct cfict1lis from mxliscfi) and cficoddep > 0 order by cfidesdep");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			pnDEP.removeAllViews();

			// With no departments the strips stay empty and no list is loaded.
			if (dtDEP.getCount() <= 0) {
				return;
			}

			dtDEP.moveToFirst();
			Button btItem;
			LinearLayout.LayoutParams lp;

			for (int i = 0; i <= dtDEP.getCount() - 1; ++i) {

				btItem = new Button(getApplicationContext());

				lp = new LinearLayout.LayoutParams(nWidth,
						LinearLayout.LayoutParams.MATCH_PARENT);
				lp.setMargins(0, 0, 1, 1);

				btItem.setPadding(10, 10, 10, 10);
				btItem.setText(mxGarcomMenu.csmobile.mxGetString(dtDEP,
						"cfidesdep"));
				btItem.setLayoutParams(lp);
				btItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				btItem.setTag(mxGarcomMenu.csmobile.mxGetString(dtDEP,
						"cficoddep"));
				btItem.setTextColor(Color.WHITE);
				btItem.setBackgroundResource(R.drawable.mx_button_azul);
				btItem.setTypeface(mxGarcomMenu.fontBotoes);

				// A department tap forgets the last search and loads that department's categories.
				btItem.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						mxGarcomMenu.SetActive();
						cUltimaPesquisa = "";

						atCTG sqlCTG = new atCTG();
						sqlCTG.nCodDep = v.getTag();
						sqlCTG.execute();

					}
				});

				pnDEP.addView(btItem);
				dtDEP.moveToNext();

			}

			// Going back to the first row lets the screen open on the first department's
			// categories.
			dtDEP.moveToFirst();

			if (!mxGarcomMenu.csmobile.mxGetString(dtDEP, "cficoddep").equals(
					99999)) {

				atCTG sqlCTG = new atCTG();
				sqlCTG.nCodDep = mxGarcomMenu.csmobile.mxGetString(dtDEP,
						"cficoddep");
				sqlCTG.execute();

			} else {

				pnCTG.setVisibility(View.GONE);
			}
		}

	}

	// Classe assincrona de busca de categoria
	// Classe assincrona de listar de descrição da categoria
	private class atCTG extends AsyncTask<Void, Void, Void> {

		public Object nCodDep;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... voids) {

			// Lists the categories above zero that some item of this department uses, ordered by
			// code.
			dtCTG = mxGarcomMenu.csmobile
					.executeQuery("select 1 as _id,cficodctg,cfidesctg from mxctgcfi where cficodctg "
							+ "in (select distinct cfict2lis from mxliscfi where cfict2lis > 0 and cfict1lis = "
							+ nCodDep + ") order by cficodctg");
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			LinearLayout.LayoutParams lp;
			pnCTG.removeAllViews();

			// With no categories the strip is hidden and the items are listed by department only,
			// because nCodCtg stays null.
			if (dtCTG == null || dtCTG.getCount() <= 0) {

				hsvCTG.setVisibility(View.GONE);

				atLIS sqlLIS = new atLIS();
				sqlLIS.nCodDep = nCodDep;
				sqlLIS.execute();

				return;
			}

			hsvCTG.setVisibility(View.VISIBLE);
			dtCTG.moveToFirst();
			Button btItem;

			for (int i = 0; i <= dtCTG.getCount() - 1; ++i) {

				// Criando o botão da categoria
				btItem = new Button(getApplicationContext());

				lp = new LinearLayout.LayoutParams(nWidth,
						LinearLayout.LayoutParams.MATCH_PARENT);
				lp.setMargins(0, 0, 1, 0);

				btItem.setText(mxGarcomMenu.csmobile.mxGetString(dtCTG,
						"cfidesctg"));
				btItem.setLayoutParams(lp);
				btItem.setPadding(10, 10, 10, 10);
				btItem.setTextColor(Color.WHITE);
				btItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				// The tag is "department#category", for example "3#7", and the click handler
				// splits it back into the two codes.
				btItem.setTag(nCodDep
						+ "#"
						+ mxGarcomMenu.csmobile.mxGetString(dtCTG, "cficodctg"));
				btItem.setBackgroundResource(R.drawable.mx_button_preto);
				btItem.setTypeface(mxGarcomMenu.fontBotoes);

				btItem.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						mxGarcomMenu.SetActive();
						cUltimaPesquisa = "";

						atLIS sqlLIS = new atLIS();
						if (v.getTag().toString().split("#").length >= 1) {
							sqlLIS.nCodDep = v.getTag().toString().split("#")[0];
						}
						if (v.getTag().toString().split("#").length >= 2) {
							sqlLIS.nCodCtg = v.getTag().toString().split("#")[1];
						}

						sqlLIS.execute();
					}
				});

				pnCTG.addView(btItem);

				dtCTG.moveToNext();
			}

			dtCTG.moveToFirst();

			// The first category's items are loaded, so choosing a department shows a list at
			// once.
			atLIS sqlLIS = new atLIS();
			sqlLIS.nCodDep = nCodDep;

			if (dtCTG == null || dtCTG.getCount() <= 0) {
			} else {
				sqlLIS.nCodCtg = mxGarcomMenu.csmobile
						.mxGetString(dtCTG, "cficodctg");
			}

			sqlLIS.execute();

		}

	}

}
