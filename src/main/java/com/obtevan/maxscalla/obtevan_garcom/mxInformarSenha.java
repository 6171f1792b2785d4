/*
 * Guards the mxConfig screen with a password. The typed text is compared with the "cfisencfg"
 * column of the shared configuration dataset mxGarcomMenu.dsCFG, read through
 * csmobile.mxGetString. On a match the screen hides the keyboard, starts mxConfig and finishes
 * itself. On a mismatch it shows an alert and stays open for another try. Cancel only hides the
 * keyboard and closes.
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

public class mxInformarSenha extends Activity {
    EditText edSenha;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_informar_senha);

        TextView btConf = (TextView) this.findViewById(R.id.btnSenhaConfirmar);
        TextView btCanc = (TextView) this.findViewById(R.id.btnSenhaCancelar);
        TextView lbTitulo = (TextView) this.findViewById(R.id.senha_Titulo);

        edSenha = (EditText) this.findViewById(R.id.senhaText);

        lbTitulo.setTextSize(16);
        lbTitulo.setTypeface(mxGarcomMenu.fontBotoes);

        edSenha.setTextSize(16);
        edSenha.setTypeface(mxGarcomMenu.fontBotoes);

        btConf.setTextSize(16);
        btConf.setTypeface(mxGarcomMenu.fontBotoes);
        btCanc.setTextSize(16);
        btCanc.setTypeface(mxGarcomMenu.fontBotoes);

        btConf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The comparison is exact and case-sensitive, with no trimming, and it reads
                // whatever dsCFG currently holds, so that dataset must already be loaded.
                if (!mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG, "cfisencfg").equals(edSenha.getText().toString())) {
                    mxGarcomMenu.alert(mxInformarSenha.this, "Senha inválida.");
                } else {
                    hideKeyboard(mxInformarSenha.this, edSenha);

                    // This class defines no onActivityResult, and it finishes right after the
                    // launch, so request code 0 is not consumed here.
                    mxInformarSenha.this.startActivityForResult(new Intent(mxInformarSenha.this, mxConfig.class), 0);

                    mxInformarSenha.this.finish();
                }
            }
        });

        btCanc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard(mxInformarSenha.this, edSenha);

                mxInformarSenha.this.finish();
            }
        });
    }

    /**
     * Hides the soft keyboard for the given view's window, using flags 0.
     */
    private void hideKeyboard(Context mContext, View mEditText) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
