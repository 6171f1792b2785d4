/*
 * Lists the items of the open order for the current table and shows their total. onCreate shows
 * the table number and starts consultaAsyncTask. The task's background step reads the item rows
 * through mxGarcomMenu.service and copies them into the local table consulta_itens, adding up
 * price times quantity into nTotal. onPostExecute then shows the total, binds consulta_itens to
 * the list through a cursor adapter and reports any error. The activity owns the cursor the
 * adapter reads and closes it in onDestroy.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

public class mxConsultarPedidos extends Activity {
    /**
     * Created in CarregaGrid and read by the adapter; it stays open while the list shows it.
     */
    Cursor cursorItens;
    ListView grItens;
    CursorAdapter caItens;
    /**
     * Set to 2 in onCreate; onPostExecute starts the periodic list refresh only for other values.
     */
    int nTipo;
    TextView btVoltar;
    TextView lbTotal;
    TextView lbNumMesa;
    TextView lbTitulo;
    TextView lbQtdFestival;
    TextView lbStaMesa;
    TextView lbDesFestival;
    TextView lbDesMesa;
    /**
     * Written on the background thread and read in onPostExecute, which runs only after
     * doInBackground returns.
     */
    double nTotal;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is null when the started screen closes without a result, and then nothing happens.
        if(data != null) {
            try {
                Bundle extras = data.getExtras();
                String texto = extras.getString("retorno");
                // Only request code 3 is handled: when the returned text equals a fixed marker,
                // this screen passes its own fixed marker back to its caller with RESULT_OK and
                // closes. A missing extra makes texto null, and the resulting exception is shown
                // as an alert.
                if(requestCode == 3) {
                    if (texto.equals("null#N")) {
                        Intent retorno = new Intent();
                        retorno.putExtra("retorno",  "0#0#R");
                        setResult(Activity.RESULT_OK, retorno);
                        finish();
                    }
                }
            } catch(Exception ex) {
                mxGarcomMenu.alert(this, ex.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_consultar_pedidos);

        nTipo = 2;

        lbNumMesa = (TextView) findViewById(R.id.consumo_Mesa);
        lbTotal     = (TextView) findViewById(R.id.consumo_total);

        // The raw table number is shown here; the background step converts it with RetNumeroMesa
        // before using it in the query.
        lbNumMesa.setText(mxGarcomMenu.cNumMesa);

        grItens = (ListView)findViewById(R.id.grConsultaItens);
        new consultaAsyncTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is null when the grid was never loaded, for example if the screen closes
        // before the task ends.
        if (cursorItens != null) cursorItens.close();
    }

    class consultaAsyncTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        /**
         * An empty text means success; onPostExecute alerts only when this holds a message.
         */
        String cErro = "";

        @Override
        protected void onPreExecute() {
            // The dialog is created on the UI thread before the background work starts and is
            // dismissed in onPostExecute.
            progressDialog = mxGarcomMenu.ShowProgress(mxConsultarPedidos.this,false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String cInsert;
            String cInsAux;

            try {
                // Reset so a new run does not add to the previous total.
                nTotal = 0;

                // The query takes the items of the first order whose status begins with a fixed
                // two-letter code and whose cfirpaped equals the converted table number. It skips
                // items whose description contains a fixed pattern and returns the newest first by
                // sr_recno.
                String cNumMesa = mxGarcomMenu.RetNumeroMesa(mxConsultarPedidos.this,mxGarcomMenu.cNumMesa);
                ResultSet dsItens = mxGarcomMenu.service.jdbcExecQuery("select cfiqtdite, cfidesite, cfidatite, cfihorite, cfiproite, cfiprcite, sr_recno from mxitecfi"+
                        " where cfidesite not like '%estiva%'"+
                        " and cfipedite = (select cficodped from mxpedcfi where substr(cfistaped,1,2) = 'Or' and cfirpaped = "+cNumMesa+" limit 1)" +
                        " order by sr_recno desc");

                // The local table is dropped and recreated before the null check, so a failed
                // query still leaves an empty table and the grid shows no stale rows.
                mxGarcomMenu.csmobile.executeSQL("drop table if exists consulta_itens");
                mxGarcomMenu.csmobile.executeSQL("create table consulta_itens (sta integer, qtd integer, des text, dat text, hor text, cod text, prc real, sr_recno integer)");

                // A null result counts as a connection failure; an empty result is not an error
                // and returns with a total of 0.
                if (dsItens == null) cErro = "Falha na conexão";
                if ((dsItens == null)||(mxGarcomMenu.service.jdbcIsEmpty(dsItens))) return null;

                // The template is copied for each row. Text values have single quotes doubled, and
                // numeric values have their comma replaced with a dot so SQLite reads them as
                // numbers, for example "2,5" becomes 2.5. sta is always stored as 0.
                cInsert = "insert into consulta_itens (qtd,des,dat,hor,cod,prc,sta,sr_recno) values (<qtd>,'<des>','<dat>','<hor>', '<cod>', <prc>, 0, <recno>)";

                // The current row is inserted before jdbcSkip is called, and the loop continues
                // while jdbcSkip returns true.
                do {
                    cInsAux = cInsert;
                    cInsAux = cInsAux.replace("<qtd>",mxGarcomMenu.service.jdbcGetString(dsItens, "cfiqtdite").replace(",","."));
                    cInsAux = cInsAux.replace("<des>",mxGarcomMenu.service.jdbcGetString(dsItens, "cfidesite").replace("'","''"));
                    // A trailing " 00:00:00" time part is removed from the date, leaving only the
                    // text before it.
                    cInsAux = cInsAux.replace("<dat>",mxGarcomMenu.service.jdbcGetString(dsItens, "cfidatite").replace(" 00:00:00","").replace("'","''"));
                    cInsAux = cInsAux.replace("<hor>",mxGarcomMenu.service.jdbcGetString(dsItens, "cfihorite").replace("'","''"));
                    cInsAux = cInsAux.replace("<cod>",mxGarcomMenu.service.jdbcGetString(dsItens, "cfiproite").replace("'","''"));
                    cInsAux = cInsAux.replace("<prc>",mxGarcomMenu.service.jdbcGetString(dsItens, "cfiprcite").replace(",","."));
                    cInsAux = cInsAux.replace("<recno>",mxGarcomMenu.service.jdbcGetString(dsItens, "sr_recno").replace(",","."));
                    mxGarcomMenu.csmobile.executeSQL(cInsAux);

                    // For example, price "12,50" and quantity "2" add 25.0. Non-numeric text makes
                    // Double.valueOf throw, which ends the loop; rows inserted before that point
                    // stay in the table.
                    nTotal+= (Double.valueOf(mxGarcomMenu.service.jdbcGetString(dsItens, "cfiprcite").replace(",",".")) * Double.valueOf(mxGarcomMenu.service.jdbcGetString(dsItens, "cfiqtdite").replace(",",".")));

                } while (mxGarcomMenu.service.jdbcSkip(dsItens));
            } catch (Exception ex) {
                // Every exception, parsing errors included, is reported with the same connection
                // message.
                cErro = "Falha na conexão";
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

            // The default-locale currency text has every "R" and "$" removed, so in a Brazilian
            // locale "R$ 25,00" becomes " 25,00".
            lbTotal.setText(NumberFormat.getCurrencyInstance().format(nTotal).replace("R","").replace("$",""));
            // The grid is loaded even after an error, showing whatever rows were inserted before
            // it.
            CarregaGrid();
            if (nTipo != 2) Lista();
            if (!cErro.equals("")) mxGarcomMenu.alert(mxConsultarPedidos.this, cErro);
        }

        private void CarregaGrid() {
            // CursorAdapter needs an _id column, so a constant 0 is added to every row.
            cursorItens = mxGarcomMenu.csmobile.executeQuery("select 0 as _id, * from consulta_itens");
            // With no rows no adapter is set, and caItens stays null.
            if ((cursorItens != null) && (cursorItens.getCount() > 0) ) {
                caItens = new ResourceCursorAdapter(mxConsultarPedidos.this, R.layout.lista_fechar_conta, cursorItens) {
                    TextView cDesOpc;
                    TextView cQtdOpc;
                    TextView cPrcOpc;

                    // Row views are looked up again on every bind. The later size and typeface
                    // calls override the earlier ones, so nSizeFont is the size that takes effect.
                    public void bindView(View view, Context context, Cursor c) {
                        cDesOpc = (TextView) view.findViewById(R.id.lblFecharContaDescricao);
                        cQtdOpc = (TextView) view.findViewById(R.id.lblFecharContaQtd);
                        cPrcOpc = (TextView) view.findViewById(R.id.lblFecharContaPreco);

                        mxGarcomMenu.ConfigLabelSimples(context, cDesOpc,      "");
                        mxGarcomMenu.ConfigLabelSimples(context, cQtdOpc,      "");
                        mxGarcomMenu.ConfigLabelSimples(context, cPrcOpc,      "");

                        cDesOpc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        cQtdOpc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        cPrcOpc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                        cDesOpc.setTypeface(cDesOpc.getTypeface(), Typeface.BOLD);
                        cQtdOpc.setTypeface(cDesOpc.getTypeface(), Typeface.BOLD);
                        cPrcOpc.setTypeface(cDesOpc.getTypeface(), Typeface.BOLD);

                        // The description comes from CarregaIdiomaCadastro using the item code,
                        // not from the des column stored in consulta_itens.
                        String cDesIte = mxGarcomMenu.CarregaIdiomaCadastro(context,"LIS",mxGarcomMenu.csmobile.mxGetString(c,"cod"));
                        cDesOpc.setText(cDesIte);
                        cQtdOpc.setText(mxGarcomMenu.csmobile.mxGetString(c, "qtd"));
                        // This shows the unit price, not price times quantity, with the
                        // formatter's symbols removed and "R$ " added back in front.
                        cPrcOpc.setText("R$ "+NumberFormat.getCurrencyInstance().format(mxGarcomMenu.csmobile.mxGetDouble(c, "prc")).replace("R","").replace("$",""));

                        cDesOpc.setTextSize(TypedValue. COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);
                        cPrcOpc.setTextSize(TypedValue. COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);
                        cQtdOpc.setTextSize(TypedValue. COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);

                        cDesOpc.setTypeface(cDesOpc.getTypeface(), Typeface.BOLD);
                        cQtdOpc.setTypeface(cQtdOpc.getTypeface(), Typeface.BOLD);
                        cPrcOpc.setTypeface(cPrcOpc.getTypeface(), Typeface.BOLD);

                        cPrcOpc.setTextColor(getResources().getColor(R.color.gray));
                        cQtdOpc.setTextColor(getResources().getColor(R.color.gray));
                    }
                };

                grItens.setAdapter(caItens);
                grItens.setDividerHeight(0);
            }
        }

        /**
         * The item hour "HH:MM:SS" is turned into seconds since midnight, for example "12:30:15"
         * gives 45015, and compared with the value from GetDate("H"). The preparation time in
         * minutes comes first from the item, then from its cfict2lis category and then from its
         * cfict1lis department.
         */
        private void CalculaTempo(TextView cHor, CheckBox cSta, Cursor c) {
            String cHorAux = cHor.getText().toString();
            int nNowAux = Integer.valueOf(mxGarcomMenu.GetDate("H"));
            int nHorAux = Integer.valueOf(cHorAux.split(":")[0]) * 60 * 60 + Integer.valueOf(cHorAux.split(":")[1]) * 60 + Integer.valueOf(cHorAux.split(":")[2]);
            Cursor dsLIS = mxGarcomMenu.csmobile.executeQuery("select cfict1lis, cfict2lis, cfitealis from mxliscfi where cficodlis = '" + mxGarcomMenu.csmobile.mxGetString(c, "cod").replace("'","''") + "'");
            int nTempo = mxGarcomMenu.csmobile.mxGetInteger(dsLIS,"cfitealis");

            if (nTempo<=0) {
                nTempo = mxGarcomMenu.csmobile.mxGetInteger(mxGarcomMenu.csmobile.executeQuery("select cfiteactg from mxctgcfi where cficodctg = '" + mxGarcomMenu.csmobile.mxGetString(dsLIS,"cfict2lis").replace("'","''") + "'"),"cfiteactg");
                if (nTempo<=0) {
                    nTempo = mxGarcomMenu.csmobile.mxGetInteger(mxGarcomMenu.csmobile.executeQuery("select cfiteadep from mxdepcfi where cficoddep = '" + mxGarcomMenu.csmobile.mxGetString(dsLIS,"cfict1lis").replace("'","''") + "'"),"cfiteadep");
                }
            }

            // When none of the three sources is positive, the time is 1800 seconds; otherwise
            // minutes become seconds, so 20 becomes 1200.
            if (nTempo<=0) nTempo = 1800; else nTempo = nTempo*60;

            // The item counts as in progress only when it was ordered before now and its ready
            // time is still ahead. With 45015, 1200 and now 45600, the remaining 615 seconds give
            // 615/60 + 1 = 11 minutes, and the box is disabled. An hour later than now, for
            // example after midnight, falls to the "not arrived" text.
            if (((nHorAux + nTempo) > nNowAux) && (nHorAux < nNowAux)) {
                cSta.setText(String.valueOf(((nHorAux + nTempo - nNowAux) / 60)+1)+" "+mxGarcomMenu.CarregaIdiomaLabel(mxConsultarPedidos.this, null, "lbNaoChegou2", "minuto(s) para entrega"));
                cSta.setEnabled(false);
            } else
                cSta.setText(mxGarcomMenu.CarregaIdiomaLabel(mxConsultarPedidos.this,null,"lbNaoChegou","Não chegou"));

            dsLIS.close();
        }

        /**
         * The timer fires immediately and then every 15000 ms on its own thread. It posts to a
         * Handler created here on the UI thread, because notifyDataSetChanged must run on the
         * thread that owns the list.
         */
        private void Lista() {
            //Atualiza a lista periodicamente
            Timer tmLista = new Timer();
            TimerTask ttAux = new TimerTask() {
                private Handler updateUI = new Handler() {
                    public void dispatchMessage(Message msg) {
                        super.dispatchMessage(msg);

                        caItens.notifyDataSetChanged();
                    }
                };

                public void run() {
                    updateUI.sendEmptyMessage(0);
                }
            };

            tmLista.scheduleAtFixedRate(ttAux, 0, 15000);
        }
    }
}
