/*
 * Sets up the table-opening screen: hides the header's comanda, table and type panels, sizes the
 * action bar, shows the table number from mxGarcomAbrirMesa.edMesa and wires plus and minus
 * controls for adult and child counts. GetFestivais turns the config and price result sets held
 * statically by mxGarcomAbrirMesa into three festival labels and an à la carte flag.
 * ConfigControls then hides each festival whose adult price is zero and closes the screen when
 * none is left. Both setup methods look up views of frm_abremesa, so they must run after
 * setContentView.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.sql.ResultSet;

public class mxAbreMesa extends Activity {
	EditText   edAdultoQtd, edCriancaQtd;
	RadioButton rbFestival1, rbFestival2, rbFestival3, rbAlacarte;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The keyboard starts hidden because counts are normally changed with the plus and minus
		// controls.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.frm_abremesa);
		
		LinearLayout pnComanda = (LinearLayout)findViewById(R.id.pnActionBarComanda); 
		LinearLayout pnNumMesa = (LinearLayout)findViewById(R.id.pnActionBarMesa);
		LinearLayout pnStrTipo = (LinearLayout)findViewById(R.id.pnActionBarTipo);
		
		pnComanda.setVisibility(View.INVISIBLE);
		pnNumMesa.setVisibility(View.INVISIBLE);
		pnStrTipo.setVisibility(View.INVISIBLE);
		
		ConfigActionBar();
		ConfigControls();
	}
	
	private void ConfigActionBar() {
		LinearLayout pnActionBar = (LinearLayout)findViewById(R.id.fecharconta_ActionBar);
		ImageView    imActionBar = (ImageView)findViewById(R.id.actionbar_logo);
		
		// The bar is 20 pixels taller than mxGarcomMenu.nLenBtn and the logo is twice nLenBtn
		// wide: with nLenBtn 60 the bar is 80 high and the logo 120 wide.
		pnActionBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mxGarcomMenu.nLenBtn+20));
		imActionBar.setLayoutParams(new LinearLayout.LayoutParams(mxGarcomMenu.nLenBtn*2                , LinearLayout.LayoutParams.MATCH_PARENT));
		
		TextView  lbNumMesa  = (TextView )findViewById(R.id.fecharconta_Mesa);		
		ImageView btPesquisar= (ImageView)findViewById(R.id.menu_pesquisar);
		
		Button edMesa    = (Button)findViewById(R.id.abremesa_edMesa);
		Button edComanda = (Button)findViewById(R.id.abremesa_edComanda);
		Button edTipo    = (Button)findViewById(R.id.abremesa_edTipo);
		
		edMesa.setVisibility(View.GONE);		
		edTipo.setVisibility(View.GONE);
		edComanda.setVisibility(View.GONE);
		btPesquisar.setVisibility(View.GONE);
		
		lbNumMesa.setText (mxGarcomAbrirMesa.edMesa.getText().toString());		
	}
	
		
	private void ConfigControls() {
		TextView btAdultoSub = (TextView)findViewById(R.id.btAbreMesaAdultoSub);
		TextView btAdultoAdd = (TextView)findViewById(R.id.btAbreMesaAdultoAdd);
		TextView btCriancaSub= (TextView)findViewById(R.id.btAbreMesaCriancaSub);
		TextView btCriancaAdd= (TextView)findViewById(R.id.btAbreMesaCriancaAdd);
		edAdultoQtd          = (EditText)findViewById(R.id.edAbreMesaAdultoQtd);
		edCriancaQtd         = (EditText)findViewById(R.id.edAbreMesaCriancaQtd);
		rbFestival1          = (RadioButton)findViewById(R.id.rbAbreMesaFestival1);
		rbFestival2          = (RadioButton)findViewById(R.id.rbAbreMesaFestival2);
		rbFestival3          = (RadioButton)findViewById(R.id.rbAbreMesaFestival3);
		rbAlacarte           = (RadioButton)findViewById(R.id.rbAbreMesaAlacarte);
		
		btAdultoSub.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Soma(edAdultoQtd , -1);								
			}
		});
		btAdultoAdd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Soma(edAdultoQtd , 1);								
			}
		});
		btCriancaSub.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Soma(edCriancaQtd, -1);								
			}
		});
		btCriancaAdd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Soma(edCriancaQtd, 1);								
			}
		});
		
		// The result has the form label1#label2#label3#flag, and only the first three parts are
		// used here, so labels must hold no '#' or the indexes shift.
		String cFestivais = GetFestivais(mxAbreMesa.this, mxGarcomAbrirMesa.dsCfgAux, mxGarcomAbrirMesa.dsHorAux, mxGarcomAbrirMesa.dsThfAux);
		String cMsg1      = cFestivais.split("#")[0];
		String cMsg2      = cFestivais.split("#")[1];
		String cMsg3      = cFestivais.split("#")[2];
		
		// A festival with a zero adult price is not offered
		if (cMsg1.replace(",", ".").contains("Adultos (R$0.00)")) {
			rbFestival1.setVisibility(View.GONE);
			rbFestival1.setChecked(false);
		}
		if (cMsg2.replace(",", ".").contains("Adultos (R$0.00)")) {
			rbFestival2.setVisibility(View.GONE);
			rbFestival2.setChecked(false);
		}
		if (cMsg3.replace(",", ".").contains("Adultos (R$0.00)")) {
			rbFestival3.setVisibility(View.GONE);
			rbFestival3.setChecked(false);
		}
		// Only the three festival options are checked; the à la carte option does not keep the
		// screen open.
		if (rbFestival1.getVisibility() != View.VISIBLE && 
		    rbFestival2.getVisibility() != View.VISIBLE && 
		    rbFestival3.getVisibility() != View.VISIBLE) { 
			finish();
		}
	}
	/**
	 * Adds nQtd to the number in the field, ignoring a decrement on "0" so counts never go below
	 * zero: "2" with -1 gives "1", while "0" with -1 stays "0". Text that is not a whole number,
	 * such as an empty field, makes Integer.valueOf throw NumberFormatException.
	 */
	private void Soma(EditText edSoma, int nQtd) {
		if (nQtd <= 0 && edSoma.getText().toString().trim().equals("0")) return;
		edSoma.setText(String.valueOf(Integer.valueOf(edSoma.getText().toString()) + nQtd));
	}
	/**
	 * Returns the three labels and a flag joined by '#'. The labels stay empty and the flag stays
	 * "true" unless dsCfg and dsThf are both non-null and non-empty, and prices stay "0,00" when
	 * no time window applies.
	 */
	public static String GetFestivais(Context c, ResultSet dsCfg, ResultSet dsHor, ResultSet dsThf) {
		String cMsg1, cMsg2, cMsg3;
		
		   cMsg1 = "";
		   cMsg2 = "";
		   cMsg3 = "";
		   
		String cPreco1 = "0,00";
		String cPreco2 = "0,00";
		String cPreco3 = "0,00";
		String cPreco4 = "0,00";
		String cPreco5 = "0,00";
		String cPreco6 = "0,00";
		String cFEC1   = "";
		String lAlacarteAux = "true";
		
		if (dsCfg!=null && !mxGarcomMenu.service.jdbcIsEmpty(dsCfg) &&
			dsThf!=null && !mxGarcomMenu.service.jdbcIsEmpty(dsThf)) {
		
			   // cfivalcfg is read three times with jdbcSkip between reads: first as the child age
			   // range, then as the cHRA window, then as the cHRJ window, each a pair split on
			   // '-'. A value without '-' makes index 1 throw ArrayIndexOutOfBoundsException.
			   cFEC1    = mxGarcomMenu.service.jdbcGetString(dsCfg, "cfivalcfg");
			
			mxGarcomMenu.service.jdbcSkip(dsCfg);
			String cHRA1     = mxGarcomMenu.service.jdbcGetString(dsCfg, "cfivalcfg").split("-")[0];
			String cHRA2     = mxGarcomMenu.service.jdbcGetString(dsCfg, "cfivalcfg").split("-")[1];
			
			mxGarcomMenu.service.jdbcSkip(dsCfg);
			String cHRJ1     = mxGarcomMenu.service.jdbcGetString(dsCfg, "cfivalcfg").split("-")[0];
			String cHRJ2     = mxGarcomMenu.service.jdbcGetString(dsCfg, "cfivalcfg").split("-")[1];
		
			String cDATE     = mxGarcomMenu.Time();
			
			// Codes "0" and "1" allow the first window, with inclusive bounds: with 11:00-15:00
			// and mxGarcomMenu.Time() at 12:30, the aa and ac columns become the prices. Code "0"
			// reaches the dinner check only when the time is outside that window.
			if ((mxGarcomMenu.service.jdbcGetString(dsThf, "cfipfuthf").equals("0") || mxGarcomMenu.service.jdbcGetString(dsThf, "cfipfuthf").equals("1")) &&
			     mxGarcomMenu.RetHoraEmSegundos(cDATE)>=mxGarcomMenu.RetHoraEmSegundos(cHRA1) &&
			     mxGarcomMenu.RetHoraEmSegundos(cDATE)<=mxGarcomMenu.RetHoraEmSegundos(cHRA2)) {
				
				// Any applied price set clears the flag. Outside both windows the flag stays
				// "true" and every price stays "0,00", so with the default templates
				// ConfigControls hides all festivals and closes the screen.
				lAlacarteAux = "false";
								
				cPreco1     = mxGarcomMenu.service.jdbcGetString(dsThf, "cfiaa1thf");
				cPreco2     = mxGarcomMenu.service.jdbcGetString(dsThf, "cfiac1thf");
				
				cPreco3     = mxGarcomMenu.service.jdbcGetString(dsThf, "cfiaa2thf");
				cPreco4     = mxGarcomMenu.service.jdbcGetString(dsThf, "cfiac2thf");
				
				cPreco5     = mxGarcomMenu.service.jdbcGetString(dsThf, "cfiaa3thf");
				cPreco6     = mxGarcomMenu.service.jdbcGetString(dsThf, "cfiac3thf");
			}
			
			else if (mxGarcomMenu.service.jdbcGetString(dsThf, "cfipfuthf").equals("0") || mxGarcomMenu.service.jdbcGetString(dsThf, "cfipfuthf").equals("2")) {						
				// With 18:00-02:00, both 23:00 and 01:30 count as dinner while 10:00 does not. A
				// window whose start equals its end matches nothing.
				boolean lJantar = false;
				
				// The dinner period may cross midnight
				if (mxGarcomMenu.RetHoraEmSegundos(cHRJ1)<mxGarcomMenu.RetHoraEmSegundos(cHRJ2) && mxGarcomMenu.RetHoraEmSegundos(cDATE)>=mxGarcomMenu.RetHoraEmSegundos(cHRJ1) && mxGarcomMenu.RetHoraEmSegundos(cDATE)<=mxGarcomMenu.RetHoraEmSegundos(cHRJ2))
					lJantar = true;
				else if (mxGarcomMenu.RetHoraEmSegundos(cHRJ2)<mxGarcomMenu.RetHoraEmSegundos(cHRJ1)) {
					if (mxGarcomMenu.RetHoraEmSegundos(cDATE)>=mxGarcomMenu.RetHoraEmSegundos(cHRJ1)) 
						lJantar = true;
					else if (mxGarcomMenu.RetHoraEmSegundos(cDATE)<=mxGarcomMenu.RetHoraEmSegundos(cHRJ2))
						lJantar = true;
				}
				
				if (lJantar) {
					lAlacarteAux = "false";
					
					cPreco1 = mxGarcomMenu.service.jdbcGetString(dsThf, "cfija1thf");
					cPreco2 = mxGarcomMenu.service.jdbcGetString(dsThf, "cfijc1thf");
					
					cPreco3 = mxGarcomMenu.service.jdbcGetString(dsThf, "cfija2thf");
					cPreco4 = mxGarcomMenu.service.jdbcGetString(dsThf, "cfijc2thf");
					
					cPreco5 = mxGarcomMenu.service.jdbcGetString(dsThf, "cfija3thf");
					cPreco6 = mxGarcomMenu.service.jdbcGetString(dsThf, "cfijc3thf");
				}
			}
		
			// The shown text is passed to CarregaIdiomaLabel as its default template, and the
			// <PRCn> and <CRIn> placeholders are filled below. With cFEC1 "3-10" and cPreco1
			// "59,90", label 1 shows "Adultos (R$59,90)" and ages 3 and 10.
			cMsg1 = mxGarcomMenu.CarregaIdiomaLabel(c, null, "lbMsgAbreMesa1", "Festival 1: Adultos (R$<PRC1>), crian\ufffdas entre <CRI1> e <CRI2> anos (R$<PRC2>)");
			
			cMsg2 = mxGarcomMenu.CarregaIdiomaLabel(c, null, "lbMsgAbreMesa2", "Festival 2: Adultos (R$<PRC3>), crian\ufffdas entre <CRI3> e <CRI4> anos (R$<PRC4>)");
			cMsg3 = mxGarcomMenu.CarregaIdiomaLabel(c, null, "lbMsgAbreMesa3", "Festival 3: Adultos (R$<PRC5>), crian\ufffdas entre <CRI5> e <CRI6> anos (R$<PRC6>)");	
			
			cMsg1 = cMsg1.replace("<PRC1>", cPreco1).replace("<PRC2>", cPreco2);
			// All three festivals share the same age range from cFEC1, which must contain '-'.
			cMsg1 = cMsg1.replace("<CRI1>", cFEC1.split("-")[0]);
			cMsg1 = cMsg1.replace("<CRI2>", cFEC1.split("-")[1]);
			
			cMsg2 = cMsg2.replace("<PRC3>", cPreco3).replace("<PRC4>", cPreco4);
			cMsg2 = cMsg2.replace("<CRI3>", cFEC1.split("-")[0]);
			cMsg2 = cMsg2.replace("<CRI4>", cFEC1.split("-")[1]);
			
			cMsg3 = cMsg3.replace("<PRC5>", cPreco5).replace("<PRC6>", cPreco6);
			cMsg3 = cMsg3.replace("<CRI5>", cFEC1.split("-")[0]);
			cMsg3 = cMsg3.replace("<CRI6>", cFEC1.split("-")[1]);
		}
		return cMsg1+"#"+cMsg2+"#"+cMsg3+"#"+lAlacarteAux;
	}
}
