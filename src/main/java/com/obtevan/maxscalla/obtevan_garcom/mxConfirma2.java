/*
 * Shows a confirmation message passed in the "MSG" extra and offers back and confirm actions. Back
 * closes only this screen. Confirm also finishes the activity stored in mxGarcomMenu.contextMsg
 * before closing itself, so both screens go away together. Neither action sets a result.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class mxConfirma2 extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_confirma2);

        TextView lbTitulo = (TextView) findViewById(R.id.confirma2Titulo);
        TextView btVoltar = (TextView) findViewById(R.id.confirma2Cancelar);
        TextView btConfir = (TextView) findViewById(R.id.confirma2Confirmar);
        EditText edMsg    = (EditText) findViewById(R.id.confirma2Msg);

        edMsg.setTypeface(mxGarcomMenu.fontLista);
        lbTitulo.setTypeface(mxGarcomMenu.fontBotoes);
        lbTitulo.setTextSize(15);

        btVoltar.setTypeface(mxGarcomMenu.fontBotoes);
        btVoltar.setTextSize(16);
        btConfir.setTypeface(mxGarcomMenu.fontBotoes);
        btConfir.setTextSize(16);

        // The field is cleared first so that without extras it shows nothing rather than the
        // layout text.
        edMsg.setText("");

        Bundle b = getIntent().getExtras();
        if (b != null) {
            edMsg.setText(b.getString("MSG"));
        }

        btVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btConfir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored context is cast to Activity; when nothing is stored, only this screen
                // closes.
                if (mxGarcomMenu.contextMsg != null) ((Activity)mxGarcomMenu.contextMsg).finish();
                finish();
            }
        });
    }
}
