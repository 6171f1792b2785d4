/*
 * Lets a waiter pick a comanda or a table from a grid of buttons, choose the consumption type (à
 * la carte or one of three festivals with adult and child counts), then write that choice to the
 * server account and move on to the screen held in mxGarcomMenu.classOpen. onCreate either lists
 * comandas through listaAsyncTask, which also loads today's festival prices, the festival
 * configuration and the server hour into the static dsThfAux, dsCfgAux and dsHorAux, or, in the
 * NFC flow, goes straight to table selection, type selection or the menu. Focusing a grid button
 * copies its tag fields into edMesa, edComanda, edTipo, cStaAux and the static fields of
 * mxMesaMenu. btConfirmar validates those values and runs atDadosMesa, which reads the account and
 * then runs atAbreMesa to update it and open the next screen. Most state passes through static
 * fields of mxGarcomMenu, mxMesaMenu and mxCardapio, so each step depends on the previous one
 * having set them.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.sql.ResultSet;
import java.util.ArrayList;

public class mxGarcomAbrirMesa extends Activity {

    /**
     * Static, so it is shared by every instance of the activity; MontaPainel clears it and refills
     * it with the buttons of the grid it is building.
     */
    static ArrayList<Button> buttonList = new ArrayList<>();
    TextView btConfirmar;
    /**
     * Static so the inner tasks and listeners can read them; a text of "0" means nothing is
     * selected yet, and edTipo showing "SELECIONE" means the consumption type still has to be
     * chosen.
     */
    public static Button edMesa, edComanda, edTipo;
    /**
     * Filled by listaAsyncTask.doInBackground and read through GetFestivais by UsaFestival and
     * ConfigControls; until that task has run they are null, and GetFestivais then returns empty
     * festival messages.
     */
    public static ResultSet dsThfAux, dsCfgAux, dsHorAux;
    /**
     * Shared with atDadosMesa, which opens and dismisses it; atCarregaMesas and listaAsyncTask
     * each keep their own dialog instead.
     */
    ProgressDialog progressDialog;
    /**
     * Status field (tag index 1) of the last focused grid button: -1 free, 0 à la carte, 1 to 3 a
     * festival number, -2 or -3 sends the waiter to mxAvisoMesaEmFechamento. It stays empty until
     * some button gets focus, and btConfirmar does nothing while it is empty.
     */
    String cStaAux = "";
    TextView lbTitulo;
    /**
     * Stores a consumption choice in mxMesaMenu. Code "0" zeroes both counts; any other code
     * parses the counts with a leading "0", so " 4 " becomes "04" and then 4, and an empty field
     * becomes 0 instead of throwing.
     */
    private void SelecionaConsumo(String cFestival,String cQtdA,String cQtdC){
        if (cFestival.equals("0")) {
            edTipo.setText("A la carte");

            mxMesaMenu.lMesaAberta = true;
            mxMesaMenu.cCodRodizio = cFestival;
            mxMesaMenu.nQtdRodizio = 0;
            mxMesaMenu.nQtdCrianca = 0;
            mxCardapio.lRodizio = false;

        } else {

            edTipo.setText("Festival " + cFestival);

            mxMesaMenu.lMesaAberta = true;
            mxMesaMenu.cCodRodizio = cFestival;
            mxMesaMenu.nQtdRodizio = Integer.valueOf("0" + cQtdA.trim());
            mxMesaMenu.nQtdCrianca = Integer.valueOf("0" + cQtdC.trim());

            if (!mxMesaMenu.cCodRodizio.equals("0")) {
                mxCardapio.lRodizio = true;
            } else {
                mxCardapio.lRodizio = false;
            }
        }
        // Outside NFC mode it empties the local tables mxitecfi and mxitetmp and takes the account
        // number from edComanda. In NFC mode the item count of mxitecfi decides the flow in
        // btConfirmar and onCreate, so those rows are kept.
        if (!mxGarcomMenu.lUsaNfc) {
            mxGarcomMenu.csmobile.executeSQL("delete from mxitecfi");
            mxGarcomMenu.csmobile.executeSQL("delete from mxitetmp");

            mxGarcomMenu.cNumMesa = edComanda.getText().toString();
            mxMesaMenu.cNumMesaMain = edComanda.getText().toString();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one ConfAbreMesa uses to start mxAbreMesa; that screen returns the
        // festival code and the adult and child counts as string extras.
        if (resultCode == RESULT_OK && requestCode == 2) {
            String cFestival = data.getStringExtra("cFestival");
            String cQtdAdulto = data.getStringExtra("nQtdAdulto");
            String cQtdCrianca = data.getStringExtra("nQtdCrianca");
            SelecionaConsumo(cFestival,cQtdAdulto,cQtdCrianca);
        }
    }
    /**
     * Replaces the grid with the type form frm_abremesa, unless the selected comanda already has
     * items on open orders.
     */
    private void MontaTelaTipo() {
        String cAux1;
        // VERIFICA SE A CONTA POSSUI PEDIDOS
        if (edComanda.getTag() != null) {
            // For a comanda with items on open orders (status starting "Or", order type not '4')
            // it returns without showing the form, so the consumption type of an account that
            // already has items cannot be changed here.
            if (!edComanda.getTag().toString().equals("-1")) {
                // The comanda number is appended straight into the SQL, so edComanda must hold a
                // plain number.
                cAux1 = "select cfipedite from mxitecfi where cfipedite in (select cficodped from mxpedcfi where cfitpvped <> '4' and substr(cfistaped,1,2)='Or' and cfirpaped = " + edComanda.getText().toString() + ")";
                ResultSet rs = mxGarcomMenu.service.jdbcExecQuery(cAux1);
                if (!mxGarcomMenu.service.jdbcIsEmpty(rs)) {
                    return;
                }
            }
        }
        final LinearLayout frmAbrirMesa = (LinearLayout) findViewById(R.id.frmAbrirMesa);
        frmAbrirMesa.setBackgroundColor(Color.WHITE);

        // The title tells the waiter whether the flow ends in closing the account (classOpen
        // contains mxfecharconta) or in ordering.
        if (mxGarcomMenu.classOpen.toString().toLowerCase().contains("mxfecharconta")) {
            lbTitulo.setText("SELECIONAR CONSUMO / Fechamento de conta");
        } else {
            lbTitulo.setText("SELECIONAR CONSUMO / Atendimento");
        }

        LinearLayout pnMain = (LinearLayout) findViewById(R.id.listAbrirMesa);
        pnMain.removeAllViews();
        pnMain.setBackgroundColor(Color.WHITE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childLayout = inflater.inflate(R.layout.frm_abremesa, (ViewGroup) findViewById(R.id.frmAbreMesa));
        // The height comes from the parent's measured height minus 20 pixels, which is only
        // meaningful after layout; the click handlers that call this run after the screen is
        // shown.
        childLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,((View) pnMain.getParent()).getHeight() - 20));

        pnMain.addView(childLayout);
        ConfigControls(childLayout);
    }

    /**
     * Returns RESULT_CANCELED with the extra "enviado" set to false, so the caller can tell that
     * nothing was sent.
     */
    @Override public void onBackPressed() {
        Intent retorno = new Intent();
        retorno.putExtra("enviado", false);
        setResult(RESULT_CANCELED, retorno);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permitAll lifts the thread policy, so the server queries this activity makes on the UI
        // thread, such as the one in MontaTelaTipo, are not rejected by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.frm_garcom_abrir_mesa);

        final ImageView imActionBar = (ImageView) findViewById(R.id.actionbar_logo);
        // The logo is sized from the shared button width: twice nLenBtn wide, full bar height.
        imActionBar.setLayoutParams(new LinearLayout.LayoutParams(mxGarcomMenu.nLenBtn*2, LinearLayout.LayoutParams.MATCH_PARENT));

        final LinearLayout lbNumMesa = (LinearLayout)findViewById(R.id.pnFecharconta_Mesa);
        final TextView lbMesa = (TextView) findViewById(R.id.fecharconta_Mesa);
        final ImageView btPesquisar = (ImageView) findViewById(R.id.menu_pesquisar);

        btConfirmar = (TextView) findViewById(R.id.abremesa_confirmar);
        LinearLayout pnNumMesa = (LinearLayout) findViewById(R.id.pnActionBarMesa);
        LinearLayout pnConsumo = (LinearLayout) findViewById(R.id.pnActionBarTipo);
        edMesa = (Button) findViewById(R.id.abremesa_edMesa);
        edComanda = (Button) findViewById(R.id.abremesa_edComanda);
        edTipo = (Button) findViewById(R.id.abremesa_edTipo);

        TextView lbMesa2 = (TextView) findViewById(R.id.abremesa_lbMesa);
        TextView lbComanda = (TextView) findViewById(R.id.abremesa_lbComanda);
        TextView lbTipo = (TextView) findViewById(R.id.abremesa_lbTipo);
        lbTitulo = (TextView) findViewById(R.id.lbAbreMesaTitulo);

        // The same title rule recurs in every handler below: "Fechamento de conta" when classOpen
        // contains mxfecharconta in any case, "Atendimento" otherwise.
        if (mxGarcomMenu.classOpen.toString().toLowerCase().contains("mxfecharconta")) {
            lbTitulo.setText("RELAÇÃO DE COMANDAS / Fechamento de conta");
        } else {
            lbTitulo.setText("RELAÇÃO DE COMANDAS / Atendimento");
        }

        lbTitulo.setTypeface(mxGarcomMenu.fontMapa);
        edComanda.setTypeface(mxGarcomMenu.fontTitulo, Typeface.BOLD);
        edMesa.setTypeface(mxGarcomMenu.fontTitulo, Typeface.BOLD);
        edTipo.setTypeface(mxGarcomMenu.fontTitulo, Typeface.BOLD);
        btConfirmar.setTypeface(mxGarcomMenu.fontBotoes);
        lbTitulo.setTextSize(15);
        btConfirmar.setTextSize(16);
        // Configuration cfimarcfg "M" means the tab numbers are table numbers: the table bar is
        // hidden and the comanda field is labelled "Mesa".
        if (mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG, "cfimarcfg").equals("M")) {
            pnNumMesa.setVisibility(View.GONE);
            lbComanda.setText("Mesa");
            if (mxGarcomMenu.classOpen.toString().toLowerCase().contains("mxfecharconta")) {
                lbTitulo.setText("RELAÇÃO DE MESAS / Fechamento de conta");
            } else {
                lbTitulo.setText("RELAÇÃO DE MESAS / Atendimento");
            }
        }

        // Compares the class itself, not its name; when the target is mxFecharConta, table and
        // type are irrelevant and their bars are hidden.
        if (mxGarcomMenu.classOpen == mxFecharConta.class) {

            pnNumMesa.setVisibility(View.GONE);
            pnConsumo.setVisibility(View.GONE);
        }

        // In the NFC flow for ordering, the comanda comes from elsewhere, so its bar is hidden.
        if ((mxGarcomMenu.lUsaNfc) && (!mxGarcomMenu.classOpen.toString().contains("mxFecharConta"))) {
            LinearLayout pnComanda = (LinearLayout) findViewById(R.id.pnActionBarComanda);
            pnComanda.setVisibility(View.GONE);
        }

        // Rewinds the dsCFG cursor to its first row before the handlers below read configuration
        // values from it.
        mxGarcomMenu.dsCFG.moveToFirst();
// ---------------------------------------------------------------------------------------------------------------------------
        lbNumMesa.setVisibility(View.GONE);
        btPesquisar.setVisibility(View.GONE);
        // Tapping the comanda label, like tapping edComanda, reloads the comanda grid together
        // with the festival data.
        lbComanda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mxGarcomMenu.classOpen.toString().toLowerCase().contains("mxfecharconta")) {
                    lbTitulo.setText("RELAÇÃO DE COMANDAS / Fechamento de conta");
                } else {
                    lbTitulo.setText("RELAÇÃO DE COMANDAS / Atendimento");
                }
                new listaAsyncTask().execute();
            }
        });
// ---------------------------------------------------------------------------------------------------------------------------
        lbMesa2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mxGarcomMenu.classOpen.toString().toLowerCase().contains("mxfecharconta")) {
                    lbTitulo.setText("RELAÇÃO DE MESAS / Fechamento de conta");
                } else {
                    lbTitulo.setText("RELAÇÃO DE MESAS / Atendimento");
                }
                new atCarregaMesas().execute();
            }
        });
        // Tapping the type label or edTipo opens the type form, subject to the item check in
        // MontaTelaTipo.
        lbTipo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MontaTelaTipo();
            }
        });
        edMesa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mxGarcomMenu.classOpen.toString().toLowerCase().contains("mxfecharconta")) {
                    lbTitulo.setText("RELAÇÃO DE MESAS / Fechamento de conta");
                } else {
                    lbTitulo.setText("RELAÇÃO DE MESAS / Atendimento");
                }
                new atCarregaMesas().execute();
            }
        });
        edComanda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mxGarcomMenu.classOpen.toString().toLowerCase().contains("mxfecharconta")) {
                    lbTitulo.setText("RELAÇÃO DE COMANDAS / Fechamento de conta");
                } else {
                    lbTitulo.setText("RELAÇÃO DE COMANDAS / Atendimento");
                }
                new listaAsyncTask().execute();
            }
        });
        edTipo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MontaTelaTipo();
            }
        });
// ---------------------------------------------------------------------------------------------------------------------------
        btConfirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String cAux1;
                // With cfismccfg "S" and cfimarcfg "C", a table is required besides the comanda,
                // so while edMesa shows "0" the table grid is shown instead of confirming.
                String cSMC = mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG,"cfismccfg");
                //VERIFICA SE JA POSSUI ITEM NA TABELA TEMPORARIA
                if (!mxGarcomMenu.lUsaNfc) {
                    if ((cSMC.equals("S")) && (mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG,"cfimarcfg").equals("C"))) {
                        if (edMesa.getText().toString().trim().equals("0")) {
                            if (mxGarcomMenu.classOpen.toString().toLowerCase().contains("mxfecharconta")) {
                                lbTitulo.setText("RELAÇÃO DE MESAS / Fechamento de conta");
                            } else {
                                lbTitulo.setText("RELAÇÃO DE MESAS / Atendimento");
                            }
                            new atCarregaMesas().execute();
                            return;
                        }
                    }
                    // Unless cfitfscfg is "S", festivals are not offered here and the type is
                    // forced to à la carte, so the "SELECIONE" check below cannot trigger.
                    if (!mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG,"cfitfscfg").equals("S")){
                        edTipo.setText("A la carte");
                    }
                    if (edTipo.getText().toString().trim().equals("SELECIONE")) {
                        MontaTelaTipo();
                        return;
                    }
                    // "0" is the initial comanda text, meaning no comanda was picked.
                    if (edComanda.getText().toString().trim().equals("0")) {
                        mxGarcomMenu.alert(mxGarcomAbrirMesa.this, "Informe o número da comanda.");
                        return;
                    }
                    // An empty cStaAux means no grid button has been focused yet, so the tap is
                    // ignored without a message.
                    if (cStaAux.trim().equals("")) {
                        return;
                    }
                        else {
                        // Status -2 or -3 opens the warning screen instead of the account.
                        if ((!cStaAux.trim().equals("")) && ((cStaAux.equals("-2")) || (cStaAux.equals("-3")))) {
                            Intent intent = new Intent(mxGarcomAbrirMesa.this, mxAvisoMesaEmFechamento.class);
                            startActivity(intent);
                            return;
                        }
                        // Set before DadosMesa because atDadosMesa builds its queries from
                        // mxGarcomMenu.cNumMesa.
                        mxGarcomMenu.cNumMesa = edComanda.getText().toString();
                        // A negative status is a comanda that is not open; in the closing flow
                        // that is refused, in the ordering flow it goes on to be opened.
                        if (Integer.valueOf(cStaAux) < 0) {
                            if (mxGarcomMenu.classOpen.toString().toLowerCase().contains("mxfecharconta")) {
                                mxGarcomMenu.alert(mxGarcomAbrirMesa.this, "Esta mesa não esta aberta.");
                                return;
                            }
                        }
                        // Both branches load the account through DadosMesa.
                        if (Integer.valueOf(cStaAux) < 0) {
                            DadosMesa(edComanda);
                        } else {
                            DadosMesa(edComanda);
                        }
                    }
                } else {
                    // NFC branch: the number of rows in the local table mxitecfi decides the
                    // route; nQtd above 0 means items are already stored locally.
                    cAux1 = "select count(cfiseqite) as qtd from mxitecfi";
                    Cursor dtAux = mxGarcomMenu.csmobile.executeQuery(cAux1);
                    int nQtd = mxGarcomMenu.csmobile.mxGetInteger(dtAux, "qtd");
                    dtAux.close();
                    // With no local items and a table required, the table grid is shown first
                    // while edMesa is still "0".
                    if (nQtd <= 0) {
                        if ((cSMC.equals("S")) && (mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG,"cfimarcfg").equals("C"))) {
                            if (edMesa.getText().toString().trim().equals("0")) {
                                if (mxGarcomMenu.classOpen.toString().toLowerCase().contains("mxfecharconta")) {
                                    lbTitulo.setText("RELAÇÃO DE MESAS / Fechamento de conta");
                                } else {
                                    lbTitulo.setText("RELAÇÃO DE MESAS / Atendimento");
                                }
                                new atCarregaMesas().execute();
                                return;
                            }
                        }
                    } else {
                        // With local items, a type still at "SELECIONE" and festivals enabled
                        // (cfitfscfg "S"), the type form is shown first.
                        if (edTipo.getText().toString().trim().equals("SELECIONE") && (mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG,"cfitfscfg").equals("S"))) {
                            MontaTelaTipo();

                            return;
                        }
                    }

                    // The closing flow goes straight to mxFecharConta; otherwise no local items
                    // leads to the menu and existing items to loading the account.
                    if (mxGarcomMenu.classOpen.toString().contains("mxFecharConta")) {
                        startActivity(new Intent(mxGarcomAbrirMesa.this, mxFecharConta.class));
                        finish();
                    } else {
                        if (nQtd <= 0) {
                            startActivity(new Intent(mxGarcomAbrirMesa.this, mxCardapio.class));
                            finish();
                        } else {
                            DadosMesa(edComanda);
                        }
                    }
                }
            }
        });
        // ---------------------------------------------------------------------------------------------------------------------------
        if ((mxGarcomMenu.lUsaNfc) && (!mxGarcomMenu.classOpen.toString().contains("mxFecharConta"))){
            // On entry in the NFC ordering flow the confirm decision runs at once: table grid when
            // a table is required and there are no local items, else type form if still needed,
            // else straight to the menu.
            String cSMC = mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG,"cfismccfg");
            String cAux1 = "select count(cfiseqite) as qtd from mxitecfi";
            Cursor dtAux = mxGarcomMenu.csmobile.executeQuery(cAux1);
            int nQtd = mxGarcomMenu.csmobile.mxGetInteger(dtAux, "qtd");
            dtAux.close();
            if ((cSMC.equals("S")) && (mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG,"cfimarcfg").equals("C"))
                    && (nQtd <= 0)) {
                // The title is fixed to "Atendimento" because the enclosing condition already
                // excludes the closing flow.
                lbTitulo.setText("RELAÇÃO DE MESAS / Atendimento");
                new atCarregaMesas().execute();
            }
            else{
                if (edTipo.getText().toString().trim().equals("SELECIONE") && (mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG,"cfitfscfg").equals("S"))) {
                    MontaTelaTipo();
                }
                else {
                    startActivity(new Intent(mxGarcomAbrirMesa.this, mxCardapio.class));
                    finish();
                }
            }
        }
        else{
            // Every other entry starts by listing comandas, which also loads the festival data
            // used later.
            new listaAsyncTask().execute();
        }
    }
    // -----------------------------------------------------------
    private boolean UsaFestival()
    {
        // Returns false when GetFestivais yields three empty messages, which happens when the
        // festival configuration or price data is missing or empty, or when all three messages
        // show an adult price of 0.00. Commas become dots first, so "R$0,00" and "R$0.00" both
        // match; for example unchanged default prices "0,00" give "Adultos (R$0.00)" for all three
        // and false.
        String cMsg1, cMsg2, cMsg3, cFestivais;

        boolean lUsaFestival = true;
        // Only the first three "#" fields are read; the fourth, the à la carte flag, is not
        // consulted here.
        cFestivais = mxAbreMesa.GetFestivais(this, dsCfgAux, dsHorAux, dsThfAux);
        cMsg1 = cFestivais.split("#")[0];
        cMsg2 = cFestivais.split("#")[1];
        cMsg3 = cFestivais.split("#")[2];

        if (cMsg1.equals("") && cMsg2.equals("") && cMsg3.equals(""))
        {
            lUsaFestival = false;
        }
        else{
            if (cMsg1.replace(",", ".").contains("Adultos (R$0.00)"))
            {
                if (cMsg2.replace(",", ".").contains("Adultos (R$0.00)")) {
                    if (cMsg3.replace(",", ".").contains("Adultos (R$0.00)")) {
                        lUsaFestival = false;
                    }
                }
            }
        }
        return lUsaFestival;
    }
    // -----------------------------------------------------------
    private void DadosMesa(Button edAux) {
        atDadosMesa oMesaAux = new atDadosMesa();
        oMesaAux.edAux = edAux;
        oMesaAux.execute();
    }

    /**
     * Rebuilds the grid in llPainel as rows of five buttons, one per record of soMesas. cTipo "C"
     * builds comandas from the comanda query, any other value builds tables. nTipoForm becomes the
     * third tag field only for tables.
     */
    private void MontaPainel(ResultSet soMesas, View llPainel, Context context, int nTipoForm, ArrayList<Button> btnList, Button edMesa, String cTipo) {

        final LinearLayout frmAbrirMesa = (LinearLayout) findViewById(R.id.frmAbrirMesa);
        frmAbrirMesa.setBackgroundColor(getResources().getColor(R.color.alfredGarcom_MapaMesa_FundoMapa));

        LinearLayout list = (LinearLayout) llPainel;

        LinearLayout painel = null;

        Button btX, btY = null;
        int nHei = 0;

        list.removeAllViews();

        // Row height in pixels by screen density band, e.g. nDensity 2.0 gives 120 and 3.5 gives
        // 200; a density below 1 matches no band and leaves the height at 0.
        if ((mxGarcomMenu.nDensity >= 1) && (mxGarcomMenu.nDensity < 1.5))  nHei = 100;
        if ((mxGarcomMenu.nDensity >= 1.5)&&(mxGarcomMenu.nDensity < 2))  nHei = 90;
        if ((mxGarcomMenu.nDensity >= 2)&&(mxGarcomMenu.nDensity < 3))  nHei = 120;
        if (mxGarcomMenu.nDensity >= 3)  nHei = 200;
        // Cleared before the empty check, so an empty result leaves both the list and the grid
        // empty.
        btnList.clear();

        if (mxGarcomMenu.service.jdbcIsEmpty(soMesas)) {
            return;
        }
        // Rewinds to the first record; the do-while then builds one row per pass until jdbcEof
        // reports the end.
        mxGarcomMenu.service.jdbcTop(soMesas);
        do {
            painel = new LinearLayout(context);
            painel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, nHei));
            painel.setOrientation(LinearLayout.HORIZONTAL);

            if (cTipo.equals("C")) { //COMANDAS
                boolean lFim = false;
                String cComanda, cStatus, cQtdAdulto, cMesa;
                // Once the records run out, every remaining pass with x below 5 adds one filler,
                // assuming jdbcSkip keeps returning false at the end. A last row with 3 records
                // gets fillers at x=3 and x=4 and shows five equal slots; a row with exactly 5
                // records gets none.
                for (int x = 1; x <= 5; x++) {
                    if (!lFim) {
                        cComanda = mxGarcomMenu.service.jdbcGetString(soMesas, "cficodrpa");
                        cStatus = mxGarcomMenu.service.jdbcGetString(soMesas, "cfistarpa");
                        // Keeps the text before the first comma, so an adult count stored as
                        // "4,00" becomes "4" for the tag.
                        cQtdAdulto = mxGarcomMenu.service.jdbcGetString(soMesas, "cfiqferpa").split(",")[0];
                        cMesa = mxGarcomMenu.service.jdbcGetString(soMesas, "cfimsaped");

                        // A comanda without an open order has no table from the left join; "0" is
                        // the same "no table" value edMesa uses.
                        if (cMesa.equals("")) {
                            cMesa = "0";
                        }
                        // cfiqmfrpa is prefixed with "0" so an empty value parses as 0 and "2" as
                        // 2; the comanda code itself must be numeric.
                        btX = AddMesa(painel, Integer.valueOf(cComanda), cStatus, context, Integer.valueOf("0" + mxGarcomMenu.service.jdbcGetString(soMesas, "cfiqmfrpa")), cQtdAdulto, edMesa, cTipo, cMesa);
                        btnList.add(btX);
                        // Remembers the button of the comanda already selected, so focus can go
                        // back to it after the rebuild.
                        if ((!edComanda.getText().toString().equals("0")) && (cComanda.equals(edComanda.getText().toString()))) {
                            btY = btX;
                        }
                    }
                    //MANDA POS PROXIMO REGISTRO, CASO RETORNE FALSO O MESMO É O ÚLTIMO REGISTRO
                    if (!mxGarcomMenu.service.jdbcSkip(soMesas)) {
                        lFim = true;
                        if (x < 5) {
                            //QND EOF ADICIONA PAINELS VAZIOS

                            Button pnVazio = new Button(context);
                            pnVazio.setBackgroundColor(getResources().getColor(R.color.alfredGarcom_MapaMesa_FundoMapa));
                            pnVazio.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                            painel.addView(pnVazio);
                        }
                    }
                }
            } else { //MESAS
                boolean lFim = false;
                String cMesa, cStatus, cQtdAdulto;
                for (int x = 1; x <= 5; x++) {
                    if (!lFim) {
                        cMesa = mxGarcomMenu.service.jdbcGetString(soMesas, "cficodmsa");
                        // Tables carry no account data: status is fixed at -1 (free), the adult
                        // count at "1" and the table field at "0".
                        cStatus = "-1";
                        cQtdAdulto = "1";
                        btX = AddMesa(painel, Integer.valueOf(cMesa), cStatus, context, nTipoForm, cQtdAdulto, edMesa, cTipo, "0");
                        btnList.add(btX);
                        if ((!edMesa.getText().toString().equals("0")) && (cMesa.equals(edMesa.getText().toString()))) {
                            btY = btX;
                        }
                    }
                    //MANDA POS PROXIMO REGISTRO, CASO RETORNE FALSO O MESMO É O ÚLTIMO REGISTRO
                    if (!mxGarcomMenu.service.jdbcSkip(soMesas)) {
                        lFim = true;
                        if (x < 5) {
                            //QND EOF ADICIONA PAINELS VAZIOS

                            Button pnVazio = new Button(context);
                            pnVazio.setBackgroundColor(getResources().getColor(R.color.alfredGarcom_MapaMesa_FundoMapa));
                            pnVazio.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                            painel.addView(pnVazio);
                        }
                    }
                }
            }
            list.addView(painel);
        }  while (!mxGarcomMenu.service.jdbcEof(soMesas));
        // Requesting focus runs the button's focus listener again, restoring edComanda, edMesa,
        // edTipo and the mxMesaMenu fields for the previous selection.
        if (btY != null) {
            btY.requestFocus();
        }
    }

    /**
     * Creates one weighted grid button and adds it to pnAux. Its tag is
     * "number#status#third#adults#table", e.g. comanda 12 with status 1, cfiqmfrpa 2, 4 adults and
     * table 7 gives "12#1#2#4#7"; the focus listener reads those fields back by index. The
     * parameter nQtdCrianca carries cfiqmfrpa for comandas and nTipoForm for tables.
     */
    private Button AddMesa(LinearLayout pnAux, int nComanda, final String cStatus, final Context context, int nQtdCrianca, final String cQtdAdulto, final Button edMesa, final String cTipo, final String cNumMesa) {
        final Button btAux;

        btAux = new Button(context);

        LinearLayout.LayoutParams btnAux = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1f);
        btnAux.setMargins(2, 2, 0, 0);

        btAux.setText(String.valueOf(nComanda));
        btAux.setTag(String.valueOf(nComanda)+"#"+cStatus+"#"+String.valueOf(nQtdCrianca)+"#"+cQtdAdulto+"#"+cNumMesa);
        btAux.setTypeface(mxGarcomMenu.fontMapa);
        // The status is also kept as the content description.
        btAux.setContentDescription(cStatus);
        btAux.setLayoutParams(btnAux);
        // Focusable in touch mode, so the first tap gives the button focus instead of a click;
        // selection happens in the focus listener below.
        btAux.setFocusable(true);
        btAux.setFocusableInTouchMode(true);
        btAux.setTextColor(Color.WHITE);
        btAux.setTextSize(18);

        // Background by status: -1 plain, -2 or -3 red, 0 green, 1 to 3 three blue variants; any
        // other numeric status keeps the default button look.
        if (Integer.valueOf(cStatus) == -1) {
            btAux.setBackgroundResource(R.drawable.mx_button_painel);
        } else {
            if ((cStatus.equals("-2")) || (cStatus.equals("-3"))) {
                btAux.setBackgroundResource(R.drawable.mx_button_painel_vermelho);
            } else {
                if (cStatus.equals("0")) {
                    btAux.setBackgroundResource(R.drawable.mx_button_painel_verde);
                } else {
                    if (cStatus.equals("1")) {
                        btAux.setBackgroundResource(R.drawable.mx_button_painel_blue);
                    } else {
                        if (cStatus.equals("2")) {
                            btAux.setBackgroundResource(R.drawable.mx_button_painel_blue2);
                        } else {
                            if (cStatus.equals("3")) {
                                btAux.setBackgroundResource(R.drawable.mx_button_painel_blue3);
                            }
                        }
                    }
                }
            }
        }

        btAux.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mxGarcomMenu.SetActive();
                    // edTipo is found through the root view, the same view as the static field.
                    final Button oTip = (Button) view.getRootView().findViewById(R.id.abremesa_edTipo);

                    Button oEdt1;
                    Button oEdt2;
                    // cStaAux is updated before any check, so btConfirmar always sees the status
                    // of the last focused button, including one that was rejected here.
                    cStaAux = view.getTag().toString().split("#")[1];

                    // A table button fills only edMesa; a comanda button fills edComanda and may
                    // also fill edMesa with the comanda's table.
                    if (cTipo.equals("M")) { //MESA
                        oEdt1 = (Button) view.getRootView().findViewById(R.id.abremesa_edMesa);
                        oEdt2 = null;
                    } else //COMANDAS
                    {
                        oEdt1 = (Button) view.getRootView().findViewById(R.id.abremesa_edComanda);
                        oEdt2 = (Button) view.getRootView().findViewById(R.id.abremesa_edMesa);
                    }
                    if (oEdt2 != null) {
                        String cMesaAux = view.getTag().toString().split("#")[4];
                        // The table field is overwritten only when no table is chosen yet, or when
                        // the focused comanda is free (-1) and is not the current one. For
                        // example, with edMesa "5" and a focused comanda of status 1, "5" is kept.
                        if ((edMesa.getText().toString().equals("0")) || ((view.getTag().toString().split("#")[1].equals("-1")) && (!edComanda.getText().toString().equals(view.getTag().toString().split("#")[0])))) {
                            oEdt2.setText(cMesaAux);
                        }
                    }
                    if (oEdt1 != null) {
                        oEdt1.setText(view.getTag().toString().split("#")[0]);
                    }

                    if (cTipo.equals("C")) {
                        // A table's button holds no festival: the comanda's tag stays.
                        edComanda.setTag(view.getTag());
                        // The type text follows the status: 0 gives "A la carte", 2 gives
                        // "Festival 2", -1 gives "SELECIONE", -2 or -3 give "EM FECH."; with
                        // festivals off it is always "A la carte".
                        if (!UsaFestival()) {
                            oTip.setText("A la carte");
                        } else {
                            if (Integer.valueOf(cStaAux) >= 0) {
                                if ((cStaAux.equals("0")))
                                    oTip.setText("A la carte");
                                else
                                    oTip.setText("Festival " + cStaAux);

                            }
                            else {
                                if (!(Integer.valueOf(cStaAux) == -1))
                                    oTip.setText("EM FECH.");
                                else
                                    oTip.setText("SELECIONE");
                            }
                        }
                        // A comanda in closing opens the warning screen and skips updating the
                        // account state below.
                        if ((cStaAux.equals("-2")) || (cStaAux.equals("-3"))) {
                            Intent intent = new Intent(mxGarcomAbrirMesa.this, mxAvisoMesaEmFechamento.class);
                            startActivity(intent);
                            return;
                        }
                        // In the closing flow a comanda that is not open is refused here as well
                        // as in btConfirmar.
                        if (Integer.valueOf(cStaAux) < 0) {
                            if (mxGarcomMenu.classOpen.toString().toLowerCase().contains("mxfecharconta")) {
                                mxGarcomMenu.alert(context, "Esta mesa não esta aberta.");
                                return;
                            }
                        }
                    }
                    // When the type is known, it is copied into mxMesaMenu: "A la carte" becomes
                    // code "0" with zero counts, and "Festival 2" becomes "2" with the counts
                    // taken from edComanda's tag.
                    if (!oTip.getText().equals("SELECIONE")) {

                        String cFestival = oTip.getText().toString();
                        if (cFestival.equals("A la carte")){
                            cFestival = "0";
                        }
                        else {
                            cFestival =cFestival.replace("Festival","").trim();
                        }
                        if (cFestival.equals("0")) {

                            mxMesaMenu.lMesaAberta = true;
                            mxGarcomMenu.cNumMesa = edComanda.getText().toString();
                            mxMesaMenu.cNumMesaMain = edComanda.getText().toString();

                            mxMesaMenu.nQtdRodizio = 0;
                            mxMesaMenu.nQtdCrianca = 0;
                            mxMesaMenu.cCodRodizio = "0";

                        } else {
                            mxMesaMenu.lMesaAberta = true;
                            mxGarcomMenu.cNumMesa = edComanda.getText().toString();
                            mxMesaMenu.cNumMesaMain = edComanda.getText().toString();
                            // Index 3 is the adult count (text before the comma), index 2 the
                            // third tag field and index 1 the status used as the festival code.
                            mxMesaMenu.nQtdRodizio = Integer.valueOf(edComanda.getTag().toString().split("#")[3]);
                            mxMesaMenu.nQtdCrianca = Integer.valueOf(edComanda.getTag().toString().split("#")[2]);
                            mxMesaMenu.cCodRodizio = edComanda.getTag().toString().split("#")[1];
                        }

                    }
                } else {
                    // Focus loss clears focus explicitly; the fields keep the values of the last
                    // focused button.
                    view.clearFocus();
                }
            }
        });
        pnAux.addView(btAux);
        return btAux;
    }

    /**
     * Yes/No dialog for a closed account. Yes loads it through DadosMesa when cfitfscfg is "N";
     * otherwise it opens mxAbreMesa with request code 2, whose result reaches SelecionaConsumo via
     * onActivityResult. Both buttons dismiss the dialog.
     */
    private void ConfAbreMesa(Context ctAux, final Button oAux) {
        final Button btSim, btNao;
        btSim = new Button(ctAux);
        btNao = new Button(ctAux);
        btSim.setText("Sim");
        btNao.setText("Não");
        btSim.setTextSize(TypedValue.COMPLEX_UNIT_SP,mxGarcomMenu.nSizeFont);
        btNao.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);

        View[] aBT = {btSim, btNao};
        final AlertDialog alConfAbreMesa = mxGarcomMenu.mxDialog(ctAux, "Esta mesa não está aberta. Deseja efetuar a abertura desta mesa agora ?", null, aBT);

        btNao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alConfAbreMesa.dismiss();
            }
        });
        btSim.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG,"cfitfscfg").equals("N")) {
                    DadosMesa(oAux);
                 } else {
                    startActivityForResult(new Intent(mxGarcomAbrirMesa.this, mxAbreMesa.class), 2);
                }
                alConfAbreMesa.dismiss();
            }
        });
        alConfAbreMesa.show();
    }

    /**
     * Wires the type form: counters for adults and children and radio buttons for three festivals
     * and à la carte. edTipo's tag holds the chosen code ("0" to "3"), which the counter buttons
     * pass to SelecionaConsumo.
     */
    private void ConfigControls(View frm){

        final TextView btAdultoSub = (TextView)frm.findViewById(R.id.btAbreMesaAdultoSub);
        final TextView btAdultoAdd = (TextView)frm.findViewById(R.id.btAbreMesaAdultoAdd);
        final TextView btCriancaSub = (TextView)frm.findViewById(R.id.btAbreMesaCriancaSub);
        final TextView btCriancaAdd = (TextView)frm.findViewById(R.id.btAbreMesaCriancaAdd);
        final EditText edAdultoQtd = (EditText)frm.findViewById(R.id.edAbreMesaAdultoQtd);
        final EditText edCriancaQtd = (EditText)frm.findViewById(R.id.edAbreMesaCriancaQtd);

        final RadioButton rbFestival1 = (RadioButton)frm.findViewById(R.id.rbAbreMesaFestival1);
        final RadioButton rbFestival2 = (RadioButton)frm.findViewById(R.id.rbAbreMesaFestival2);
        final RadioButton rbFestival3 = (RadioButton)frm.findViewById(R.id.rbAbreMesaFestival3);
        final RadioButton rbAlacarte = (RadioButton)frm.findViewById(R.id.rbAbreMesaAlacarte);

        btAdultoAdd.setBackgroundResource(R.drawable.mx_button_painel_verde);
        btAdultoSub.setBackgroundResource(R.drawable.mx_button_painel_vermelho);
        btCriancaAdd.setBackgroundResource(R.drawable.mx_button_painel_verde);
        btCriancaSub.setBackgroundResource(R.drawable.mx_button_painel_vermelho);

        btAdultoAdd.setTextColor(Color.WHITE);
        btAdultoAdd.setTextSize(26);
        btAdultoSub.setTextColor(Color.WHITE);
        btAdultoSub.setTextSize(26);
        btCriancaAdd.setTextColor(Color.WHITE);
        btCriancaAdd.setTextSize(26);
        btCriancaSub.setTextColor(Color.WHITE);
        btCriancaSub.setTextSize(26);

        // The code resets to "0" each time the form opens, so counter taps before a radio is
        // chosen are recorded as à la carte, and SelecionaConsumo then stores zero counts even
        // though the fields show numbers.
        edTipo.setTag("0");

        // Uses the static datasets loaded by listaAsyncTask; each message still holds its
        // formatted adult price.
        final String cFestivais = GetFestivais(this, dsCfgAux, dsHorAux, dsThfAux);
        final String cMsg1 = cFestivais.split("#")[0];
        final String cMsg2 = cFestivais.split("#")[1];
        final String cMsg3 = cFestivais.split("#")[2];

        // A festival whose adult price is 0.00 (comma or dot) is hidden and unchecked, so it
        // cannot be chosen.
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

        // When no festival option is left the activity finishes.
        if ((rbFestival1.getVisibility() != View.VISIBLE) && (rbFestival2.getVisibility() != View.VISIBLE) && (rbFestival3.getVisibility() != View.VISIBLE)) {
            finish();
        }

        // The radio matching edTipo's current text starts checked; radio selection still has to be
        // tapped to change the tag.
        if (edTipo.getText().toString().equals("Festival 1")) {
            rbFestival1.setChecked(true);
        }
        if (edTipo.getText().toString().equals("Festival 2")) {
            rbFestival2.setChecked(true);
        }
        if (edTipo.getText().toString().equals("Festival 3")) {
            rbFestival3.setChecked(true);
        }
        if (edTipo.getText().toString().equals("A la carte")) {
            rbAlacarte.setChecked(true);
        }
        // Each counter tap changes the field through Soma and then re-stores the whole choice, so
        // mxMesaMenu always matches the form.
        btAdultoSub.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Soma(edAdultoQtd, -1);
                SelecionaConsumo(edTipo.getTag().toString(),edAdultoQtd.getText().toString(),edCriancaQtd.getText().toString());
            }
        });
        btAdultoAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Soma(edAdultoQtd, 1);
                SelecionaConsumo(edTipo.getTag().toString(),edAdultoQtd.getText().toString(),edCriancaQtd.getText().toString());
            }
        });
        btCriancaSub.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Soma(edCriancaQtd, -1);
                SelecionaConsumo(edTipo.getTag().toString(),edAdultoQtd.getText().toString(),edCriancaQtd.getText().toString());
            }
        });
        btCriancaAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Soma(edCriancaQtd, 1);
                SelecionaConsumo(edTipo.getTag().toString(),edAdultoQtd.getText().toString(),edCriancaQtd.getText().toString());
            }
        });

        // A festival radio sets the visible text, the tag read by the counters and the stored
        // choice with the current counts.
        rbFestival1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                edTipo.setText("Festival 1");
                edTipo.setTag("1");
                SelecionaConsumo("1",edAdultoQtd.getText().toString(),edCriancaQtd.getText().toString());
            }
        });

        rbFestival2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                edTipo.setText("Festival 2");
                edTipo.setTag("2");
                SelecionaConsumo("2",edAdultoQtd.getText().toString(),edCriancaQtd.getText().toString());
            }
        });

        rbFestival3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                edTipo.setText("Festival 3");
                edTipo.setTag("3");
                SelecionaConsumo("3",edAdultoQtd.getText().toString(),edCriancaQtd.getText().toString());
            }
        });

        rbAlacarte.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                edTipo.setText("A la carte");
                edTipo.setTag("0");
                SelecionaConsumo("0",edAdultoQtd.getText().toString(),edCriancaQtd.getText().toString());
            }
        });
    }

    /**
     * Adds nQtd to the number in the field, reading empty text as 0. A decrease is skipped when
     * the value is already 0, so the buttons never go below zero: "" plus 1 gives "1", "3" minus 1
     * gives "2", "0" minus 1 stays "0".
     */
    private void Soma(EditText edSoma, int nQtd) {
        int nAtual = Integer.valueOf("0" + edSoma.getText().toString().trim());
        if ((nQtd > 0) || ((nQtd <= 0) && (nAtual != 0)))
            edSoma.setText(String.valueOf(nAtual + nQtd));
    }

    /**
     * Returns "msg1#msg2#msg3#flag": one text per festival with prices and age range filled in,
     * and a flag that is "false" only when a price period matched. Missing or empty config or
     * price data returns "###true".
     */
    public static String GetFestivais(Context context, ResultSet dsCfg, ResultSet dsHor, ResultSet dsThf){
        String cPreco1 = "0,00", cPreco2 = "0,00", cPreco3 = "0,00", cPreco4 = "0,00", cPreco5 = "0,00", cPreco6 = "0,00";
        String cFEC1, cHRA1, cHRA2, cHRJ1, cHRJ2, cDATE;
        String cMsg1 = "", cMsg2 = "", cMsg3 = "";
        String cAlaCarte = "true";
        String lAlacarteAux = "true";
        if (dsCfg == null || mxGarcomMenu.service.jdbcIsEmpty(dsCfg)) {
            return cMsg1 + "#" + cMsg2 + "#" + cMsg3 + "#" + cAlaCarte;
        }
        if (dsThf == null || mxGarcomMenu.service.jdbcIsEmpty(dsThf)) {
            return cMsg1 + "#" + cMsg2 + "#" + cMsg3 + "#" + cAlaCarte;
        }
        // Relies on dsCfg holding at least three rows in name order (CFIFECCFG, CFIHRACFG,
        // CFIHRJCFG, as queried in listaAsyncTask): an age range "a-b" and two time ranges
        // "start-end". A value without "-" would make split index 1 fail.
        cFEC1 = mxGarcomMenu.service.jdbcGetString(dsCfg, "cfivalcfg");
        mxGarcomMenu.service.jdbcSkip(dsCfg);
        cHRA1 = mxGarcomMenu.service.jdbcGetString(dsCfg, "cfivalcfg").split("-")[0];
        cHRA2 = mxGarcomMenu.service.jdbcGetString(dsCfg, "cfivalcfg").split("-")[1];
        mxGarcomMenu.service.jdbcSkip(dsCfg);
        cHRJ1 = mxGarcomMenu.service.jdbcGetString(dsCfg, "cfivalcfg").split("-")[0];
        cHRJ2 = mxGarcomMenu.service.jdbcGetString(dsCfg, "cfivalcfg").split("-")[1];

        cDATE = mxGarcomMenu.Time();
        // cfipfuthf "0" or "1" with the current time inside the first range (bounds included)
        // selects the first price set; e.g. range "11:00-15:00" at 12:30.
        if (((mxGarcomMenu.service.jdbcGetString(dsThf, "cfipfuthf").equals("0")) || (mxGarcomMenu.service.jdbcGetString(dsThf, "cfipfuthf").equals("1")))
                && ((mxGarcomMenu.RetHoraEmSegundos(cDATE) >= mxGarcomMenu.RetHoraEmSegundos(cHRA1)) && (mxGarcomMenu.RetHoraEmSegundos(cDATE) <= mxGarcomMenu.RetHoraEmSegundos(cHRA2)))) {
            lAlacarteAux = "false";
            cPreco1 = mxGarcomMenu.service.jdbcGetString(dsThf, "cfiaa1thf");
            cPreco2 = mxGarcomMenu.service.jdbcGetString(dsThf, "cfiac1thf");
            cPreco3 = mxGarcomMenu.service.jdbcGetString(dsThf, "cfiaa2thf");
            cPreco4 = mxGarcomMenu.service.jdbcGetString(dsThf, "cfiac2thf");
            cPreco5 = mxGarcomMenu.service.jdbcGetString(dsThf, "cfiaa3thf");
            cPreco6 = mxGarcomMenu.service.jdbcGetString(dsThf, "cfiac3thf");
        } else if ((mxGarcomMenu.service.jdbcGetString(dsThf, "cfipfuthf").equals("0")) || (mxGarcomMenu.service.jdbcGetString(dsThf, "cfipfuthf").equals("2"))) {
            boolean lJantar = false;

            // Start before end is a plain window; end before start wraps midnight: for
            // "18:00-02:00", 23:00 and 01:00 match, 03:00 does not. Equal bounds match nothing.
            if (mxGarcomMenu.RetHoraEmSegundos(cHRJ1) < mxGarcomMenu.RetHoraEmSegundos(cHRJ2)) {
                if ((mxGarcomMenu.RetHoraEmSegundos(cDATE) >= mxGarcomMenu.RetHoraEmSegundos(cHRJ1))
                        && (mxGarcomMenu.RetHoraEmSegundos(cDATE) <= mxGarcomMenu.RetHoraEmSegundos(cHRJ2))) {
                    lJantar = true;
                }
            } else if (mxGarcomMenu.RetHoraEmSegundos(cHRJ2) < mxGarcomMenu.RetHoraEmSegundos(cHRJ1)) {
                if ((mxGarcomMenu.RetHoraEmSegundos(cDATE) >= mxGarcomMenu.RetHoraEmSegundos(cHRJ1))){
                        lJantar = true;
                }
                else if ((mxGarcomMenu.RetHoraEmSegundos(cDATE) <= mxGarcomMenu.RetHoraEmSegundos(cHRJ2))) {
                    lJantar = true;
                }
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
        // When no period matched, the prices stay "0,00", which UsaFestival and ConfigControls
        // read as festivals being off. The templates must contain the placeholders replaced below.
        cMsg1 = mxGarcomMenu.CarregaIdiomaLabel(context, null, "lbMsgAbreMesa1", "Festival 1: Adultos (R$<PRC1>), crian\ufffdas entre <CRI1> e <CRI2> anos (R$<PRC2>)");
        cMsg2 = mxGarcomMenu.CarregaIdiomaLabel(context, null, "lbMsgAbreMesa2", "Festival 2: Adultos (R$<PRC3>), crian\ufffdas entre <CRI3> e <CRI4> anos (R$<PRC4>)");
        cMsg3 = mxGarcomMenu.CarregaIdiomaLabel(context, null, "lbMsgAbreMesa3", "Festival 3: Adultos (R$<PRC5>), crian\ufffdas entre <CRI5> e <CRI6> anos (R$<PRC6>)");

        cMsg1 = cMsg1.replace("<PRC1>", cPreco1).replace("<PRC2>", cPreco2);
        // The same age range fills all three festivals: "5-10" gives "5" and "10".
        cMsg1 = cMsg1.replace("<CRI1>", cFEC1.split("-")[0]);
        cMsg1 = cMsg1.replace("<CRI2>", cFEC1.split("-")[1]);

        cMsg2 = cMsg2.replace("<PRC3>", cPreco3).replace("<PRC4>", cPreco4);
        cMsg2 = cMsg2.replace("<CRI3>", cFEC1.split("-")[0]);
        cMsg2 = cMsg2.replace("<CRI4>", cFEC1.split("-")[1]);

        cMsg3 = cMsg3.replace("<PRC5>", cPreco5).replace("<PRC6>", cPreco6);
        cMsg3 = cMsg3.replace("<CRI5>", cFEC1.split("-")[0]);
        cMsg3 = cMsg3.replace("<CRI6>", cFEC1.split("-")[1]);

        return cMsg1 + "#" + cMsg2 + "#" + cMsg3 + "#" + lAlacarteAux;
    }

    // LISTA MESA OU COMANDA
    class atCarregaMesas extends AsyncTask<Void, Void, Void> {
        /**
         * Table grid loader: queries every table number in ascending order off the UI thread and
         * builds the grid in table mode once done.
         */
        ResultSet rsMESA;
        private ProgressDialog progressDialog;
        public atCarregaMesas() { }
        @Override
        protected void onPreExecute() {
            this.progressDialog = mxGarcomMenu.ShowProgress(mxGarcomAbrirMesa.this, false);
        }
        @Override
        protected Void doInBackground(Void... params) {
            String cAux = "";
            cAux = "select cficodmsa from mxmsacfi order by cficodmsa";
            rsMESA = mxGarcomMenu.service.jdbcExecQuery(cAux);
            return null;
        }

        @Override protected void onPostExecute(final Void unused) {
            // Re-enables the confirm button, which the account tasks also do when they finish.
            btConfirmar.setClickable(true);
            // A null result is a failed query: the activity returns RESULT_CANCELED with "OK" true
            // and finishes. On success RESULT_OK is set but the activity stays open.
            if (rsMESA != null) {
                MontaPainel(rsMESA, findViewById(R.id.listAbrirMesa), mxGarcomAbrirMesa.this, 1, buttonList, edMesa, "M");
                progressDialog.dismiss();
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
            }
            else {
                this.progressDialog.dismiss();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("OK", true);
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        }
    }
    // LISTA MESA OU COMANDA E CONFIGURAÇÕES FESTIVAL
    class listaAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Comanda grid loader that also refreshes the festival datasets shared by UsaFestival and
         * ConfigControls.
         */
        private ResultSet dsAuxMesa;
        private ProgressDialog progressDialog;
        public listaAsyncTask() { }
        @Override
        protected void onPreExecute() {
            this.progressDialog = mxGarcomMenu.ShowProgress(mxGarcomAbrirMesa.this, false);
        }
        @Override
        protected Void doInBackground(Void... params) {
            String cAux = "";
            // Active comandas left-joined to their open orders (status starting "Or", type not
            // '4', cfincxped 0), newest order first within each comanda. A comanda without such an
            // order still appears, with an empty table; one with two such orders yields two rows
            // and so two buttons.
            cAux = "select a.cficodrpa, a.cfistarpa, a.cfiqferpa, a.cfiqmfrpa, b.cfimsaped, 'N' AS cfitagrpa, b.sr_recno " +
                    "from mxrpacfi a " +
                    "left outer join mxpedcfi b on b.cfitpvped <> '4' and substr(b.cfistaped,1,2) = 'Or' and b.cfincxped = 0 and a.cficodrpa = b.cfirpaped " +
                    "where a.cfiatvrpa = 'S' " +
                    "order by a.cficodrpa, b.sr_recno desc";
            dsAuxMesa = mxGarcomMenu.service.jdbcExecQuery(cAux);


            // Festival
            cAux = "select cfiaa1thf,cfiac1thf,cfija1thf,cfijc1thf,cfipfuthf, cfiaa2thf,cfiac2thf,cfija2thf,cfijc2thf, cfiaa3thf,cfiac3thf,cfija3thf,cfijc3thf from mxthfcfi " +
                    "where cfidiathf = (EXTRACT(DOW FROM current_date) + 1)";
            dsThfAux = mxGarcomMenu.service.jdbcExecQuery(cAux);
            // The ORDER BY fixes the row order GetFestivais reads: CFIFECCFG, then CFIHRACFG, then
            // CFIHRJCFG.
            cAux = "select cfivalcfg from mxcfgcfi where cficmpcfg in ('CFIFECCFG','CFIHRACFG','CFIHRJCFG') ORDER BY CFICMPCFG";
            dsCfgAux = mxGarcomMenu.service.jdbcExecQuery(cAux);

            // Server hour and minute joined as text without zero padding, e.g. "9:5" for 09:05.
            cAux = "select EXTRACT(hour FROM now())::Text || ':' ||EXTRACT(minute FROM now())::Text as Now";
            dsHorAux = mxGarcomMenu.service.jdbcExecQuery(cAux);

            return null;
        }
        @Override
        protected void onPostExecute(final Void unused) {
            // Only the comanda result decides success; null festival datasets are handled by
            // GetFestivais.
            if (dsAuxMesa != null) {

                // Setting à la carte here only sets a starting text; focusing a button afterwards
                // sets the type again.
                if (!UsaFestival()) {
                    edTipo.setText("A la carte");
                }

                MontaPainel(dsAuxMesa, findViewById(R.id.listAbrirMesa), mxGarcomAbrirMesa.this, 1, buttonList, edMesa, "C");
                progressDialog.dismiss();
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
            }
            else {
                this.progressDialog.dismiss();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("OK", true);
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        }
    }

    /**
     * Reads the account row and its open orders for mxGarcomMenu.cNumMesa, which must be set
     * before execute, then settles festival state in mxMesaMenu and hands over to atAbreMesa.
     */
    private class atDadosMesa extends AsyncTask<Void, Void, Void> {

        private ResultSet dsAuxPed;
        private ResultSet dsAuxCli;
        public Button edAux;

        @Override
        protected void onPreExecute() {
            // Assigns the activity's shared progressDialog field, which onPostExecute dismisses.
            progressDialog = mxGarcomMenu.ShowProgress(mxGarcomAbrirMesa.this, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String cAux = "";

            cAux = "select cficodrpa, cfistarpa, cfiqferpa, cfiqmfrpa from mxrpacfi where cficodrpa = " + mxGarcomMenu.cNumMesa;
            dsAuxCli = mxGarcomMenu.service.jdbcExecQuery(cAux);
            cAux = "select cficodped from mxpedcfi where cfitpvped <> '4' and substr(cfistaped,1,2) = 'Or' and cfirpaped = " + mxGarcomMenu.cNumMesa;
            dsAuxPed = mxGarcomMenu.service.jdbcExecQuery(cAux);
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // A null account result is reported as a server connection failure; the confirm button
            // is re-enabled and the waiter stays on this screen.
            if (dsAuxCli == null) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                btConfirmar.setClickable(true);
                mxGarcomMenu.alert(mxGarcomAbrirMesa.this, mxGarcomMenu.CarregaIdiomaLabel(mxGarcomAbrirMesa.this,null,"lbErroConexao","Falha na conexão com o servidor."));
            }
            else
            {
                progressDialog.dismiss();
                if (!mxGarcomMenu.lUsaNfc) {
                    // Outside NFC mode the account number comes from the button text with "Mesa"
                    // removed, e.g. "Mesa 12" becomes "12".
                    mxGarcomMenu.cNumMesa = edAux.getText().toString().replace("Mesa", "").trim();
                }

                mxMesaMenu.lMesaAberta = true;
                mxMesaMenu.cNumMesaMain = mxGarcomMenu.service.jdbcGetString(dsAuxCli, "cficodrpa");

                //É MESA E JÁ POSSUI LANÇAMENTO
                if ((!mxGarcomMenu.service.jdbcGetString(dsAuxCli, "cfistarpa").equals("-1")) && (!mxGarcomMenu.service.jdbcIsEmpty(dsAuxPed))) {
                    mxMesaMenu.cCodRodizio = mxGarcomMenu.service.jdbcGetString(dsAuxCli, "cfistarpa");
                    mxMesaMenu.nQtdRodizio = Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dsAuxCli, "cfiqferpa"));
                    mxMesaMenu.nQtdCrianca = Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dsAuxCli, "cfiqmfrpa"));
                }

                // Both screens get the festival flag: any code other than "0" means a festival.
                if (!mxMesaMenu.cCodRodizio.equals("0")) {
                    mxCardapio.lRodizio = true;
                    mxMesaMenu.lRodizio = true;
                }
                else{
                    mxCardapio.lRodizio = false;
                    mxMesaMenu.lRodizio = false;
                }

                if (!mxGarcomMenu.lUsaNfc) {
                    mxGarcomMenu.csmobile.executeSQL("delete from mxitecfi");
                    mxGarcomMenu.csmobile.executeSQL("delete from mxitetmp");
                }

                // nRod is parsed from cCodRodizio, so that field must hold a number such as "0",
                // "2" or "-1".
                atAbreMesa oConfAux = new atAbreMesa();

                oConfAux.nRod = Integer.valueOf(mxMesaMenu.cCodRodizio);
                oConfAux.cQtd = String.valueOf(mxMesaMenu.nQtdRodizio);
                oConfAux.cQtdBoy = String.valueOf(mxMesaMenu.nQtdCrianca);
                oConfAux.cMesa = mxGarcomMenu.cNumMesa;
                oConfAux.oForm = mxGarcomAbrirMesa.this;
                oConfAux.lCarregaMenu = true;
                oConfAux.execute();
                // In NFC mode this activity finishes without waiting for atAbreMesa to complete.
                if (mxGarcomMenu.lUsaNfc)
                    finish();

            }
        }
    }

    /**
     * Writes the chosen festival code and counts to the comanda row on the server, and the table
     * number to its open orders, then reloads the row into mxMesaMenu and opens the next screen.
     * nRod, cQtd, cQtdBoy, cMesa and oForm must be set before execute.
     */
    class atAbreMesa extends AsyncTask<Void, Void, Void> {
        public int nRod;
        public String cQtd, cQtdBoy, cMesa;
        public Activity oForm;

        private ProgressDialog progressDialog;
        private ResultSet dsAuxMesa;
        public boolean lCarregaMenu = false;

        private mxDatabase csmobile;
        private ResultSet dsAux;
        private mxWebService service;

        @Override
        protected Void doInBackground(Void... params) {
            // Uses its own service and local database: the server address comes from cfinipcfg in
            // the local config, the database name is fixed, and the local database is closed
            // before the server calls.
            this.service = new mxWebService();
            csmobile = new mxDatabase(this.oForm);

            Cursor dtAux = csmobile.executeQuery("select * from mxcfgcfi");
            this.service.cNIP = csmobile.mxGetString(dtAux, "cfinipcfg");
            dtAux.close();
            csmobile.close();
            this.service.cDB = "cs_cardapio";

            dsAux = this.service.jdbcExecQuery("select cficodrpa, cfistarpa from mxrpacfi where cficodrpa = " + cMesa);

            // A missing row leaves the account marked as not opened and writes nothing.
            if (dsAux == null || this.service.jdbcIsEmpty(dsAux)) {
                mxMesaMenu.lMesaAberta = false;
            } else {
                // An account in closing (-2 or -3) is not updated either.
                if (this.service.jdbcGetString(dsAux, "cfistarpa").equals("-2") || this.service.jdbcGetString(dsAux, "cfistarpa").equals("-3")) {
                    mxMesaMenu.lMesaAberta = false;
                } else {
                    // The server's code replaces cMesa unless it is "0".
                    String cAux = this.service.jdbcGetString(dsAux, "cficodrpa").trim();
                    if (!cAux.equals("0")) {
                        cMesa = cAux;
                    }
                    // For a free account (-1), the status becomes the festival code and the counts
                    // are stored; its open orders also get edMesa's table and the adult count,
                    // even when edMesa is "0".
                    if (Integer.valueOf(this.service.jdbcGetString(dsAux, "cfistarpa")) == -1) {
                        this.service.jdbcExecSQL("update mxrpacfi set cfiqmfrpa = '" + cQtdBoy + "', cfiqferpa = '" + cQtd + "', cfistarpa = " + String.valueOf(nRod) + " where cficodrpa = " + cMesa);
                        this.service.jdbcExecSQL("update mxpedcfi set cfimsaped = " + edMesa.getText().toString() + ", cfiqfeped = " + cQtd + " where cfitpvped <> '4' and substr(cfistaped,1,2) = 'Or' and cfirpaped = " + cMesa);
                    } else {
                        // For an account already open, the table on its open orders is changed
                        // only when a table is selected.
                        this.service.jdbcExecSQL("update mxrpacfi set cfiqmfrpa = '" + cQtdBoy + "', cfiqferpa = '" + cQtd + "', cfistarpa = " + String.valueOf(nRod) + " where cficodrpa = " + cMesa);
                        if (!edMesa.getText().toString().equals("0"))
                            this.service.jdbcExecSQL("update mxpedcfi set cfimsaped = " + edMesa.getText().toString() + " where cfitpvped <> '4' and substr(cfistaped,1,2) = 'Or' and cfirpaped = " + cMesa);
                    }
                    // The full row is reloaded so onPostExecute sees the values just written.
                    dsAux = this.service.jdbcExecQuery("select * from mxrpacfi where cficodrpa = " + cMesa);
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(final Void unused) {
            // Copies code and counts back into mxMesaMenu; empty counts become "0" so
            // Integer.valueOf does not throw.
            if (!this.service.jdbcIsEmpty(dsAux)){
                mxMesaMenu.cCodRodizio = this.service.jdbcGetString(dsAux, "cfistarpa");
                String cQfeAux = this.service.jdbcGetString(dsAux, "cfiqferpa");
                String cQmfAux = this.service.jdbcGetString(dsAux, "cfiqmfrpa");

                if (cQfeAux.equals("")){
                    cQfeAux = "0";
                }
                if (cQmfAux.equals("")){
                    cQmfAux = "0";
                }
                mxMesaMenu.nQtdRodizio = Integer.valueOf(cQfeAux);
                mxMesaMenu.nQtdCrianca = Integer.valueOf(cQmfAux);
                mxMesaMenu.cIdentificaMesa = edMesa.getText().toString();
            }

            if (this.progressDialog!= null) {
                this.progressDialog.dismiss();
            }

            btConfirmar.setClickable(true);
            // A non-negative code resets nCalculoPedido and, outside NFC mode, opens classOpen; a
            // negative code such as -1 only finishes this activity.
            if (Integer.valueOf(mxMesaMenu.cCodRodizio) >= 0) {
                mxGarcomMenu.nCalculoPedido = 0;

                if (!mxGarcomMenu.lUsaNfc) {
                    startActivity(new Intent(mxGarcomAbrirMesa.this, mxGarcomMenu.classOpen));
                 }
            }
            finish();
        }
    }
}
