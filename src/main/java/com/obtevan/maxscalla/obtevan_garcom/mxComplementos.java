/*
 * Shows one menu item's description and an editable note, and hands the edited note back to the
 * screen that started it. onCreate reads the item code cCodLis and the current note cObsLis from
 * the intent extras. It looks up the description in the local table mxliscfi by that code and
 * fills the note field. Confirm returns the note under the key "OBS" with RESULT_OK. Cancel closes
 * the screen without a result.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class mxComplementos extends Activity {
    LinearLayout llPainel1;
    LinearLayout llPainel2;
    TextView btConf;
    TextView lbProduto;
    EditText edOBS;
    String cCodLis;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_complementos);
        //=========== Objetos Básicos ===========
        TextView btConf = (TextView) findViewById(R.id.btnFazerPedidoConfirmar);
        TextView btCanc = (TextView) findViewById(R.id.btnFazerPedidoCancelar);
        LinearLayout pnBotoes = (LinearLayout)findViewById(R.id.cardapio_pnBotoes);

        //=========== INICIALIZAÇÃO DE PARÂMETROS ===========
        LinearLayout.LayoutParams llPnBotoes = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mxGarcomMenu.nHeiBtn);
        pnBotoes.setLayoutParams(llPnBotoes);

        //=========== OBJETOS DA TELA ===========
        TextView lbTitulo = (TextView)findViewById(R.id.complementos_Titulo);
        llPainel1 = (LinearLayout)findViewById(R.id.complementos_Painel1);
        llPainel2 = (LinearLayout)findViewById(R.id.complementos_Painel2);
        lbProduto = (TextView)findViewById(R.id.complementos_Descricao);
        edOBS = (EditText)findViewById(R.id.complementoObs);

        // Both panels are emptied of any views the layout placed in them before the screen is
        // shown.
        llPainel1.removeAllViews();
        llPainel2.removeAllViews();

        // Without extras the description and note keep whatever the layout gives them, and cCodLis
        // stays null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            cCodLis  = b.getString("cCodLis");

            // Single quotes in the code are doubled so the code stays inside the SQL literal;
            // String.valueOf turns a missing code into the text "null", which then simply matches
            // no row.
            Cursor dtLIS = mxGarcomMenu.csmobile.executeQuery("select cfideslis,cfigpflis from mxliscfi where cficodlis = '"+String.valueOf(cCodLis).replace("'","''")+"'");
            // When no row matches, the description keeps its layout text; the cursor is closed in
            // both cases.
            if (dtLIS.getCount() > 0) lbProduto.setText(mxGarcomMenu.csmobile.mxGetString(dtLIS,"cfideslis"));
            dtLIS.close();

            edOBS.setText(b.getString("cObsLis"));
        }

        lbTitulo.setTextSize(15);
        lbTitulo.setTypeface(mxGarcomMenu.fontBotoes);
        lbProduto.setTypeface(mxGarcomMenu.fontTitulo);
        lbProduto.setTextSize(14);

        btConf.setTextSize(16);
        btConf.setTypeface(mxGarcomMenu.fontBotoes);
        btCanc.setTextSize(16);
        btCanc.setTypeface(mxGarcomMenu.fontBotoes);

        // The note is read at click time, so it includes any edits made on this screen.
        btConf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("OBS", edOBS.getText().toString());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // finish without setResult gives the caller RESULT_CANCELED and no data, so the note it
        // already holds stays unchanged.
        btCanc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
