/*
 * Collects a CPF in a single-field form. The field can be prefilled from the launching intent's
 * "CPF" extra. Confirm returns the typed text under that same key with RESULT_OK, but only if the
 * field is blank or passes mxValidarCpf.check; otherwise a localized alert is shown and the screen
 * stays open. Cancel closes without setting a result. Both buttons hide the soft keyboard before
 * finishing, and all text uses the shared mxGarcomMenu.fontBotoes typeface.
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

public class mxInformarCPF extends Activity {
    EditText edCPF;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_informar_cpf);

        TextView btConf = (TextView) this.findViewById(R.id.btnCpfConfirmar);
        TextView btCanc = (TextView) this.findViewById(R.id.btncpfCancelar);
        TextView lbTitulo = (TextView) this.findViewById(R.id.cpf_Titulo);

        edCPF = (EditText) this.findViewById(R.id.cpfText);

        lbTitulo.setTextSize(16);
        lbTitulo.setTypeface(mxGarcomMenu.fontBotoes);

        edCPF.setTextSize(26);
        edCPF.setTypeface(mxGarcomMenu.fontBotoes);

        Bundle b = getIntent().getExtras();
        // Extras are null when the caller passed none, so the prefill is skipped and the field
        // keeps its layout default.
        if (b != null) {
            edCPF.setText(b.getString("CPF"));
        }

        btConf.setTextSize(16);
        btConf.setTypeface(mxGarcomMenu.fontBotoes);
        btCanc.setTextSize(16);
        btCanc.setTypeface(mxGarcomMenu.fontBotoes);

        btConf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent cRet;

                String cCpfAux = edCPF.getText().toString();

                // lCpf starts true, so blank or whitespace-only input counts as valid and only
                // non-blank text is checked. For example, "   " is returned unchanged as "   ".
                boolean lCpf = true;
                if (!cCpfAux.trim().equals("")) {
                    if (!mxValidarCpf.check(cCpfAux)) {
                        lCpf = false;
                    }
                }
                if (!lCpf) {
                    mxGarcomMenu.alert(mxInformarCPF.this, mxGarcomMenu.CarregaIdiomaLabel(mxInformarCPF.this, null, "lbInformeCpfErro", "CPF inválido."));
                } else {

                    hideKeyboard(mxInformarCPF.this, edCPF);

                    cRet = new Intent();
                    // The raw field text is returned without trimming, exactly as it was
                    // validated.
                    cRet.putExtra("CPF", edCPF.getText().toString());
                    mxInformarCPF.this.setResult(RESULT_OK, cRet);

                    mxInformarCPF.this.finish();
                }
            }
        });

        btCanc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hideKeyboard(mxInformarCPF.this, edCPF);

                // No setResult here, so the caller receives Activity's default RESULT_CANCELED
                // with no data intent.
                mxInformarCPF.this.finish();
            }
        });

    }

    /**
     * Asks the input method service to hide the soft keyboard bound to the given view's window,
     * with no flags.
     */
    private void hideKeyboard(Context mContext, View mEditText) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
