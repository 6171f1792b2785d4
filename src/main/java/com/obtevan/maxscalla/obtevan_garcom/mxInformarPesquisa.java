/*
 * Prompts for a search text and hands it back through shared static state rather than through the
 * result intent. Confirm stores the text in mxCardapio.cPesquisa, sets RESULT_OK with an empty
 * intent, hides the keyboard and finishes. Cancel hides the keyboard and finishes, leaving
 * cPesquisa as it was. The caller therefore has to read mxCardapio.cPesquisa after seeing
 * RESULT_OK.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class mxInformarPesquisa extends Activity {
    EditText edPesquisa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_informar_pesquisa);

        TextView btConf = (TextView) this.findViewById(R.id.btnPesquisaConfirmar);
        TextView btCanc = (TextView) this.findViewById(R.id.btnPesquisaCancelar);
        TextView lbTitulo = (TextView) this.findViewById(R.id.pesquisa_Titulo);

        edPesquisa = (EditText) this.findViewById(R.id.pesquisaText);

        lbTitulo.setTextSize(16);
        lbTitulo.setTypeface(mxGarcomMenu.fontBotoes);

        edPesquisa.setTextSize(16);
        edPesquisa.setTypeface(mxGarcomMenu.fontBotoes);

        btConf.setTextSize(16);
        btConf.setTypeface(mxGarcomMenu.fontBotoes);
        btCanc.setTextSize(16);
        btCanc.setTypeface(mxGarcomMenu.fontBotoes);

        btConf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty field still overwrites any earlier search term, with "".
                mxCardapio.cPesquisa = edPesquisa.getText().toString();
                Intent retorno = new Intent();
                // The intent carries no extras, so only the result code signals that a new term
                // was confirmed.
                mxInformarPesquisa.this.setResult(RESULT_OK, retorno);

                hideKeyboard(mxInformarPesquisa.this, edPesquisa);

                mxInformarPesquisa.this.finish();
            }
        });

        btCanc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard(mxInformarPesquisa.this, edPesquisa);

                mxInformarPesquisa.this.finish();
            }
        });
    }

    /**
     * Hides the soft keyboard attached to the given view's window, using the input method service.
     */
    private void hideKeyboard(Context mContext, View mEditText) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
