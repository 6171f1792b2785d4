/*
 * Shows a table's bill and closes it on the server. onCreate styles the views from the shared
 * settings in mxGarcomMenu and starts atMontaLista. That task's background step calls CarregaIte,
 * which calls FecharConta: FecharConta copies the open order's items from the remote database into
 * the local mxitetmp table, adjusts them and leaves a cursor in dsITE. MontaLista then binds that
 * cursor to the list on the UI thread. The OK button runs confirmaAsyncTask, which calls
 * FecharContaConf to build a single SQL script and submit it through one server call. On success,
 * local order data is cleared and the app restarts from its launch activity.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class mxFecharConta extends Activity {

    static String cDepCtg;
    /**
     * Table number parsed from mxGarcomMenu.cNumMesa in onCreate and read by CarregaIte. Because
     * it is static, it keeps the last parsed value when cNumMesa is blank.
     */
    public static int nCLI;
    ImageView btPesquisar;
    EditText edCPF,edQtd;
    TextView btDetalhada, btOk, btCpf, btMenos, btMais,lbNumMesa,
            lbCpf, lbNumMesa2, lbDividir,edTxs,lbValorTotal,lbParcela;
    CheckBox btTaxa;
    /**
     * Adapter that MontaLista rebuilds on every reload, always over the current dsITE cursor.
     */
    CursorAdapter dsItens;
    AlertDialog mydialog;
    /**
     * CPF returned by mxInformarCPF. GetCPF passes it back as an extra so the CPF screen opens
     * with the previous value.
     */
    String cCpfAux;
    ListView ListaItens;
    /**
     * Cursor over the local mxitetmp table. FecharConta replaces it each time it rebuilds the
     * bill, and MontaLista's adapter reads from it.
     */
    Cursor dsITE;
    int nSelPagto;
    /**
     * nValorTotal is the sum CarregaIte returns, and nVlrTxs is the service fee FecharConta
     * computes. Both are written on the background thread and read by the UI listeners.
     */
    double nValorTotal, nVlrTxs;
    /**
     * Payment list that confirmaAsyncTask passes to FecharContaConf. onCreate sets it to empty.
     */
    String cSelPagto;
    /**
     * Toggled by the detailed button. When false, FecharConta deletes the festival-covered,
     * zero-priced and "00.00"-coded rows before display.
     */
    boolean lExibeFestival;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one GetCPF uses. A cancelled result leaves the label unchanged,
        // and confirmaAsyncTask later reads the CPF back from this label's text.
        switch (requestCode) {
            case 1:   //  CPF
                if (resultCode == RESULT_OK) {
                    cCpfAux = data.getExtras().getString("CPF");
                    lbCpf.setText("CPF: "+cCpfAux);
               }
                break;
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        // Registers this screen as the active form on every resume, not only on first creation.
        mxGarcomMenu.oFormAtivo = this;
        mxGarcomMenu.SetActive();
    }

    private void GetCPF() {

        mxGarcomMenu.SetActive();
        // Returns early when PrevendDoubleClick reports false, so a fast second tap does not open
        // a second CPF screen.
        if (mxGarcomMenu.PrevendDoubleClick()==false)
            return;

        Intent iCPF = new Intent(this, mxInformarCPF.class);
        iCPF.putExtra("CPF",cCpfAux);
        startActivityForResult(iCPF, 1);

    }

    /**
     * Styles every control from mxGarcomMenu's font and size settings, and hides the parts that
     * configuration switches off. It then starts the first bill load and attaches the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_fechar_conta);

        lExibeFestival = false;
        // Keeps the soft keyboard closed when the screen opens, even though the quantity field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ImageView btnConfirmarConta = (ImageView) findViewById(R.id.actionbar_logo);
        btnConfirmarConta.setLayoutParams(new LinearLayout.LayoutParams(mxGarcomMenu.nLenBtn*2, LinearLayout.LayoutParams.MATCH_PARENT));

        nSelPagto=0;
        cSelPagto="";
        // Integer.valueOf throws for non-numeric text, so cNumMesa must hold only digits whenever
        // it is not blank.
        if (!mxGarcomMenu.cNumMesa.trim().equals(""))
            nCLI = Integer.valueOf(mxGarcomMenu.cNumMesa);

        /***************** Recupera as referencias dos controles**********************/

        btDetalhada = (TextView) findViewById(R.id.btnFecharContaDetalhada);
        ListaItens = (ListView) findViewById(R.id.listFecharConta);
        edTxs = (TextView) findViewById(R.id.fecharconta_txs);
        lbCpf = (TextView) findViewById(R.id.fecharconta_cpf);
        edTxs.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);
        lbCpf.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);

        lbDividir = (TextView) findViewById(R.id.fecharcontaLbDividir);
        lbValorTotal = (TextView) findViewById(R.id.lblFecharContaValorTotal);
        lbParcela = (TextView) findViewById(R.id.lbFecharContaParcela);
        btCpf = (TextView) findViewById(R.id.btnFecharContaCpf);
        btOk = (TextView) findViewById(R.id.btnFecharContaOk);
        btMenos = (TextView) findViewById(R.id.btFecharContaMenos);
        btMais = (TextView) findViewById(R.id.btFecharContaMais);
        edQtd = (EditText) findViewById(R.id.edFecharContaQtd);
        btPesquisar = (ImageView) findViewById(R.id.menu_pesquisar);
        btTaxa = (CheckBox) findViewById(R.id.fechamentoTaxa);

        lbNumMesa2 = (TextView) findViewById(R.id.pnFecharConta_lbMesa);
        lbNumMesa = (TextView) findViewById(R.id.fecharconta_Mesa);

        mxGarcomMenu.ConfigLabel(getApplicationContext(), btMais, "");
        mxGarcomMenu.ConfigLabel(getApplicationContext(), btMenos, "");

        btDetalhada.setTypeface(mxGarcomMenu.fontBotoes);
        btOk.setTypeface(mxGarcomMenu.fontBotoes);
        btCpf.setTypeface(mxGarcomMenu.fontBotoes);

        // These sizes are overridden further down, where the three buttons are set to 16 sp with
        // setTextSize(float).
        btOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);
        btDetalhada.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);
        btCpf.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);

        edQtd.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);
        btMais.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);
        btMenos.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);

        lbParcela.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);
        lbDividir.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);
        btTaxa.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);

        LinearLayout pnBotoes =  (LinearLayout) this.findViewById( R.id.fechar_pnBotoes);
        // The button panel's height follows mxGarcomMenu.nHeiBtn, so all screens share one button
        // height.
        LinearLayout.LayoutParams llPnBotoes = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, mxGarcomMenu.nHeiBtn );
        llPnBotoes.setMargins(5, 5, 5,5);
        pnBotoes.setLayoutParams(llPnBotoes);

        lbCpf.setText("CPF:");
        lbNumMesa.setText(mxGarcomMenu.cNumMesa);

        TextView fechaContaTitulo =  ( TextView ) this.findViewById( R.id.fechaContaTitulo);
        fechaContaTitulo.setTypeface(mxGarcomMenu.fontBotoes);
        fechaContaTitulo.setTextSize(16);

        btPesquisar.setLayoutParams(new LinearLayout.LayoutParams(mxGarcomMenu.nLenBtn, mxGarcomMenu.nLenBtn));
        btPesquisar.setVisibility(View.INVISIBLE);

        lbNumMesa.setTypeface(mxGarcomMenu.fontBotoes);
        lbNumMesa.setText(mxGarcomMenu.cNumMesa);
        lbNumMesa.setTextSize(16);

        LinearLayout pnComanda      =  ( LinearLayout ) this.findViewById( R.id.pnActionBarComanda);
        LinearLayout pnNumMesa      =  ( LinearLayout ) this.findViewById( R.id.pnActionBarMesa);
        LinearLayout pnStrTipo      =  ( LinearLayout ) this.findViewById( R.id.pnActionBarTipo);

        //Força tudo a ficar invisivel
        pnComanda.setVisibility(View.GONE);
        pnNumMesa.setVisibility(View.GONE);
        pnStrTipo.setVisibility(View.GONE);

        mxGarcomMenu.Titulo(this,(LinearLayout) findViewById(R.id.pnActionBarTitulo));

        // Only the drawable is set here. The checked/unchecked image is swapped again in the
        // checkbox listener whenever the state changes.
        btTaxa.setButtonDrawable(R.drawable.checkbox_checked);

        btDetalhada.setTextSize(16);
        btCpf.setTextSize(16);
        btOk.setTextSize(16);
        lbParcela.setTypeface(mxGarcomMenu.fontLista);
        lbDividir.setTypeface(mxGarcomMenu.fontLista, Typeface.BOLD);
        btTaxa.setTypeface(mxGarcomMenu.fontLista, Typeface.BOLD);

        // A config value of "M" labels the number as a table ("Mesa"). Any other value uses
        // "Comanda" at a smaller size so the longer word fits.
        if (mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG,"cfimarcfg").equals("M"))
            lbNumMesa2.setText("Mesa");
        else {
            lbNumMesa2.setText("Comanda");
            lbNumMesa2.setTextSize(8);
        }

        // The detailed-view toggle is shown only when cfitfscfg is "S", so without it
        // lExibeFestival stays false.
        if (!mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG,"cfitfscfg").equals("S"))
            btDetalhada.setVisibility(View.GONE);

        // A service-fee rate of zero or less hides the whole fee row (the parent layout of edTxs)
        // and the fee checkbox.
        if (mxGarcomMenu.csmobile.mxGetDouble(mxGarcomMenu.dsCFG, "cfitxscfg")<=0){
            LinearLayout vAux = (LinearLayout) edTxs.getParent();
            vAux.setVisibility(View.GONE);
            btTaxa.setVisibility(View.GONE);
        }

        // The first load runs off the UI thread, because FecharConta makes several remote queries.
        new atMontaLista().execute();

        btCpf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetCPF();
            }
        });

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables OK before starting confirmaAsyncTask, so one tap cannot submit the
                // close twice.
                view.setEnabled(false);
                mxGarcomMenu.SetActive();
                confirmaAsyncTask oAux = new confirmaAsyncTask();
                oAux.execute();
            }

        });

        btDetalhada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between the filtered and the detailed list, then rebuilds the whole bill
                // from the server.
                lExibeFestival = !lExibeFestival;
                new atMontaLista().execute();
            }

        });

        btMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mxGarcomMenu.SetActive();
                // mxGarcomMenu.Soma returns the quantity field's value shifted by -1, as text.
                edQtd.setText(mxGarcomMenu.Soma(edQtd, -1));

                Integer nQtd = Integer.valueOf(edQtd.getText().toString());
                // Turns the formatted fee back into a number. For example, "R$ 1.234,50" loses
                // "R", "$" and the thousands dot, and the comma becomes a dot, giving "1234.50"
                // plus any spaces.
                String cVal = edTxs.getText().toString().replace("$","").replace("R","").replace(".","").replace(",",".").trim();
                // Currency formatting can put a non-breaking space (char 160) after the symbol,
                // which String.trim does not remove. Once it is replaced with '\0',
                // Double.valueOf's own trim drops it at either end.
                cVal = cVal.replace((char)160,'\0');

                // Per-person amount is (total + fee if checked) / people. For example, 100 + 10
                // split among 4 gives 27.5, shown through round. A count of 0 gives Infinity,
                // because the division is done in double.
                lbParcela.setText(Html.fromHtml(  "<b>Valor por pessoa</b> " + round(Double.valueOf((nValorTotal + (btTaxa.isChecked() ? Double.valueOf(cVal) : 0)) / nQtd)) ) );
            }

        });

        btMais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mxGarcomMenu.SetActive();
                // Same recalculation as the minus button, after the count is raised by one.
                edQtd.setText(mxGarcomMenu.Soma(edQtd, 1));

                Integer nQtd = Integer.valueOf(edQtd.getText().toString());
                String cVal = edTxs.getText().toString().replace("$","").replace("R","").replace(".","").replace(",",".").trim();
                cVal = cVal.replace((char)160,'\0');

                lbParcela.setText(Html.fromHtml(  "<b>Valor por pessoa</b> " + round(Double.valueOf((nValorTotal + (btTaxa.isChecked() ? Double.valueOf(cVal) : 0)) / nQtd)) ) );
            }

        });

        // Switches the shown total between the bill with and without the fee. Unlike the +/-
        // buttons, it adds nVlrTxs directly instead of parsing edTxs.
        btTaxa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                double nTotAux;
                if (!b) {
                    nTotAux = nValorTotal;
                    edTxs.setVisibility(View.GONE);
                    btTaxa.setButtonDrawable(R.drawable.checkbox_unchecked);
                } else {
                    nTotAux = nValorTotal + nVlrTxs;
                    edTxs.setVisibility(View.VISIBLE);
                    btTaxa.setButtonDrawable(R.drawable.checkbox_checked);
                }
                // The locale's currency text is stripped of "R" and "$" and re-prefixed with "R$",
                // so the label reads the same whatever symbol the default locale prints.
                lbValorTotal.setText("R$" + NumberFormat.getCurrencyInstance().format(nTotAux).replace("R", "").replace("$", ""));
                // Divides by the current people count. For example, total 110 with 2 people shows
                // 55.00.
                lbParcela.setText(Html.fromHtml("<b>Valor por pessoa</b> " + round(Double.valueOf(nTotAux / Integer.valueOf(edQtd.getText().toString())))));
            }
        });

    }

    /**
     * Rebuilds mxitetmp from a remote item result. The table is emptied first, so an empty result
     * leaves it empty instead of keeping old rows. Each row is written by filling the placeholders
     * of one INSERT template, and jdbcSkip advances the result until it returns false.
     */
    private void CarregaIteTmp(ResultSet rsITE) {

        String cSql;

        mxGarcomMenu.csmobile.executeSQL("delete from mxitetmp");

        if (!mxGarcomMenu.service.jdbcIsEmpty(rsITE)){

            // Numeric columns go in unquoted and text columns inside single quotes. The remote
            // query sets _id to 1 for every item, so items share one id.
            cSql = "insert into mxitetmp (_id, qtd, cod, prc, pro, obs, ped, ven,rod) values (<_id>,<qtd>,'<cod>',<prc>,'<pro>','<obs>',<ped>,'<ven>','<rod>')";

            do {
                String cSqlAux = cSql;
                cSqlAux = cSqlAux.replace("<_id>", mxGarcomMenu.service.jdbcGetString(rsITE,"_id"));
                cSqlAux = cSqlAux.replace("<qtd>", mxGarcomMenu.service.jdbcGetString(rsITE,"cfiqtdite"));
                cSqlAux = cSqlAux.replace("<cod>",mxGarcomMenu.service.jdbcGetString(rsITE,"cfiproite"));
                cSqlAux = cSqlAux.replace("<prc>", mxGarcomMenu.service.jdbcGetString(rsITE,"cfiprcite"));
                // Textos livres podem conter aspas simples
                cSqlAux = cSqlAux.replace("<pro>",mxGarcomMenu.service.jdbcGetString(rsITE,"cfidesite").replace("'","''"));
                // Observations are free text too, so their single quotes are doubled like the
                // description's.
                cSqlAux = cSqlAux.replace("<obs>",mxGarcomMenu.service.jdbcGetString(rsITE,"obs").replace("'","''"));
                cSqlAux = cSqlAux.replace("<ped>",mxGarcomMenu.service.jdbcGetString(rsITE,"cfipedite"));
                cSqlAux = cSqlAux.replace("<ven>", mxGarcomMenu.service.jdbcGetString(rsITE,"cfialcite"));
                cSqlAux = cSqlAux.replace("<rod>", mxGarcomMenu.service.jdbcGetString(rsITE,"cfitpvlis"));
                mxGarcomMenu.csmobile.executeSQL(cSqlAux);

            }while (mxGarcomMenu.service.jdbcSkip(rsITE));
        }

    }

    /**
     * Net amount already received for an order, from MXCCCCFI rows that are not of type 'TBB'. The
     * sums are grouped by the operation column: a "+" group adds and any other subtracts. For
     * example, +50 and -20 give 30. No rows, or only blank sums, give 0.
     */
    private double VerificaRecebimentoParcial(String cCodOpe){

        double nRet = 0;
        String cSql = "SELECT CFIOPECCC, SUM(CFIVALCCC) AS CFIVALCCC FROM MXCCCCFI WHERE CFITIPCCC <> 'TBB' AND CFICTRCCC = '"+cCodOpe+"' GROUP BY CFIOPECCC";
        ResultSet dtCccAux = mxGarcomMenu.service.jdbcExecQuery(cSql);

        if (!mxGarcomMenu.service.jdbcIsEmpty(dtCccAux)) {
            do {
                if (!mxGarcomMenu.service.jdbcGetString(dtCccAux, "CFIVALCCC").trim().equals("")) {
                    if (mxGarcomMenu.service.jdbcGetString(dtCccAux, "CFIOPECCC").equals("+"))
                        nRet += Double.valueOf(mxGarcomMenu.service.jdbcGetString(dtCccAux, "CFIVALCCC"));
                    else
                        nRet -= Double.valueOf(mxGarcomMenu.service.jdbcGetString(dtCccAux, "CFIVALCCC"));
                }
            } while (mxGarcomMenu.service.jdbcSkip(dtCccAux));
        }

        return nRet;

    }

    /**
     * Festival price for an order, or "0.00". It reads today's row of mxthfcfi (PostgreSQL DOW is
     * 0 for Sunday, so Sunday matches 1) and checks the order's time against two configured
     * windows. It then picks the price columns for festival codes "1" to "3", adult or child. Any
     * exception, such as a missing row or a window string without a hyphen, also yields "0.00".
     */
    private String RetornaValorFestival(String cMesa,String cCodPed, boolean lCrianca) {
        String cPreco1,cPreco2;
        String cValFestival = "0.00";

        try {


            ResultSet dtTHF = mxGarcomMenu.service.jdbcExecQuery("select " +
                    "cfiaa1thf," +
                    "cfiac1thf," +
                    "cfija1thf," +
                    "cfijc1thf," +

                    "cfipfuthf," +

                    "cfiaa2thf," +
                    "cfiac2thf," +
                    "cfija2thf," +
                    "cfijc2thf," +

                    "cfiaa3thf," +
                    "cfiac3thf," +
                    "cfija3thf," +
                    "cfijc3thf " +

                    "from mxthfcfi where cfidiathf = (EXTRACT(DOW FROM current_date) + 1)");

            // ORDER BY puts the rows as CFIFECCFG, CFIHRACFG, CFIHRJCFG. The two skips below step
            // past the first row, so the first window comes from the second row and the second
            // window from the third.
            ResultSet dtCFG = mxGarcomMenu.service.jdbcExecQuery("select CFIVALCFG from mxcfgcfi where cficmpcfg in ('CFIFECCFG','CFIHRACFG','CFIHRJCFG') ORDER BY CFICMPCFG");
            ResultSet dtDAT = mxGarcomMenu.service.jdbcExecQuery("select cfihorped from mxpedcfi where cficodped = " + cCodPed);

            mxGarcomMenu.service.jdbcSkip(dtCFG);
            // Each window is stored as start-end joined by a hyphen, so "A-B" gives A as the start
            // and B as the end.
            String cHRA1 = mxGarcomMenu.service.jdbcGetString(dtCFG, "cfivalcfg").split("-")[0];
            String cHRA2 = mxGarcomMenu.service.jdbcGetString(dtCFG, "cfivalcfg").split("-")[1];
            mxGarcomMenu.service.jdbcSkip(dtCFG);
            String cHRJ1 = mxGarcomMenu.service.jdbcGetString(dtCFG, "cfivalcfg").split("-")[0];
            String cHRJ2 = mxGarcomMenu.service.jdbcGetString(dtCFG, "cfivalcfg").split("-")[1];
            String cDATA = mxGarcomMenu.service.jdbcGetString(dtDAT, "cfihorped");

            String cCodFestival;
            // With an order code, the festival code comes from the order. Without one, it comes
            // from the table row, or from the row whose companion column matches the table.
            if (!cCodPed.trim().equals("")){
                ResultSet dtCodFestival = mxGarcomMenu.service.jdbcExecQuery("SELECT CFITPVPED FROM MXPEDCFI WHERE CFICODPED = "+cCodPed);
                cCodFestival = mxGarcomMenu.service.jdbcGetString(dtCodFestival,"CFITPVPED");
            }else{
                ResultSet dtCLI = mxGarcomMenu.service.jdbcExecQuery("SELECT CFISTARPA FROM MXRPACFI WHERE CFICODRPA=" + cMesa + " OR CFICMPMSA=" + cMesa + " ORDER BY CFICMPMSA");
                cCodFestival = mxGarcomMenu.service.jdbcGetString(dtCLI, "CFISTARPA");
            }

            cPreco2 = "0.00";
            cPreco1 = "0.00";

            if (!mxGarcomMenu.service.jdbcIsEmpty(dtTHF)) {

                // A cfipfuthf value of 3 leaves both prices at "0.00". Values 0 and 1 allow the
                // first window (the a columns), and 0 and 2 allow the second window (the j
                // columns).
                if (Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dtTHF, "cfipfuthf")) != 3) {
                    // The first window has no wrap past midnight: the order time must lie between
                    // its start and end, inclusive.
                    if (((Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dtTHF, "cfipfuthf")) == 0) ||
                            (Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dtTHF, "cfipfuthf")) == 1))
                            &&
                            (mxGarcomMenu.RetHoraEmSegundos(cDATA) >= mxGarcomMenu.RetHoraEmSegundos(cHRA1) &&
                                    mxGarcomMenu.RetHoraEmSegundos(cDATA) <= mxGarcomMenu.RetHoraEmSegundos(cHRA2))) {
                        // Codes other than "1", "2" or "3" match none of these blocks and keep the
                        // "0.00" prices.
                        if (cCodFestival.equals("1")) {
                            cPreco1 = mxGarcomMenu.service.jdbcGetString(dtTHF, "cfiaa1thf");
                            cPreco2 = mxGarcomMenu.service.jdbcGetString(dtTHF, "cfiac1thf");
                        }
                        if (cCodFestival.equals("2")) {
                            cPreco1 = mxGarcomMenu.service.jdbcGetString(dtTHF, "cfiaa2thf");
                            cPreco2 = mxGarcomMenu.service.jdbcGetString(dtTHF, "cfiac2thf");
                        }
                        if (cCodFestival.equals("3")) {
                            cPreco1 = mxGarcomMenu.service.jdbcGetString(dtTHF, "cfiaa3thf");
                            cPreco2 = mxGarcomMenu.service.jdbcGetString(dtTHF, "cfiac3thf");
                        }
                    } else if (((Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dtTHF, "cfipfuthf")) == 0) ||
                            (Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dtTHF, "cfipfuthf")) == 2))
                            &&
                            ((mxGarcomMenu.RetHoraEmSegundos(cDATA) >= mxGarcomMenu.RetHoraEmSegundos(cHRJ1) &&
                                    mxGarcomMenu.RetHoraEmSegundos(cDATA) <= mxGarcomMenu.RetHoraEmSegundos(cHRJ2) &&
                                    mxGarcomMenu.RetHoraEmSegundos(cHRJ1) < mxGarcomMenu.RetHoraEmSegundos(cHRJ2))
                                    ||
                                    ((mxGarcomMenu.RetHoraEmSegundos(cHRJ2) < mxGarcomMenu.RetHoraEmSegundos(cHRJ1)) &&
                                            ((mxGarcomMenu.RetHoraEmSegundos(cDATA) >= mxGarcomMenu.RetHoraEmSegundos(cHRJ1))
                                    ||
                                    (mxGarcomMenu.RetHoraEmSegundos(cDATA) <= mxGarcomMenu.RetHoraEmSegundos(cHRJ2))))
                            )
                            ) {
                        if (cCodFestival.equals("1")) {
                            cPreco1 = mxGarcomMenu.service.jdbcGetString(dtTHF, "cfija1thf");
                            cPreco2 = mxGarcomMenu.service.jdbcGetString(dtTHF, "cfijc1thf");
                        }
                        if (cCodFestival.equals("2")) {
                            cPreco1 = mxGarcomMenu.service.jdbcGetString(dtTHF, "cfija2thf");
                            cPreco2 = mxGarcomMenu.service.jdbcGetString(dtTHF, "cfijc2thf");
                        }
                        if (cCodFestival.equals("3")) {
                            cPreco1 = mxGarcomMenu.service.jdbcGetString(dtTHF, "cfija3thf");
                            cPreco2 = mxGarcomMenu.service.jdbcGetString(dtTHF, "cfijc3thf");
                        }
                    }
                }
            }

            // The child price comes from the second column of each pair (the c columns) and the
            // adult price from the first. Commas become dots so the value can go straight into SQL
            // and Double.valueOf.
            if (lCrianca) {
                cValFestival = cPreco2.replace(",", ".");
            } else {
                cValFestival = cPreco1.replace(",", ".");
            }

        }catch (Exception e){
            cValFestival = "0.00";
        }

        return cValFestival;

    }

    /**
     * Value of one coupon row as a positive amount rounded to cents. Until the CFIDTVTCP date,
     * with its hyphens removed, falls below mxGarcomMenu.Date() as an integer, CFID1STCP applies,
     * and after that CFIDDSTCP applies.
     */
    private double RetornaValorDesconto(ResultSet dtTCP, String cValFestival, double nTotalConta){

        String cDTVTCP = mxGarcomMenu.service.jdbcGetString(dtTCP,"CFIDTVTCP").replace("-","");
        String cData =  mxGarcomMenu.Date();
        double nDesconto;

        // Consulta percentual ou valor de desconto
        if (Integer.valueOf(cDTVTCP)>=Integer.valueOf(cData))
            nDesconto = Double.valueOf(mxGarcomMenu.service.jdbcGetString(dtTCP, "CFID1STCP"));
        else
            nDesconto = Double.valueOf(mxGarcomMenu.service.jdbcGetString(dtTCP, "CFIDDSTCP"));

        // Type "P" makes the amount a percentage: of the festival price when CFIBDSCDP is "F",
        // otherwise of the bill total. For example, 10 on a 200 total gives 20. Other types use
        // the amount as a fixed value.
        if (mxGarcomMenu.service.jdbcGetString(dtTCP,"CFITDSCDP").equals("P")) {
            if (mxGarcomMenu.service.jdbcGetString(dtTCP, "CFIBDSCDP").equals("F"))
                nDesconto = nDesconto * (Double.valueOf(cValFestival.replace(",",".")) / 100);
            else
                nDesconto = nDesconto * (nTotalConta / 100);
        }

        return mxRound(nDesconto);

    }

    /**
     * Builds the displayed bill in mxitetmp and returns a cursor over it, or null when the table
     * has no rows, no open order or no items. Adjustment lines use _id 0 (festival, partial
     * payment) and 2 (coupons), so ordering by _id puts them around the items, which all have _id
     * 1.
     */
    private Cursor FecharConta(String cMesa){

        String cSqlIte, cSqlCli,cListaMesas;

        cListaMesas = "";
        // Fetches the table itself and every table whose companion column points to it, so joined
        // tables close together.
        cSqlCli = "select CFICODRPA,CFISTARPA,CFIQFERPA,CFICMPRPA,CFIQMFRPA from MXRPACFI where CFICODRPA = " + cMesa + " or CFICMPRPA = "+ cMesa +" order by CFICMPRPA";
        // Takes items only from the newest open order (type not '4', status beginning 'Or',
        // cfincxped 0) among the collected tables. The list price and type come from the first
        // matching mxliscfi row.
        cSqlIte = "select 1 as _id, " +
                "(select b.cfiprclis from mxliscfi b where b.cficodlis = a.cfiproite limit 1) as cfiprclis, "+
                "(select b.cfitpvlis from mxliscfi b where b.cficodlis = a.cfiproite limit 1) as cfitpvlis, "+
                "a.cfiqtdite, a.cfiprcite, a.cfidesite, a.cfiobsite as obs, a.sr_recno as sr_recno, a.cfialcite, a.cfiproite, a.cfipedite from mxitecfi a where a.cfipedite = (select cficodped from mxpedcfi where cfitpvped <> '4' and substr(cfistaped,1,2) = 'Or' and cfincxped = 0 and CFIRPAPED in (<cMesas>) order by cficodped desc limit 1) order by a.sr_recno desc";

        ResultSet dtCLI = mxGarcomMenu.service.jdbcExecQuery(cSqlCli);
        if (dtCLI==null)
            return null;

        if (!mxGarcomMenu.service.jdbcIsEmpty(dtCLI)) {
            do {
                // Each row adds its companion number when that is positive, otherwise its own
                // code. For example, table 5 alone with companion 0 gives "5", and the trailing
                // comma is cut at the end.
                if (Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dtCLI, "CFICMPRPA")) > 0)
                    cListaMesas = cListaMesas + mxGarcomMenu.service.jdbcGetString(dtCLI, "CFICMPRPA")+",";
                else
                    cListaMesas = cListaMesas + mxGarcomMenu.service.jdbcGetString(dtCLI, "CFICODRPA")+",";
            } while (mxGarcomMenu.service.jdbcSkip(dtCLI));
            cListaMesas = cListaMesas.substring(0,cListaMesas.length()-1);
        }

        // Rewinds dtCLI, so the later reads of CFISTARPA and CFIQMFRPA come from its first row,
        // the one with the lowest companion value.
        mxGarcomMenu.service.jdbcTop(dtCLI);
        if (cListaMesas.trim().equals(""))
            return null;

        cSqlIte = cSqlIte.replace("<cMesas>",cListaMesas);

        ResultSet dtRet = mxGarcomMenu.service.jdbcExecQuery(cSqlIte);
        if (mxGarcomMenu.service.jdbcIsEmpty(dtRet))
            return null;

        CarregaIteTmp(dtRet);

        if (dsITE!=null)
            if (!dsITE.isClosed())
                dsITE.isClosed();

        dsITE = mxGarcomMenu.csmobile.executeQuery("select * from mxitetmp order by _id");
        dsITE.moveToFirst();

        // All copied items belong to one order, so the first local row gives the order code used
        // for the festival, partial-payment and coupon lookups.
        int nCodPedAux = mxGarcomMenu.csmobile.mxGetInteger(dsITE,"ped");

        String cValFestival = RetornaValorFestival(cMesa,String.valueOf(nCodPedAux),false);
        String cCodFestival = "0";
        // The festival quantity comes from the static mxMesaMenu.nQtdRodizio, not from the server,
        // and the festival code is read only when that quantity is positive.
        String cQtdFestival = String.valueOf(mxMesaMenu.nQtdRodizio);

        if (Integer.valueOf(cQtdFestival)>0)
            cCodFestival = mxGarcomMenu.service.jdbcGetString(dtCLI, "CFISTARPA");

        // The filtered view removes three kinds of rows. It removes codes starting "00.00" (the
        // prefix of the festival, fee and coupon codes this class writes). It removes items whose
        // rod value is at or above the festival code while ven is not "N". It removes items priced
        // 0.01 or less.
        if (!lExibeFestival) {

            if (!mxGarcomMenu.csmobile.mxEof(dsITE))
                dsITE.moveToFirst();

            // The deletes use the item code, so every row with that code goes at once. The cursor
            // is not requeried, so it keeps walking the rows it loaded.
            while (!mxGarcomMenu.csmobile.mxEof(dsITE)) {
                if (mxGarcomMenu.csmobile.mxGetString(dsITE, "cod").substring(0, 5).equals("00.00"))
                    mxGarcomMenu.csmobile.executeSQL("delete from mxitetmp where cod = '" + mxGarcomMenu.csmobile.mxGetString(dsITE, "cod") + "'");
                else if ((Integer.valueOf(cCodFestival)>0) &&
                        (Integer.valueOf(mxGarcomMenu.csmobile.mxGetString(dsITE, "rod"))>=Integer.valueOf(cCodFestival)) &&
                        (!mxGarcomMenu.csmobile.mxGetString(dsITE, "ven").trim().equals("N")))
                    mxGarcomMenu.csmobile.executeSQL("delete from mxitetmp where cod = '" + mxGarcomMenu.csmobile.mxGetString(dsITE, "cod") + "'");
                else if (Double.valueOf(mxGarcomMenu.csmobile.mxGetString(dsITE, "prc"))<=.01)
                    mxGarcomMenu.csmobile.executeSQL("delete from mxitetmp where cod = '" + mxGarcomMenu.csmobile.mxGetString(dsITE, "cod") + "'");

                dsITE.moveToNext();
            }

        }

        // Adds the adult festival line with the adult price from RetornaValorFestival.
        if (Integer.valueOf(cQtdFestival)>0)
            mxGarcomMenu.csmobile.executeSQL("insert into mxitetmp (_id, qtd, prc, pro) values (0," + cQtdFestival + ","+ cValFestival +",'Festival')");

        // Adds a second "Festival" line at the child price, with the table's CFIQMFRPA as its
        // quantity.
        if (Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dtCLI, "CFIQMFRPA"))>0) {
            String cValMeioFestival = RetornaValorFestival(cMesa,String.valueOf(nCodPedAux),true);
            mxGarcomMenu.csmobile.executeSQL("insert into mxitetmp (_id, qtd, prc, pro) values (0," + mxGarcomMenu.service.jdbcGetString(dtCLI, "CFIQMFRPA") + ","+ cValMeioFestival +",'Festival')");
        }

        double nRecebimentoParcial = VerificaRecebimentoParcial(String.valueOf(nCodPedAux));
        // Only a positive net receipt is shown. It becomes a negative-priced line, so it lowers
        // the sum below.
        if (nRecebimentoParcial>0){
            mxGarcomMenu.csmobile.executeSQL("insert into mxitetmp (_id, qtd, prc, pro) values (0,1,"+(nRecebimentoParcial * -1)+",'Recebimento parcial')");
        }

        // Reopens the cursor so the lines just inserted are included in the total.
        if (dsITE!=null)
            if (!dsITE.isClosed())
                dsITE.close();

        dsITE = mxGarcomMenu.csmobile.executeQuery("select * from mxitetmp order by _id");
        dsITE.moveToFirst();

        //Total GERAL
        double nTotalConta = 0;
        // Sums price times quantity over every line. For example, 2 x 30 + 3 x 50 - 20 gives 190.
        while (!mxGarcomMenu.csmobile.mxEof(dsITE)) {
            nTotalConta += mxGarcomMenu.csmobile.mxGetDouble(dsITE,"PRC") * mxGarcomMenu.csmobile.mxGetDouble(dsITE,"QTD");
            dsITE.moveToNext();
        }
        // The fee is the total times the rate from RetornaTaxaDeServico. For example, 190 at 0.1
        // gives 19. It is computed before the coupon lines are added, so discounts do not lower
        // it.
        nVlrTxs=nTotalConta * mxGarcomMenu.RetornaTaxaDeServico(false,false,true);

        // Coupons are matched to the first open order of this table alone, by sr_recno. Each one
        // gets its amount from RetornaValorDesconto, based on the total computed above.
        ResultSet dtTCP = mxGarcomMenu.service.jdbcExecQuery("SELECT A.*, B.* FROM MXCDPCFI A, MXTCPCFI B WHERE A.CFICODCDP = B.CFICDPTCP AND B.CFICPUTCP > 0 AND B.CFICPUTCP = (SELECT CFICODPED FROM MXPEDCFI WHERE cfitpvped <> '4' and SUBSTR(CFISTAPED,1,2) = 'Or' and cfincxped = 0 AND CFIRPAPED = "+cMesa+" ORDER BY SR_RECNO LIMIT 1)");
        if (!mxGarcomMenu.service.jdbcIsEmpty(dtTCP)) {
            do {

                double nDesconto = RetornaValorDesconto(dtTCP, cValFestival, nTotalConta);
                mxGarcomMenu.csmobile.executeSQL("insert into mxitetmp (_id, qtd, prc, pro) values (2,1," + (nDesconto * -1) + ",'Cupom de desconto')");

            } while (mxGarcomMenu.service.jdbcSkip(dtTCP));
        }

        if (dsITE!=null)
            if (!dsITE.isClosed())
                dsITE.close();

        // Final cursor including coupon lines. Callers position it themselves, and CarregaIte
        // rewinds it after summing.
        dsITE = mxGarcomMenu.csmobile.executeQuery("select * from mxitetmp order by _id");
        dsITE.moveToFirst();

        return (dsITE);

    }

    /**
     * Runs on atMontaLista's background thread. It sums quantity times price over the rebuilt
     * bill, so the result, unlike FecharConta's internal total, also subtracts coupons. It returns
     * 0 when FecharConta finds nothing.
     */
    public double CarregaIte() {

        double nValTot=0;
        Cursor soITE = FecharConta(String.valueOf(nCLI));
        if (soITE==null)
            return nValTot;

        soITE.moveToFirst();

        while (!mxGarcomMenu.csmobile.mxEof(soITE)) {
            nValTot += mxGarcomMenu.csmobile.mxGetDouble(soITE, "qtd") * mxGarcomMenu.csmobile.mxGetDouble(soITE, "prc");
            soITE.moveToNext();
        }

        soITE.moveToFirst();

        return(nValTot);

    }

    private void MontaLista() {

        // Both labels add nVlrTxs regardless of the fee checkbox, so after a reload they show the
        // total with the fee until the checkbox changes.
        lbParcela.setText(Html.fromHtml("<b>Valor por pessoa</b> " + round(Double.valueOf((nValorTotal + nVlrTxs)/Integer.valueOf(edQtd.getText().toString())))));
        lbValorTotal.setText("R$" + NumberFormat.getCurrencyInstance().format((nValorTotal + nVlrTxs)).replace("R", "").replace("$", ""));

        // The adapter reads dsITE directly, so the list reflects mxitetmp as it stood when
        // FecharConta last reopened the cursor.
        dsItens = new CursorAdapter(this, dsITE) {

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_fechar_conta, parent, false);
                return retView;
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                TextView cDesOpc = (TextView) view.findViewById(R.id.lblFecharContaDescricao);
                TextView cPrcOpc = (TextView) view.findViewById(R.id.lblFecharContaPreco);
                TextView cQtdOpc = (TextView) view.findViewById(R.id.lblFecharContaQtd);

                cDesOpc.setTypeface(mxGarcomMenu.fontLista);
                cPrcOpc.setTypeface(mxGarcomMenu.fontLista);
                cQtdOpc.setTypeface(mxGarcomMenu.fontLista);

                // Every branch shows the stored description as it is, including the festival,
                // coupon and fee lines.
                if (mxGarcomMenu.csmobile.mxGetString(cursor, "pro").contains("estiv")){
                    cDesOpc.setText(mxGarcomMenu.csmobile.mxGetString(cursor, "pro"));
                } else if (mxGarcomMenu.csmobile.mxGetString(cursor, "pro").contains("desconto")){
                    cDesOpc.setText(mxGarcomMenu.csmobile.mxGetString(cursor, "pro"));
                } else if (mxGarcomMenu.csmobile.mxGetString(cursor, "pro").contains("axa de serv")) {
                    cDesOpc.setText(mxGarcomMenu.csmobile.mxGetString(cursor, "pro"));
                } else {
                    String cDesIte = mxGarcomMenu.csmobile.mxGetString(cursor, "pro");
                    cDesOpc.setText(cDesIte);
                }

                cDesOpc.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);
                cPrcOpc.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);
                cQtdOpc.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);

                // Each row's unit price is formatted in the device's currency style, with the
                // symbol letters replaced by a fixed "R$ ".
                String cPRC = "R$ " + NumberFormat.getCurrencyInstance().format(mxGarcomMenu.csmobile.mxGetDouble(cursor, "prc")).replace("R","").replace("$","");

                cPrcOpc.setText(cPRC);
                cQtdOpc.setText(mxGarcomMenu.csmobile.mxGetString(cursor, "qtd"));
            }
        };

        ListaItens.setAdapter(dsItens);
    }

    /**
     * Formats with two decimals and the default locale's separator. The "#" drops a zero integer
     * part, so 0.5 prints as ".50" or ",50". DecimalFormat rounds HALF_EVEN by default.
     */
    private String round(Double nValor) {
        DecimalFormat twoDForm = new DecimalFormat("#.00");
        return "R$" + twoDForm.format(nValor);
    }

    /**
     * new BigDecimal(double) keeps the exact binary value. A value like 2.675, stored slightly
     * below that, therefore becomes 2.67, and HALF_EVEN affects only exact ties such as 0.125,
     * which becomes 0.12.
     */
    private Double mxRound(Double nVal) {

        BigDecimal bd = new BigDecimal(nVal);
        bd = bd.setScale(2, RoundingMode.HALF_EVEN);
        return bd.doubleValue();

    }

    /**
     * Closes the table's open order. It appends every change as ";"-terminated statements in
     * cSqlAll and sends them in one alfredFazerPedido call. It returns "" on success, or text
     * containing "<ERRO>" on failure.
     */
    private String FecharContaConf(String cMesa, String cCPF, String cPagtos, String cDividirConta, String cMAC, boolean lInibeImpressaoConta) {

        ResultSet dtCLI = mxGarcomMenu.service.jdbcExecQuery("select CFIQFERPA,CFISTARPA,CFIQMFRPA from MXRPACFI where CFICODRPA = " + cMesa);
        ResultSet dtPED = mxGarcomMenu.service.jdbcExecQuery("select cficodped,cfidteped,cfihorped,cfiqfeped from mxpedcfi where cfitpvped <> '4' and substr(cfistaped,1,2) = 'Or' and cfincxped = 0 and CFIRPAPED = " + cMesa+" order by sr_recno");

        // A negative table status returns "" without touching the server, and confirmaAsyncTask
        // treats that as success.
        if (Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dtCLI, "cfistarpa"))<0){
            return "";
        }

        // With no open order, the table row is reset right away instead of through the script, and
        // the result counts as success.
        if (mxGarcomMenu.service.jdbcIsEmpty(dtPED)){
            mxGarcomMenu.service.jdbcExecSQL("update MXRPACFI set CFIQMFRPA = 0, CFIQFERPA = 0, CFISTARPA = -1, CFIMACRPA = '' where CFICODRPA = " + cMesa + ";");
            return "";
        }

        String cCodPed = mxGarcomMenu.service.jdbcGetString(dtPED,"cficodped");
        String cSqlIte,cSqlAll = "";
        String cFimComando = ";";
        String cMarcaData="<dat>",cMarcaHora="<hor>";
        String cValRod="";
        double nFestival = 0;

        // The config key is built from the first comma-separated part of the table status. For
        // example, "2" looks up 'CFIRD2CFG'. Without that config row, no festival lines are added.
        ResultSet dtCFG = mxGarcomMenu.service.jdbcExecQuery("select cfivalcfg from mxcfgcfi where cficmpcfg = 'CFIRD"+ mxGarcomMenu.service.jdbcGetString(dtCLI,"CFISTARPA").trim().split(",")[0] +"CFG'");
        if (!mxGarcomMenu.service.jdbcIsEmpty(dtCLI)) {
            // Only a positive status adds the adult festival line. Its quantity comes from the
            // order's CFIQFEPED and its code from RetornaCodigoFestival.
            if (Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dtCLI, "CFISTARPA")) > 0) {

                cSqlIte = "insert into mxitecfi (cfinljite,cfipedite,cfiproite,cfidesite,cfiqtdite,cfiprcite,cfiprlite,cfimacite,cfidatite,cfihorite,cfitriite,cfincmite,cfivnmite,cficsoite,cfinspite) values ((select trim(cfivalcfg) from mxcfgcfi where cficmpcfg = 'CFINLJCFG' limit 1)::int,<ped>,'<pro>','<des>',<qtd>,<prc>,<prc>,'<mac>','<dat>','<hor>',(select cfitrilis from mxliscfi where cficodlis = '<pro>'),(select cfincmlis from mxliscfi where cficodlis = '<pro>'),(select cfivnmlis from mxliscfi where cficodlis = '<pro>'),(select cficsolis from mxliscfi where cficodlis = '<pro>'),<nsp>)";

                if (!mxGarcomMenu.service.jdbcIsEmpty(dtCFG)) {

                    cValRod = RetornaValorFestival(cMesa, cCodPed, false);

                    cSqlIte = cSqlIte.replace("<ped>", cCodPed);
                    cSqlIte = cSqlIte.replace("<pro>", RetornaCodigoFestival(cMesa, false, dtCLI)).replace("<des>", "Festival").replace("<mac>", cMAC);

                    cSqlIte = cSqlIte.replace("<qtd>", mxGarcomMenu.service.jdbcGetString(dtPED, "CFIQFEPED").replace(",", "."));
                    cSqlIte = cSqlIte.replace("<prc>", cValRod.replace(",", "."));
                    cSqlIte = cSqlIte.replace("<dat>", mxGarcomMenu.service.jdbcGetString(dtPED, "CFIDTEPED"));
                    cSqlIte = cSqlIte.replace("<hor>", mxGarcomMenu.service.jdbcGetString(dtPED, "CFIHORPED"));

                    cSqlAll = cSqlAll + cSqlIte + cFimComando;
                    // Tracks the festival value being added, for example 3 x 50 = 150, because the
                    // stored order value read below does not yet include these queued lines.
                    nFestival += Double.valueOf(cValRod.replace(",", ".")) * Double.valueOf(mxGarcomMenu.service.jdbcGetString(dtPED, "CFIQFEPED").replace(",", "."));
                }

            }
        }

        if (!mxGarcomMenu.service.jdbcIsEmpty(dtCLI)) {
            // The child festival uses the table's CFIQMFRPA as quantity and also copies it onto
            // the order.
            if (Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dtCLI, "CFIQMFRPA"))>0){

                cSqlIte     = "insert into mxitecfi (cfinljite,cfipedite,cfiproite,cfidesite,cfiqtdite,cfiprcite,cfiprlite,cfimacite,cfidatite,cfihorite,cfitriite,cfincmite,cfivnmite,cficsoite,cfinspite) values ((select trim(cfivalcfg) from mxcfgcfi where cficmpcfg = 'CFINLJCFG' limit 1)::int,<ped>,'<pro>','<des>',<qtd>,<prc>,<prc>,'<mac>','<dat>','<hor>',(select cfitrilis from mxliscfi where cficodlis = '<pro>'),(select cfincmlis from mxliscfi where cficodlis = '<pro>'),(select cfivnmlis from mxliscfi where cficodlis = '<pro>'),(select cficsolis from mxliscfi where cficodlis = '<pro>'),<nsp>)";

                if (!mxGarcomMenu.service.jdbcIsEmpty(dtCFG)) {

                    cValRod = RetornaValorFestival(cMesa, cCodPed, true);

                    cSqlIte = cSqlIte.replace("<ped>", cCodPed);
                    cSqlIte = cSqlIte.replace("<pro>", RetornaCodigoFestival(cMesa, true, dtCLI)).replace("<des>", "Meio Festival").replace("<mac>", cMAC);

                    cSqlIte = cSqlIte.replace("<qtd>", mxGarcomMenu.service.jdbcGetString(dtCLI, "CFIQMFRPA").replace(",", "."));
                    cSqlIte = cSqlIte.replace("<prc>", cValRod.replace(",", "."));
                    cSqlIte = cSqlIte.replace("<dat>", mxGarcomMenu.service.jdbcGetString(dtPED, "CFIDTEPED"));
                    cSqlIte = cSqlIte.replace("<hor>", mxGarcomMenu.service.jdbcGetString(dtPED, "CFIHORPED"));

                    cSqlAll = cSqlAll + cSqlIte + cFimComando;
                    nFestival += Double.valueOf(cValRod.replace(",", ".")) * Double.valueOf(mxGarcomMenu.service.jdbcGetString(dtCLI, "CFIQMFRPA").replace(",", "."));
                    cSqlAll = cSqlAll + "update mxpedcfi set cfiqmfped = '"+mxGarcomMenu.service.jdbcGetString(dtCLI,"CFIQMFRPA").replace(",",".")+"' where cficodped = "+cCodPed + cFimComando;

                }

            }
        }

        // Joins the payment groups into one list. For example, "(a)(b)" becomes "a,b".
        String cPagtos1 = cPagtos.replace(")(",",").replace("(","").replace(")","");

        // Força liberação de todas mesas da sequencia (para não ficar nenhuma aberta)
        cSqlAll = cSqlAll + "update MXRPACFI set CFIQFERPA = 0, CFISTARPA = -2, CFIMACRPA = '' where CFICODRPA = " + cMesa + cFimComando;
        cSqlAll = cSqlAll + "update MXRPACFI set CFIQFERPA = 0, CFISTARPA = -2, CFIMACRPA = '' where CFICMPRPA = " + cMesa + cFimComando;

        // Pads the payment text to 50 characters and keeps the first 40. The cfivalped subquery
        // runs when the script executes, so it includes the festival lines queued above. A
        // non-numeric split count throws here, and confirmaAsyncTask catches it.
        cSqlAll = cSqlAll + "update mxpedcfi set cficpiped = '" + cCPF.replace("'","''") + "', cfiparped = "+String.valueOf(Integer.valueOf(cDividirConta.trim()))+", cfifpdped = 'Pagtos: "+String.format("%-50s",cPagtos1).substring(0,40).replace("'","''")+"', cfirepped = (select CFIREPRPA from MXRPACFI where CFICODRPA = "+cMesa+" limit 1), cfivalped = (select sum(cfiprcite*cfiqtdite) from mxitecfi where cfipedite = "+cCodPed+") where cficodped = "+cCodPed + cFimComando;

        // When the rod config exists, its trimmed value replaces the festival price as the base
        // for "F"-type percentage coupons.
        if (!mxGarcomMenu.service.jdbcIsEmpty(dtCFG))
            cValRod = mxGarcomMenu.service.jdbcGetString(dtCFG, "cfivalcfg").trim();

        // Read now, before the script runs, so this stored value lacks the queued festival lines.
        ResultSet dtValPed =  mxGarcomMenu.service.jdbcExecQuery("select cfivalped from mxpedcfi where cficodped = "+cCodPed);
        // The order's total with the festival lines above, as the queued update will sum it.
        double nTotalConta = Double.valueOf(mxGarcomMenu.service.jdbcGetString(dtValPed,"cfivalped")) + nFestival;

        // The coupon's CFIDTVTCP is computed here as CFIDTETCP + 7, which RetornaValorDesconto
        // then compares with today.
        ResultSet dtTCP = mxGarcomMenu.service.jdbcExecQuery("SELECT A.*, B.*, (B.CFIDTETCP + 7) AS CFIDTVTCP FROM MXCDPCFI A, MXTCPCFI B WHERE A.CFICODCDP = B.CFICDPTCP AND B.CFICPUTCP > 0 AND B.CFICPUTCP = (SELECT CFICODPED FROM MXPEDCFI WHERE cfitpvped <> '4' and SUBSTR(CFISTAPED,1,2) = 'Or' and cfincxped = 0 AND CFIRPAPED = "+cMesa+" ORDER BY SR_RECNO LIMIT 1)");
        if (!mxGarcomMenu.service.jdbcIsEmpty(dtTCP)) {

            // Runs right away, not in the script. It removes earlier coupon lines of this order,
            // so closing again does not duplicate them.
            mxGarcomMenu.service.jdbcExecSQL("delete from mxitecfi where cfiproite = '00.00.999' and cfidesite like '%Cupom de desconto%' and cfipedite = "+cCodPed);

            do {

                double nDesconto = RetornaValorDesconto(dtTCP, cValRod, nTotalConta);

                cSqlIte = "insert into mxitecfi (cfinljite,cfipedite,cfiproite,cfidesite,cfiqtdite,cfiprcite,cfiprlite,cfinspite,cfidatite,cfihorite) values ((select trim(cfivalcfg) from mxcfgcfi where cficmpcfg = 'CFINLJCFG' limit 1)::int,<ped>,'<pro>','<des>',<qtd>,<prc>,<prc>,<nsp>,'<dat>','<hor>')";
                cSqlIte = cSqlIte.replace("<ped>", cCodPed).replace("<pro>", "00.00.999");
                cSqlIte = cSqlIte.replace("<des>", "Cupom de desconto " + mxGarcomMenu.service.jdbcGetString(dtTCP, "CFINUMTCP")).replace("<qtd>", "1");
                // Coupons are stored as a single unit at a negative price. For example, a 20
                // discount becomes -20.0.
                cSqlIte = cSqlIte.replace("<prc>", String.valueOf((1 * -1) * nDesconto).replace(",", "."));
                // The date and hour are filled from the device clock at confirmation, unlike the
                // festival lines, which reuse the order's own date and hour.
                cSqlIte = cSqlIte.replace(cMarcaData,mxGarcomMenu.GetDate("D"));
                cSqlIte = cSqlIte.replace(cMarcaHora,mxGarcomMenu.GetDate("HH"));

                cSqlAll = cSqlAll + cSqlIte + cFimComando;

            }while (mxGarcomMenu.service.jdbcSkip(dtTCP));
        }

        double nTaxaServico = mxGarcomMenu.RetornaTaxaDeServico(false,false,true);

        if (nTaxaServico>0) {

            cSqlIte = "insert into mxitecfi (cfinljite,cfipedite,cfiproite,cfidesite,cfiqtdite,cfiprcite,cfiprlite,cfimacite,cfidatite,cfihorite,cfinspite) values ((select trim(cfivalcfg) from mxcfgcfi where cficmpcfg = 'CFINLJCFG' limit 1)::int,<ped>,'<pro>','<des>',<qtd>,<prc>,<prc>,'<mac>','<dat>','<hor>',<nsp>)";

            cSqlIte = cSqlIte.replace("<ped>", cCodPed).replace("<pro>", "00.00.998").replace("<des>", "Taxa de servico");
            cSqlIte = cSqlIte.replace("<mac>", cMAC).replace("<qtd>", "1");
            // The fee price is an SQL expression, evaluated in order within the script. It uses
            // cfivalped as set by the earlier update, so coupon lines queued after that update are
            // not in its base.
            cSqlIte = cSqlIte.replace("<prc>", "(select cfivalped from mxpedcfi where cficodped = " + cCodPed + ") * " + String.valueOf(nTaxaServico).replace(",", "."));

            cSqlIte = cSqlIte.replace(cMarcaData,mxGarcomMenu.GetDate("D"));
            cSqlIte = cSqlIte.replace(cMarcaHora,mxGarcomMenu.GetDate("HH"));

            cSqlAll = cSqlAll + cSqlIte + cFimComando;

        }else
            cSqlAll = cSqlAll + "delete from mxitecfi where cfiproite = '00.00.998' and cfipedite = " + cCodPed + cFimComando;


        // Coloca os valores totais do pedido
        cSqlAll = cSqlAll + "update mxpedcfi set cficudped = "+mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG,"cfirepcfg")+", cfivalped = (select sum(cfiprcite*cfiqtdite) from mxitecfi where cfiprcite > 0 and cfipedite = "+cCodPed+") where cficodped = "+cCodPed + cFimComando;

        if (lInibeImpressaoConta)
            cSqlAll = cSqlAll + "update mxpedcfi set cfioriped = 'C' where cficodped = "+cCodPed + cFimComando;

        String cRet = "";
        int nSeqEnv;

        // The order lookup uses mxGarcomMenu.cNumMesa, not cMesa. A null result means the query
        // failed, and the message carries the "<ERRO>" marker the caller checks for.
        ResultSet rsPedAux = mxGarcomMenu.service.jdbcExecQuery("select cfidiaped from mxpedcfi where cfitpvped <> '4' and substr(cfistaped,1,2) = 'Or' and cfincxped = 0 and cfirpaped = "+mxGarcomMenu.cNumMesa);
        if (rsPedAux==null)
            return("<ERRO> Falha na comunicação");

        // The next sequence number is cfidiaped + 1. For example, 4 gives 5, which fills every
        // <nsp> placeholder in the script.
        nSeqEnv = Integer.valueOf(mxGarcomMenu.service.jdbcGetString(rsPedAux,"cfidiaped").replace(",", ".")) +1 ;
        cSqlAll = cSqlAll.replace("<nsp>",String.valueOf(nSeqEnv).replace(",", "."));

        // Doubles every quote so the whole script fits inside one quoted SQL argument. An already
        // escaped '' therefore becomes ''''.
        cSqlAll = cSqlAll.replace("'","''");

        ResultSet rsAUX = mxGarcomMenu.service.jdbcExecQuery("select alfredFazerPedido('"+cSqlAll+"',"+String.valueOf(nSeqEnv)+","+mxGarcomMenu.cNumMesa+",'','')");
        if (rsAUX==null)
            cRet = "<ERRO>";
        else {

            try {
                // The server call reports failure as 2 in the first column. Any other value, or an
                // SQLException while reading it, decides between success and "<ERRO>".
                if (rsAUX.getInt(1) == 2)
                    cRet = "<ERRO>";

            }catch (SQLException e){
                return "<ERRO>";
            }

        }

        return cRet;


    }

    /**
     * Maps a festival list number to an item code. It takes the number from the table status, or
     * from the open order's CFITPVPED when the status is negative. Lists 1, 2 and 3 give a pair of
     * codes each, lMeio picks the second of the pair, and any other number gives "". For example,
     * list 2 with lMeio true gives "00.00.004".
     */
    private String RetornaCodigoFestival(String nCodCli,boolean lMeio, ResultSet dtCLI){

        String cRet = "";

        ResultSet dtAux;
        int nLisCli = 0;

        // Reuses the caller's table result when given, avoiding a second query. Otherwise it
        // fetches the table row by code.
        if (dtCLI==null)
            dtAux = mxGarcomMenu.service.jdbcExecQuery("SELECT * FROM MXRPACFI WHERE CFICODRPA=" + nCodCli);
        else
            dtAux = dtCLI;

        if (Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dtAux,"CFISTARPA"))<0) {
            ResultSet dtPed = mxGarcomMenu.service.jdbcExecQuery("SELECT CFITPVPED, CFIQFEPED FROM MXPEDCFI WHERE cfitpvped <> '4' and SUBSTR(CFISTAPED,1,2)='Or' and cfincxped = 0 AND CFIRPAPED=" + nCodCli);
            if (!mxGarcomMenu.service.jdbcIsEmpty(dtPed))
                nLisCli = Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dtPed,"CFITPVPED"));
        }else
            nLisCli = Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dtAux, "CFISTARPA"));

        if (nLisCli==1){
            if (lMeio==false)
               cRet = "00.00.001";
            else
               cRet = "00.00.002";
        } else
        if (nLisCli==2){
            if (lMeio==false)
                cRet = "00.00.003";
            else
                cRet = "00.00.004";
        } else
        if (nLisCli==3){
            if (lMeio==false)
                cRet = "00.00.005";
            else
                cRet = "00.00.006";
        }

        return cRet;

    }

    // Confirma o fechamento da conta
    class confirmaAsyncTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        /**
         * Empty means success. It is set in the background either to FecharContaConf's "<ERRO>"
         * text or to an exception's text, and checked in onPostExecute.
         */
        private String cErro = "";

        @Override
        protected void onPreExecute() {
            progressDialog = mxGarcomMenu.ShowProgress(mxFecharConta.this, false);
        }

        @Override
        protected Void doInBackground(Void... v) {

            try {

                // RetNumeroMesa turns the shared table text into the number used in the server
                // queries.
                String cNumMesa = mxGarcomMenu.RetNumeroMesa(mxFecharConta.this, mxGarcomMenu.cNumMesa);
                String cCPF = "";
                // Strips the label back to the bare CPF. For example, "CPF: 123" becomes "123",
                // and the initial "CPF:" becomes "".
                if (lbCpf!=null)
                    cCPF = lbCpf.getText().toString().replace(" ","").replace("CPF:","");

                String cRetorno = FecharContaConf(cNumMesa,cCPF,cSelPagto,edQtd.getText().toString(),mxGarcomMenu.GetMAC(mxFecharConta.this),false);
                if (cRetorno.contains("<ERRO>"))
                    cErro = cRetorno;

                // Local order tables are cleared only after a successful close, so a failed close
                // keeps the local data.
                if (cErro.trim().equals("")) {
                    mxGarcomMenu.csmobile.executeSQL("delete from mxitetmp");
                    mxGarcomMenu.csmobile.executeSQL("delete from mxitecfi");
                    mxGarcomMenu.csmobile.executeSQL("delete from mxciicfi");
                    mxGarcomMenu.csmobile.executeSQL("delete from mxpedcfi");
                    mxGarcomMenu.csmobile.executeSQL("delete from mxcdacfi");
                }

            }catch (Exception ex){
                // Any exception, including number parsing inside FecharContaConf, becomes the
                // error shown to the user.
                cErro = ex.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                // Dismissal is guarded, because the dialog's window may no longer be attached when
                // the task finishes.
                progressDialog.dismiss();
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // On success, it resets mxMesaMenu's static table and festival state, then relaunches
            // the app's launch activity with CLEAR_TOP so the screens above it are closed.
            if (cErro.equals("")) {
                mxMesaMenu.lMesaAberta = false;
                mxMesaMenu.lRodizio = false;
                mxMesaMenu.nQtdRodizio = 0;
                mxMesaMenu.cCodRodizio="";

                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage( getBaseContext().getPackageName() );
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            else
                mxGarcomMenu.alert(mxFecharConta.this,cErro);

        }

    }

    // Carrega itens da conta
    class atMontaLista extends AsyncTask<Void, Void, Void> {
        /**
         * Progress dialog shown while the bill is rebuilt. onPreExecute creates it on the UI
         * thread before the background step runs.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = mxGarcomMenu.ShowProgress(mxFecharConta.this,false);
        }

        @Override
        protected Void doInBackground(Void... v) {
            // CarregaIte also sets dsITE and nVlrTxs through FecharConta. All three are read only
            // in onPostExecute, after this step has finished.
            nValorTotal = CarregaIte();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            progressDialog.dismiss();

            // The list is rebuilt only when a cursor exists, so a table without a bill leaves the
            // list empty or unchanged.
            if (dsITE!=null)
                MontaLista();

            // The fee is shown in the device's currency format, and the +/- buttons parse this
            // text back into a number.
            edTxs.setText(NumberFormat.getCurrencyInstance().format(nVlrTxs));
        }
    }
}
