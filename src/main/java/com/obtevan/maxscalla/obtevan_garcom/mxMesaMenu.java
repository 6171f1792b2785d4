/*
 * Table entry screen, showing the table number and its open or closed status from shared static
 * fields. From here the guest can switch language, view Wi-Fi details, the accepted cards or the
 * about image, and enter the menu (mxCardapio) or the mxProcon screen. Staff get a
 * password-protected route to mxConfig and a long-press connectivity check. ReConfigLabels
 * rebuilds every label on create, on each language tap and on resume. onResume also reloads the
 * mxcfgcfi table into mxGarcomMenu.dsCFG and registers this screen as mxGarcomMenu.oFormAtivo.
 * When mxConfig returns a result intent under request code 9, the screen closes. Most handlers
 * call mxGarcomMenu.SetActive before doing their own work.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class mxMesaMenu extends Activity {
    /**
     * Read by ReConfigLabels to choose the status text, its color, and whether the open-table
     * button is shown.
     */
    public static boolean lMesaAberta = false;
    public static boolean lRodizio = false;
    public static int nQtdRodizio = 0;
    public static int nQtdCrianca = 0;
    public static String cCodRodizio = "0";
    public static String cCupomDesconto = "";

    public static String cIdentificaMesa = "0";

    static String cNumMesaMain = "0";

    ImageView btConfig;
    ImageView btPortugues;
    ImageView btIngles;
    ImageView btEspanhol;
    ImageView btProcon;
    ImageView btWifi;
    ImageView btAbout;

    AlertDialog.Builder alert;
    AlertDialog mydialog;
    EditText input;

    static Spinner inputCod;
    static EditText inputQtd;
    static EditText inputBoy;

    TextView btChamar;
    TextView btEntrar;
    TextView btAbreMesa;
    TextView btCartoes;

    TextView btGarcom;
    TextView btSugestoes;

    TextView lbMesa;
    TextView lbMesa2;
    TextView lbVersao;
    TextView lbMensagem;

    /**
     * The empty body swallows the back key, so the back button never closes this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * data is null when a child finished without a result intent, so nothing happens in that case.
     * Request code 9 is the mxConfig launch from inputSenha; any returned intent under it closes
     * this screen, whatever the result code. Request code 0, used for mxCardapio, has no effect
     * here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            @SuppressWarnings("unused")
            String cRet = data.getExtras().getString("retorno");
            if (requestCode == 9) {
                //sair
                this.finish();
            }

        }
    }

    /**
     * Reapplies every visible text through the mxGarcomMenu label helpers, passing Portuguese
     * defaults as fallbacks. The language buttons change mxGarcomMenu.cIdioma and then call this
     * method. It ends by updating the table line and its status from lMesaAberta.
     */
    private void ReConfigLabels() {

        mxGarcomMenu.ConfigLabel(getApplicationContext(), lbMesa, "");
        mxGarcomMenu.ConfigLabel(getApplicationContext(), lbMesa2, "");

        mxGarcomMenu.ConfigLabelSimples(getApplication(), btChamar, "Solicitar veículo");
        mxGarcomMenu.ConfigLabelSimples(getApplication(), btEntrar, "Entrar");
        mxGarcomMenu.ConfigLabelSimples(getApplication(), btAbreMesa, "Abrir a mesa");
        mxGarcomMenu.ConfigLabelSimples(getApplication(), btCartoes, "Cartões aceitos");
        mxGarcomMenu.ConfigLabelSimples(getApplication(), btSugestoes, "Sugestões");
        mxGarcomMenu.ConfigLabelSimples(getApplication(), btGarcom, "Chamar o garçom");

        // The configured message, kept when a language button relabels the screen; onResume sets
        // it again once it has reloaded the configuration.
        mxGarcomMenu.ConfigLabelNew(getApplication(), lbMensagem, mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG, "cfimticfg"), true);

        // With cNumMesa "12" and the default label, this shows "MESA 12 - ", and lbMesa2 completes
        // the line with the status.
        lbMesa.setText(mxGarcomMenu.CarregaIdiomaLabel(getApplication(), lbMesa, "lbEntradaNumMesa", "MESA ") + mxGarcomMenu.cNumMesa + " - ");
        // Open table: the open button is hidden and the status uses the marrom4 color. Closed
        // table: the button is shown and the status is red.
        if (lMesaAberta) {
            btAbreMesa.setVisibility(View.GONE);
            lbMesa2.setText(mxGarcomMenu.CarregaIdiomaLabel(getApplication(), lbMesa2, "lbEntradaStatusMesaAberta", "ABERTA"));
            lbMesa2.setTextColor(getResources().getColor(R.color.marrom4));
        } else {
            btAbreMesa.setVisibility(View.VISIBLE);
            lbMesa2.setText(mxGarcomMenu.CarregaIdiomaLabel(getApplication(), lbMesa2, "lbEntradaStatusMesaFechada", "FECHADA"));
            lbMesa2.setTextColor(Color.RED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //recarrega label traduzidas
        ReConfigLabels();

        //Forçar leitura da configuração
        mxGarcomMenu.oFormAtivo = this;

        // Reloading on every resume lets values saved in mxConfig (message, Wi-Fi, password) take
        // effect when the user returns. The message label is then set again from the fresh data.
        mxGarcomMenu.dsCFG = mxGarcomMenu.csmobile.executeQuery("select * from mxcfgcfi");
        mxGarcomMenu.ConfigLabelNew(getApplication(), lbMensagem, mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG, "cfimticfg"), true);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_mesa_menu);

        mxGarcomMenu.SetActive();

        btPortugues = (ImageView) this.findViewById(R.id.ivIdiomaPortugues);
        btIngles = (ImageView) this.findViewById(R.id.ivIdiomaIngles);
        btEspanhol = (ImageView) this.findViewById(R.id.ivIdiomaEspanhol);
        btProcon = (ImageView) this.findViewById(R.id.btnEntrarProcon);
        btWifi = (ImageView) this.findViewById(R.id.btnEntrarWifi);
        btAbout = (ImageView) this.findViewById(R.id.btnEntradaAbout);
        btConfig = (ImageView) this.findViewById(R.id.btnEntradaCfg);

        lbMesa = (TextView) this.findViewById(R.id.lbEntradaNumMesa);
        lbMesa2 = (TextView) this.findViewById(R.id.lbEntradaStatusMesa);

        btChamar = (TextView) this.findViewById(R.id.btnEntradaSolicitarVeiculo);
        btEntrar = (TextView) this.findViewById(R.id.btnEntradaEntrar);
        btAbreMesa = (TextView) this.findViewById(R.id.btnEntradaAbreMesa);

        btGarcom = (TextView) this.findViewById(R.id.btnEntradaChamargarcom);
        btSugestoes = (TextView) this.findViewById(R.id.btnEntradaSugestoes);
        btCartoes = (TextView) this.findViewById(R.id.btnEntradaCartoesAceitos);
        lbMensagem = (TextView) this.findViewById(R.id.lblEntradaMensagens);
        lbVersao = (TextView) this.findViewById(R.id.lblEntradaVersao);

        ReConfigLabels();

        // The version text is set once and is not passed through translation.
        lbVersao.setText(mxGarcomMenu.cVersao);

        // Each language button only changes the shared language name and relabels the screen.
        // Nothing is saved here.
        btPortugues.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                mxGarcomMenu.cIdioma = "Portugues";
                ReConfigLabels();
            }
        });

        btIngles.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                mxGarcomMenu.cIdioma = "Ingles";
                ReConfigLabels();
            }
        });

        btEspanhol.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                mxGarcomMenu.cIdioma = "Espanhol";
                ReConfigLabels();
            }
        });

        btWifi.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                final AlertDialog adWifi;
                AlertDialog.Builder wifi = new AlertDialog.Builder(mxMesaMenu.this);

                wifi.setInverseBackgroundForced(true);
                LinearLayout imWIFI = new LinearLayout(mxMesaMenu.this);
                imWIFI.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkin));
                TextView lbNomeWifi = new TextView(mxMesaMenu.this);
                TextView lbSenhaWifi = new TextView(mxMesaMenu.this);
                lbNomeWifi.setTextColor(getResources().getColor(R.color.azul_dialog));
                lbSenhaWifi.setTextColor(getResources().getColor(R.color.azul_dialog));

                // formato "nome|senha"
                String cSWI = mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG, "cfiswicfg");
                // The value is split only when it holds "|" and is not just "|". For example,
                // "NET|pw" becomes "NET#pw" and gives ["NET", "pw"]; the -1 limit keeps empty
                // parts, so "NET|" gives ["NET", ""]. Without "|", both labels stay empty.
                if (cSWI.contains("|") && !cSWI.equals("|")) {
                    cSWI = cSWI.replace("|", "#");
                    mxGarcomMenu.ConfigLabelSimples(mxMesaMenu.this, lbNomeWifi, cSWI.split("#", -1)[0]);
                    mxGarcomMenu.ConfigLabelSimples(mxMesaMenu.this, lbSenhaWifi, cSWI.split("#", -1)[1]);
                }
                imWIFI.setGravity(Gravity.BOTTOM);
                imWIFI.setOrientation(LinearLayout.VERTICAL);

                lbNomeWifi.setTextSize(16);
                lbSenhaWifi.setTextSize(16);

                // setPadding takes raw pixels, so these offsets are not scaled for screen density.
                imWIFI.setPadding(130, 0, 0, 8);
                ImageView imQRCODE = new ImageView(mxMesaMenu.this);
                imQRCODE.setImageDrawable(getResources().getDrawable(R.drawable.qrcode));
                imQRCODE.setPadding(195, 0, 0, 45);

                imWIFI.addView(imQRCODE);
                imWIFI.addView(lbNomeWifi);
                imWIFI.addView(lbSenhaWifi);

                wifi.setView(imWIFI);
                adWifi = wifi.create();

                // The dialog has no buttons; tapping anywhere on its layout dismisses it.
                imWIFI.setOnClickListener(new ImageView.OnClickListener() {
                    public void onClick(View view) {
                        adWifi.dismiss();
                    }
                });
                adWifi.show();
            }
        });

        btCartoes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                mxGarcomMenu.SetActive();

                final AlertDialog adCartoes;
                AlertDialog.Builder about = new AlertDialog.Builder(mxMesaMenu.this);
                about.setInverseBackgroundForced(true);
                ImageView imOK = new ImageView(mxMesaMenu.this);
                imOK.setImageDrawable(getResources().getDrawable(R.drawable.cartoes_aceitos));
                about.setView(imOK);
                adCartoes = about.create();

                // A tap on the image is the only way this dialog offers to close.
                imOK.setOnClickListener(new ImageView.OnClickListener() {
                    public void onClick(View view) {
                        adCartoes.dismiss();
                    }
                });
                adCartoes.show();
            }
        });

        btAbout.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                mxGarcomMenu.SetActive();
                final AlertDialog adAbout;
                AlertDialog.Builder about = new AlertDialog.Builder(mxMesaMenu.this);
                about.setInverseBackgroundForced(true);
                ImageView imOK = new ImageView(mxMesaMenu.this);
                imOK.setImageDrawable(getResources().getDrawable(R.drawable.about));
                about.setView(imOK);
                adAbout = about.create();

                imOK.setOnClickListener(new ImageView.OnClickListener() {
                    public void onClick(View view) {
                        adAbout.dismiss();
                    }
                });
                adAbout.show();
            }
        });

        btEntrar.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {
                mxGarcomMenu.SetActive();
                // Request code 0 is ignored by onActivityResult, so returning from the menu leaves
                // this screen open. onResume then refreshes its labels.
                mxMesaMenu.this.startActivityForResult(new Intent(mxMesaMenu.this, mxCardapio.class), 0);
            }
        });

        btProcon.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                mxGarcomMenu.SetActive();
                startActivity(new Intent(mxMesaMenu.this, mxProcon.class));
            }
        });

        btAbreMesa.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {
                mxGarcomMenu.SetActive();
                // Launches the same mxCardapio screen as Entrar, also with request code 0.
                GetAbreMesa();
            }
        });

        // Long press
        btConfig.setOnLongClickListener(new ImageView.OnLongClickListener() {
            // Returning false leaves the long press unconsumed, so Android can still deliver the
            // ordinary click on release. That click would open the password dialog as well.
            public boolean onLongClick(View V) {
                mxGarcomMenu.SetActive();
                new atTestaConexao().execute();
                return false;
            }
        });

        // click standard
        btConfig.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                mxGarcomMenu.SetActive();
                inputSenha();
            }
        });
    }

    private void GetAbreMesa() {
        startActivityForResult(new Intent(this, mxCardapio.class), 0);
    }

    /**
     * Collects the battery level, the Wi-Fi signal level, and whether the server answers a trivial
     * query. It does this off the UI thread and shows the results in an alert.
     */
    class atTestaConexao extends AsyncTask<Void, Void, Void> {
        Object dsCliAux;
        private ProgressDialog progressDialog;

        int nNivelBatery = 0;
        int nNivelSinal = 0;
        int nConexao = 0;

        @Override
        protected void onPreExecute() {
            // The progress dialog is created on the UI thread before the background work starts,
            // and onPostExecute dismisses it.
            progressDialog = mxGarcomMenu.ShowProgress(mxMesaMenu.this, false);
        }

        @Override
        protected Void doInBackground(Void... v) {
            nNivelBatery = mxGarcomMenu.GetBatteryStatus(mxMesaMenu.this);
            WifiManager oWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // With 5 levels, calculateSignalLevel maps the RSSI to a value from 0 to 4.
            nNivelSinal = WifiManager.calculateSignalLevel(oWifi.getConnectionInfo().getRssi(), 5);
            // Any non-null result from the "select 1" query counts as a working server connection.
            if (mxGarcomMenu.service.jdbcExecQuery("select 1") != null) {
                nConexao = 1;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

            String cMsg = "Nivel de bateria = " + String.valueOf(nNivelBatery) + "%\n";
            cMsg += "Nivel do sinal de rede = " + String.valueOf(nNivelSinal) + "\n\n";
            // Failure is reported if either check fails. For example, battery 80, signal 0 and a
            // successful query still produce the failure message.
            if (nConexao == 0 || nNivelSinal == 0) {
                cMsg += "ATENÇÃO\n\nFalha na conexão com o servidor";
            } else {
                cMsg += "Conexão estabelecida com sucesso";
            }

            mxGarcomMenu.alert(mxMesaMenu.this, cMsg);
        }
    }

    /**
     * Builds a password dialog through mxGarcomMenu.mxDialog, with a label and a masked field plus
     * Confirm and Cancel buttons. The dialog is kept in mydialog and the field in input, so the
     * click handlers can read them.
     */
    private void inputSenha() {


        final TextView lbInut = new TextView(this);
        final Button btOK = new Button(this);
        final Button btNO = new Button(this);
        lbInut.setTextSize(16);
        mxGarcomMenu.ConfigBtn(this, btOK, "Confirmar");
        mxGarcomMenu.ConfigBtn(this, btNO, "Cancelar");
        mxGarcomMenu.ConfigLabelNew(this, lbInut, "Informe a senha de acesso.", true);

        input = new EditText(this);
        // The password variation hides the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        View aFI[] = {lbInut, input};
        View aBT[] = {btOK, btNO};

        mydialog = mxGarcomMenu.mxDialog(this, "", aFI, aBT);

        btOK.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                mxGarcomMenu.SetActive();
                // Same exact, untrimmed match against "cfisencfg" as in mxInformarSenha. On a
                // mismatch the dialog stays open for another try.
                if (!mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG, "cfisencfg").equals(input.getText().toString())) {
                    mxGarcomMenu.alert(mxMesaMenu.this, "Senha inválida.");
                    return;
                }

                // chama o formulário de configuração
                mxMesaMenu.this.startActivityForResult(new Intent(mxMesaMenu.this, mxConfig.class), 9);

                ((AlertDialog) v.getTag()).dismiss();
                mydialog = null;
            }
        });

        btNO.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                mxGarcomMenu.SetActive();
                ((AlertDialog) v.getTag()).dismiss();
                mydialog = null;
            }
        });

        mydialog.show();
    }

}
