/*
 * Shows the order items saved on the device, lets the waiter change or remove them, and sends them
 * to the server as one new round of the table's open order. onCreate runs CarregaItens and then
 * MostraTotais. The confirm button either opens the tag panel (EnvioNfc) or calls ExecutaEnvio
 * directly. A scanned tag (showNfcId) or a typed one also ends in ExecutaEnvio, which starts
 * atFazerPedido. That task builds one SQL text with placeholders and hands it to FazerPedido.
 * Fields such as cTag, cErro, nSeqPedido and the static fields of mxGarcomMenu and mxMesaMenu
 * carry state between these steps and across retries.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.IOException;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashSet;

/**
 * Fields such as cErro, cNumMesa, nSeqPedido and lIncluirPed are written in
 * atFazerPedido.doInBackground and read in onPostExecute. AsyncTask makes those writes visible on
 * the UI thread once the task ends.
 */
public class mxFazerPedido extends Activity {

    /**
     * Both are read from the configuration row in onCreate.
     */
    int nCLI;
    int nREP;
    /**
     * The round number of this send. It is written into every item as <nsp> and passed to
     * FazerPedido. While mxGarcomMenu.lErroEnvio is set, the next attempt keeps the old value, so
     * a retry after a failure reuses the same round number.
     */
    int nSeqPedido;
    /**
     * True when the server has no open order for the table. The batch then starts with an insert
     * into mxpedcfi and the <ped> placeholders stay in the text. When false, cPED holds the
     * existing order code and replaces them.
     */
    boolean lIncluirPed;
    String cPED;
    /**
     * Local cursor of grouped items. CarregaItens replaces it and closes the old one, and the list
     * adapter and the send task both read it.
     */
    Cursor dsITE;
    CursorAdapter dsItens;
    /**
     * List positions whose complement prices bindView has already added into lbValTot.
     * MostraTotais2 empties it before it rewrites the total and triggers a rebind.
     */
    HashSet<Integer> aCplSomados = new HashSet<>();

    /**
     * Carries the outcome from doInBackground to onPostExecute. It holds "<OK>", one of the
     * "<TAG-...>" markers, text containing "<ERRO>", or product codes joined by '#'.
     */
    String cErro = "";
    /**
     * Sum of price times quantity over dsITE, recomputed by CarregaItens.
     */
    Double nValorTotal = 0.00;
    /**
     * Table code for this send, taken from the tag row or copied from mxGarcomMenu.cNumMesa. It is
     * placed unquoted into several queries, so it has to be numeric text.
     */
    String cNumMesa = "";
    /**
     * Tag number as a decimal string from an NFC read, or the text typed in edTAG. An empty value
     * means the send uses the current table.
     */
    String cTag = "";
    /**
     * Conditions joined by " or ", one per sent item, that match an item by order, product, date
     * and time. FazerPedido passes it to the server.
     */
    String cSqlCheck;
    ListView ListaPedidos;
    Button btnConfirmar;
    LinearLayout pnTAG;
    CheckBox btTotal;
    CheckBox btTaxa;
    ImageView btPesquisar;
    TextView lbNumMesa;
    TextView lbNumMesa2;
    TextView lbPedAnt;
    TextView lbPedAtu;
    TextView lbTotal;
    TextView lbValTot;

    /**
     * Both static values are read only in onPostExecute, where they form the "retorno" extra as
     * cDepCtg followed by "#S" when lRodizio is set, or "#N" when it is not.
     */
    static String cDepCtg;
    static Boolean lRodizio = false;

    public static final String TAG = "NfcDemo";
    public static final String MIME_TEXT_PLAIN = "text/plain";
    /**
     * Set by setupForegroundDispatch. It stays null before that call, or when getDefaultAdapter
     * finds no NFC hardware. The null check in stopForegroundDispatch covers both cases.
     */
    private NfcAdapter mNfcAdapter;

    /**
     * Foreground dispatch has to be released while the activity is still resumed, so it is stopped
     * before super.onPause.
     */
    @Override
    protected void onPause() {
        stopForegroundDispatch(this, mNfcAdapter);
        super.onPause();
    }

    /**
     * With foreground dispatch on, a tag scanned while this screen is in front arrives here,
     * because the pending intent targets this class. Every new intent is taken as a tag read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        showNfcId(intent);
    }

    /**
     * When the activity itself was started by a tag discovery, that tag is processed first. The
     * action is then blanked so a later resume, for example after returning from another screen,
     * does not send the same tag again.
     */
    @Override
    public void onResume() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            showNfcId(intent);
            intent.setAction("");
        }

        super.onResume();
        // The tag panel still waits for a card: this screen takes it again.
        if (pnTAG.getVisibility() == View.VISIBLE)
            setupForegroundDispatch(this);
    }

    /**
     * Routes tag discoveries to this activity while it is in front. The pending intent reopens
     * this activity class with CLEAR_TOP, so each tag comes back through onNewIntent instead of
     * starting a new screen.
     */
    public void setupForegroundDispatch(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);

            final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);

            // Each inner array is a separate alternative, so a tag offering any one of these
            // technologies matches.
            String[][] techList = new String[][]{ new String[] {NdefFormatable.class.getName()}, new String[] { NfcA.class.getName() }, new String[] { NfcB.class.getName() }, new String[] { NfcF.class.getName() }, new String[] { NfcV.class.getName() }, new String[] { Ndef.class.getName() }, new String[] { MifareClassic.class.getName() }, new String[] { MifareUltralight.class.getName() } };

            // One filter each for the tech, NDEF and tag discovery actions, all with a wildcard
            // data type so that no MIME type is required.
            IntentFilter[] filters = new IntentFilter[3];
            filters[0] = new IntentFilter();
            filters[0].addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
            filters[0].addCategory(Intent.CATEGORY_DEFAULT);

            filters[1] = new IntentFilter();
            filters[1].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
            filters[1].addCategory(Intent.CATEGORY_DEFAULT);

            filters[2] = new IntentFilter();
            filters[2].addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
            filters[2].addCategory(Intent.CATEGORY_DEFAULT);

            // A MalformedMimeTypeException is only printed, and the dispatch below is still
            // enabled.
            try {
                filters[0].addDataType("*/*");
                filters[1].addDataType("*/*");
                filters[2].addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                e.printStackTrace();
            }

            // Without an adapter nothing is enabled, and the tag can only be typed into edTAG.
            if (mNfcAdapter != null)
                mNfcAdapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
        }
    }

    /**
     * Static so it can release dispatch for any activity. With a null adapter it does nothing.
     */
    public static void stopForegroundDispatch(final Activity activity, NfcAdapter mNfcAdapter) {
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(activity);
    }

    /**
     * Turns the tag id into the decimal text stored in cTag and starts the send. The id bytes are
     * read from last to first as two hex digits each. For example, id bytes {0x01, 0x02} become
     * "02:01", then "0201", and BigInteger then reads that as hex, giving 513. Negative bytes
     * still give two digits, so (byte)0xAB becomes "AB". The returned string is the same value
     * stored in cTag.
     */
    private String showNfcId(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        byte[] nId = tag.getId();
        String cId = "";
        // Monta o id da tag em hexadecimal, do ultimo byte para o primeiro
        for(int i=nId.length-1;i>=0;i--)
            cId += String.format("%02x", nId[i]).toUpperCase() + ":";

        // Drops the trailing ':' left by the loop.
        cId = cId.substring(0, cId.length() - 1);

        // The NfcA connection is opened and closed without reading anything. An IOException is
        // only printed, and the send continues.
        NfcA nfca = NfcA.get(tag);
        try {
            if (nfca != null) {
                nfca.connect();
                nfca.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        cId = cId.replace(":","");

        // Parsing as hex in a BigInteger yields an unsigned value of any length, and its decimal
        // form is what the server query compares with cfitagrpa.
        String cRet = new BigInteger(cId, 16).toString();

        cTag = cRet;
        ExecutaEnvio();

        return cRet;
    }

    /**
     * While the tag panel is showing, back only closes it. It re-enables the controls EnvioNfc
     * disabled and stops tag dispatch. Otherwise the screen closes with RESULT_CANCELED and
     * "enviado" set to false.
     */
    @Override
    public void onBackPressed() {
        if (pnTAG.getVisibility() == View.VISIBLE){
            pnTAG.setVisibility(View.GONE);
            btnConfirmar.setEnabled(true);
            lbNumMesa.setEnabled(true);
            lbNumMesa2.setEnabled(true);
            btTotal.setEnabled(true);
            stopForegroundDispatch(this, mNfcAdapter);
        }
        else {
            Intent retorno = new Intent();
            retorno.putExtra("enviado", false);
            setResult(RESULT_CANCELED, retorno);
            finish();
        }
    }

    /**
     * Builds the screen, registers this activity in mxGarcomMenu's static fields, reads
     * configuration values, wires the checkboxes and buttons, and finally loads the items and
     * totals.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_fazer_pedido);

        // Starts with no tag, so a send without the tag panel uses mxGarcomMenu.cNumMesa.
        cTag = "";

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mxGarcomMenu.lTimerFazerPedido = true;
        mxGarcomMenu.oFormAtivo = this;
        // SetActive is also called before each confirm, delete and quantity change.
        mxGarcomMenu.SetActive();

        nREP = mxGarcomMenu.csmobile.mxGetInteger(mxGarcomMenu.dsCFG, "cfirepcfg");
        nCLI = mxGarcomMenu.csmobile.mxGetInteger(mxGarcomMenu.dsCFG, "cficlicfg");

        final ImageView imActionBar = (ImageView)findViewById(R.id.actionbar_logo);
        imActionBar.setLayoutParams(new LinearLayout.LayoutParams(mxGarcomMenu.nLenBtn * 2, LinearLayout.LayoutParams.MATCH_PARENT));

        pnTAG = (LinearLayout)findViewById(R.id.pnTAG);

        btPesquisar = (ImageView)findViewById(R.id.menu_pesquisar);

        ListaPedidos = (ListView)findViewById(R.id.listFazerPedido);
        btnConfirmar = (Button)findViewById(R.id.btnFazerPedidoConfirmar);
        lbNumMesa = (TextView)findViewById(R.id.fecharconta_Mesa);
        lbNumMesa2 = (TextView)findViewById(R.id.pnFecharConta_lbMesa);
        lbTotal = (TextView)findViewById(R.id.enviarLabelTotal);

        TextView enviarTitulo = (TextView)findViewById(R.id.enviarTitulo);
        enviarTitulo.setTypeface(mxGarcomMenu.fontMapa);
        enviarTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        btnConfirmar.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        btnConfirmar.setTypeface(mxGarcomMenu.fontBotoes);

        btPesquisar.setLayoutParams(new LinearLayout.LayoutParams(mxGarcomMenu.nLenBtn,mxGarcomMenu.nLenBtn));

        // The search icon is sized like the other action bar buttons but is not shown on this
        // screen.
        btPesquisar.setVisibility(View.INVISIBLE);

        LinearLayout pnComanda = (LinearLayout) findViewById(R.id.pnActionBarComanda);
        LinearLayout pnMesa = (LinearLayout) findViewById(R.id.pnActionBarMesa);
        LinearLayout pnTipo = (LinearLayout) findViewById(R.id.pnActionBarTipo);
        // The action bar's comanda, table and type panels are hidden here, and the table number is
        // shown in lbNumMesa instead.
        pnComanda.setVisibility(View.GONE);
        pnMesa.setVisibility(View.GONE);
        pnTipo.setVisibility(View.GONE);

        Button edMesa = (Button) findViewById(R.id.abremesa_edMesa);
        btTotal = (CheckBox)findViewById(R.id.enviarCalculoTotal);
        btTaxa = (CheckBox)findViewById(R.id.enviarTaxa);

        lbPedAnt = (TextView)findViewById(R.id.enviarPedidosAnt);
        lbPedAtu = (TextView)findViewById(R.id.enviarPedAtu);
        lbValTot = (TextView)findViewById(R.id.lblFecharContaValorTotal);

        edMesa.setVisibility(View.GONE);
        lbNumMesa.setText(mxGarcomMenu.cNumMesa);
        lbNumMesa.setTypeface(mxGarcomMenu.fontBotoes);
        lbNumMesa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        lbPedAnt.setTypeface(mxGarcomMenu.fontLista);
        lbPedAtu.setTypeface(mxGarcomMenu.fontLista);
        lbPedAnt.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);
        lbPedAtu.setTextSize(TypedValue.COMPLEX_UNIT_SP, mxGarcomMenu.nSizeFont);

        // The checked state is set before the listeners below are attached, so those listeners
        // never run for it. The matching drawables are therefore set here by hand.
        btTaxa.setChecked(true);
        btTaxa.setButtonDrawable(R.drawable.checkbox_checked);
        btTaxa.setTypeface(mxGarcomMenu.fontLista, Typeface.BOLD);

        btTotal.setChecked(false);
        btTotal.setButtonDrawable(R.drawable.checkbox_unchecked);

        // The visibility of pnTAG is the shared flag for "waiting for a tag". onResume,
        // onBackPressed and every row button test it.
        pnTAG.setVisibility(View.GONE);

        //Caso o estabelecimento utilize mesa ou comanda enviara msg parametrizada
        if (mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG,"cfimarcfg").equals("M"))
            lbNumMesa2.setText("Mesa");
        else{
            lbNumMesa2.setText("Comanda");
            lbNumMesa2.setTextSize(8);
        }

        // Both checkboxes swap their drawable and then recompute the totals. MostraTotais may
        // first fetch the earlier orders' total in the background.
        btTaxa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    btTaxa.setButtonDrawable(R.drawable.checkbox_checked);
                else
                    btTaxa.setButtonDrawable(R.drawable.checkbox_unchecked);

                MostraTotais();
            }
        });

        btTotal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    btTotal.setButtonDrawable(R.drawable.checkbox_checked);
                else
                    btTotal.setButtonDrawable(R.drawable.checkbox_unchecked);

                MostraTotais();
            }
        });

        // Either table label opens mxFecharConta for the current table.
        lbNumMesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mxFazerPedido.this,mxFecharConta.class));
            }
        });

        lbNumMesa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mxFazerPedido.this,mxFecharConta.class));
            }
        });

        mxGarcomMenu.Titulo(this, ((LinearLayout) findViewById(R.id.pnActionBarTitulo)));

        // With NFC in use, confirming only opens the tag panel, and the send starts once a tag is
        // read or typed. Otherwise it sends right away using whatever cTag holds: empty from
        // onCreate, or the last tag read.
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mxGarcomMenu.SetActive();

                if (mxGarcomMenu.lUsaNfc)
                    EnvioNfc();
                else
                    ExecutaEnvio();
            }
        });

        // The order matters. CarregaItens creates dsItens and nValorTotal, and MostraTotais2 reads
        // nValorTotal and calls dsItens.notifyDataSetChanged.
        CarregaItens();
        MostraTotais();
    }

    /**
     * Turns the camera flash on when the device reports one and the SDK is older than M, then
     * starts a barcode scan of any format. The scan uses the back camera,
     * AnyOrientationCaptureActivity, no beep, and saves the barcode image.
     */
    private void EnvioCamera() {

        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Camera cam = Camera.open();
            Camera.Parameters p = cam.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            cam.setParameters(p);
        }

        // Create an intent integrator instance
        IntentIntegrator integrator = new IntentIntegrator(this);

// Pass formats you're scanning for (or zxing.Barcode.ALL_CODE_TYPES)
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);

// Specify which camera you want to use (0 for back camera, 1 for the front one)
        integrator.setCameraId(0); // Use a specific camera of the device

        integrator.setBarcodeImageEnabled(true);
        integrator.setOrientationLocked(false);
        integrator.setBeepEnabled(false);
        integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);

// Now initiate the scan from the calling activity
        integrator.initiateScan();


    }

    /**
     * Locks the table labels, the confirm button and the overall total checkbox, and shows the tag
     * panel. It then waits for a tag either typed in edTAG or scanned through foreground dispatch.
     * Both paths set cTag and call ExecutaEnvio.
     */
    private void EnvioNfc() {
        lbNumMesa.setEnabled(false);
        lbNumMesa2.setEnabled(false);
        btnConfirmar.setEnabled(false);
        btTotal.setEnabled(false);
        pnTAG.setVisibility(View.VISIBLE);

        final EditText edTAG = (EditText)findViewById(R.id.edTAG);
        // Each call replaces the previous listener. Returning false lets the editor also run its
        // default action handling.
        edTAG.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's action key comes without an event; the enter key once, when pressed.
                if(event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    cTag = edTAG.getText().toString();
                    ExecutaEnvio();
                }
                return false;
            }
        });

        edTAG.requestFocus();

        setupForegroundDispatch(this);
    }

    /**
     * INVISIBLE keeps the panel's space in the layout but no longer counts as VISIBLE. Row buttons
     * and back therefore act normally again.
     */
    private void ExecutaEnvio() {

        if (pnTAG != null)
            pnTAG.setVisibility(View.INVISIBLE);

        // An empty list sends nothing and shows no message. The confirm button stays disabled
        // until onPostExecute, so a second tap cannot start a parallel send.
        if (dsITE.getCount() > 0){
            btnConfirmar.setClickable(false);
            btnConfirmar.setEnabled(false);
            atFazerPedido at = new atFazerPedido();
            at.execute();
        }
    }

    /**
     * Fills the total labels. Earlier orders (mxGarcomMenu.nCalculoPedido) count only when the
     * overall total is checked. The service rate is applied to both parts only when that earlier
     * amount is above zero. For example, earlier 100.00 and current 50.00 with a rate of 0.10 give
     * 110.00, 55.00 and 165.00. With the overall total unchecked, the earlier part is zero, no
     * rate is added, and lbValTot equals nValorTotal.
     */
    private void MostraTotais2() {

        double nTaxa1 = 0.00;
        double nTaxa2 = 0.00;
        double nValAux = 0.00;

        if (btTotal.isChecked())
            nValAux = mxGarcomMenu.nCalculoPedido;

        if (btTaxa.isChecked() && nValAux > 0) {
            nTaxa1 = nValAux * mxGarcomMenu.RetornaTaxaDeServico(false, false, false);
            nTaxa2 = nValorTotal * mxGarcomMenu.RetornaTaxaDeServico(false, false, false);
        }

        if (btTotal.isChecked()) {
            lbPedAnt.setVisibility(View.VISIBLE);
            lbPedAtu.setVisibility(View.VISIBLE);
            btTaxa.setVisibility(View.VISIBLE);
            lbTotal.setText("Total geral");
        }
        else{
            lbPedAnt.setVisibility(View.GONE);
            lbPedAtu.setVisibility(View.GONE);
            btTaxa.setVisibility(View.GONE);
            lbTotal.setText("Total dos itens");
        }

        // Both labels are filled even when they are hidden, using the default locale's currency
        // format.
        lbPedAnt.setText(Html.fromHtml("<b>Itens anteriores</b> " + NumberFormat.getCurrencyInstance().format((nValAux + nTaxa1))));
        lbPedAtu.setText(Html.fromHtml("<b>Pedido atual</b> " + NumberFormat.getCurrencyInstance().format((nValorTotal + nTaxa2))));

        lbValTot.setText(NumberFormat.getCurrencyInstance().format(((nValAux + nTaxa1) + (nValorTotal + nTaxa2))));
        // The rows add their complements' prices to this total again as they are bound anew.
        aCplSomados.clear();
        // The rebind runs bindView for the visible rows, which read lbValTot back and add the
        // complement prices. That is why lbValTot has to be written first.
        dsItens.notifyDataSetChanged();

    }

    /**
     * When the overall total is wanted but nCalculoPedido is still 0, the earlier total is
     * computed in atCalculoTotal, which then calls MostraTotais2. An earlier total that really is
     * 0 is therefore recomputed on every call.
     */
    private void MostraTotais(){

        if (btTotal.isChecked() && mxGarcomMenu.nCalculoPedido == 0) {
            atCalculoTotal at = new atCalculoTotal();
            at.execute();
        }
        else
            MostraTotais2();
    }

    /**
     * Request 1 comes from the complements screen and reloads the items. Request 2 comes from
     * mxGarcomAbrirMesa after a "<TAG-CLOSED>" answer and resends with the same cTag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK)
            CarregaItens();
        else if (requestCode == 2 && resultCode == RESULT_OK)
            ExecutaEnvio();
    }

    /**
     * Sends the order. onPreExecute shows a progress dialog. doInBackground builds every statement
     * into cSqlAll and hands it to FazerPedido. onPostExecute acts on the text left in cErro.
     */
    class atFazerPedido extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog progressDialog;
        String cSqlAll = "";
        protected void onPreExecute() {
            progressDialog = mxGarcomMenu.ShowProgress(mxFazerPedido.this, false);
        }
        protected Void doInBackground(Void... strs) {

            // After a failed send, the previous round number is kept for this retry.
            if (!mxGarcomMenu.lErroEnvio)
                nSeqPedido = 0;

            cErro = "";

            try{

                cNumMesa = "";

                // The tag must exist in mxrpacfi. A cfistarpa of -1 or -2 ends the task with the
                // closed or closing marker. Any other status makes the tag's code the current
                // table, here and in mxGarcomMenu.cNumMesa, which later queries read. Single
                // quotes in the tag are doubled to fit in the SQL literal.
                if (!cTag.equals("")) {
                    ResultSet dsTag = mxGarcomMenu.service.jdbcExecQuery("select cficodrpa, cfistarpa from mxrpacfi where cfitagrpa = '" + cTag.replace("'", "''") + "'");
                    if (mxGarcomMenu.service.jdbcIsEmpty(dsTag)) {
                        cErro = "<TAG-INVALID>";
                        return null;
                    } else if (Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dsTag, "cfistarpa")) == -1) {
                        cNumMesa = mxGarcomMenu.service.jdbcGetString(dsTag, "cficodrpa");
                        cErro = "<TAG-CLOSED>";
                        return null;
                    } else if (Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dsTag, "cfistarpa")) == -2) {
                        cNumMesa = mxGarcomMenu.service.jdbcGetString(dsTag, "cficodrpa");
                        cErro = "<TAG-CLOSING>";
                        return null;
                    } else {
                        cNumMesa = mxGarcomMenu.service.jdbcGetString(dsTag, "cficodrpa");
                        mxGarcomMenu.cNumMesa = cNumMesa;
                    }
                }
                else
                    cNumMesa = mxGarcomMenu.cNumMesa;

                //Monta clausula SQL para insercao dos itens

                String cSqlIte = "insert into mxitecfi (cfipedite,cfiproite,cfidesite,cfiqtdite,cfiprcite,cfiifpite,cfiobsite,cfialcite,cfidatite,cfihorite,sr_recno,cfinspite,cfimacite,cfiprlite,cfiacrite,cfidscite,cfitriite,cfincmite,cfivnmite,cficsoite,cfioriite,cfirepite,cfinljite,cfiembite,cfipcuite,cfitesite) values (<ped>,'<pro>','<des>',<qtd>,<prc>,'<obs>','<obs>','<ven>','<dat>','<hor>',nextval('mxitecfi_sq'),<nsp>,'<mot>',<prl>,<acr>,<dsc>,(select cfitrilis from mxliscfi where cficodlis = '<pro>'),(select cfincmlis from mxliscfi where cficodlis = '<pro>'),(select cfivnmlis from mxliscfi where cficodlis = '<pro>'),(select cficsolis from mxliscfi where cficodlis = '<pro>'),'G',<rep>,(select trim(cfivalcfg)::int from mxcfgcfi where cficmpcfg = 'CFINLJCFG'),(select cfiemblis from mxliscfi where cficodlis = '<pro>' limit 1),(select cfipculis from mxliscfi where cficodlis = '<pro>' limit 1),1)";

                // Finds open orders for the table whose status starts with "Or", with cfincxped 0
                // and type other than '4', newest first. When one exists, dsPED is read for its
                // code and cfiqfeped.
                ResultSet dsPED = mxGarcomMenu.service.jdbcExecQuery("select cficodped,cfidiaped,cfiqfeped from mxpedcfi where cfitpvped <> '4' and substr(cfistaped,1,2) = 'Or' and cfincxped = 0 and cfirpaped = " + cNumMesa + " order by sr_recno desc");

                lIncluirPed = true;
                if (!mxGarcomMenu.service.jdbcIsEmpty(dsPED))
                    lIncluirPed = false;

                // This value goes unquoted into <msa>, so an empty identification becomes "0".
                if (mxMesaMenu.cIdentificaMesa.equals(""))
                    mxMesaMenu.cIdentificaMesa = "0";

                String cSQL = "";

                // A new order starts with cfidiaped = 1. Its code is left as <ped>, and cfitpvped
                // comes from the table row's cfistarpa through the <lis> subselect.
                if (lIncluirPed) {
                    cSQL = "insert into mxpedcfi (cficodped,cfifanped,cfinclped,cfidteped,cfihorped,cfirpaped,cfirepped,cfitpvped,cfiqfeped,cfistaped,cfidiaped,cfimsaped,cfinljped) values (<ped>,(select SUBSTR(CFIDESRPA,1,15) from MXRPACFI where CFICODRPA = " + cNumMesa + "),(select CFIDESRPA from MXRPACFI where CFICODRPA = " + cNumMesa + "),(select now()),(select to_char(now(), 'HH24:MI:SS')),<rpa>,<rep>,<lis>,<qtd>, 'Or\u2021am',1,<msa>,(select cfivalcfg::numeric from mxcfgcfi where cficmpcfg = 'CFINLJCFG' limit 1))";

                    cSQL = cSQL.replace("<rpa>", cNumMesa);
                    cSQL = cSQL.replace("<msa>", mxMesaMenu.cIdentificaMesa);
                    cSQL = cSQL.replace("<lis>", "(select cfistarpa::text from mxrpacfi where cficodrpa = " + cNumMesa + " limit 1)");
                    cSQL = cSQL.replace("<qtd>", String.valueOf(mxMesaMenu.nQtdRodizio));
                    cSQL = cSQL.replace("<rep>", mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG, "cfirepcfg"));
                }
                else{
                    cPED = mxGarcomMenu.service.jdbcGetString(dsPED,"cficodped");
                    // Each send to an existing order adds one to cfidiaped. The round number is
                    // derived from it further down.
                    cSQL = "update mxpedcfi set cfidiaped = cfidiaped + 1 where cficodped = " + cPED;
                }

                cSqlAll += cSQL + ";";

                //faz loop por todos os itens montando um string com todos itens
                String cCodAux = "(";

                dsITE.moveToFirst();
                while (!mxGarcomMenu.csmobile.mxEof(dsITE)) {
                    cCodAux += "'" + mxGarcomMenu.csmobile.mxGetString(dsITE, "cfiproite") + "',";
                    dsITE.moveToNext();
                }

                //Remove a ultima "," gerada
                cCodAux = cCodAux.substring(0, cCodAux.length() - 1) + ")";

                ResultSet dsMLJ = mxGarcomMenu.service.jdbcExecQuery("select cficodlis,cfiinalis from mxliscfi where cficodlis in " + cCodAux);

                boolean lAchou;
                cSqlCheck = "";

                dsITE.moveToFirst();

                while (!mxGarcomMenu.csmobile.mxEof(dsITE)) {

                    mxGarcomMenu.service.jdbcTop(dsMLJ);

                    //Posiciona no item correspondente da lista
                    while ((!mxGarcomMenu.service.jdbcGetString(dsMLJ, "cficodlis").equals(mxGarcomMenu.csmobile.mxGetString(dsITE, "cfiproite"))
                            || !mxGarcomMenu.service.jdbcGetString(dsMLJ, "cfiinalis").equals("S") && !mxGarcomMenu.service.jdbcGetString(dsMLJ, "cfiinalis").trim().equals(""))
                            && mxGarcomMenu.service.jdbcSkip(dsMLJ)) {
                    }

                    lAchou = true;

                    if (lAchou) {

                        String cSqlAux = cSqlIte;
                        // Local product type, used below to decide whether the item is charged
                        // separately from the rodizio.
                        Cursor dtLisAux = mxGarcomMenu.csmobile.executeQuery("select cfitpvlis from mxliscfi where cficodlis = '" + mxGarcomMenu.csmobile.mxGetString(dsITE, "cfiproite") + "'");
                        String cObsIte = mxGarcomMenu.csmobile.mxGetString(dsITE, "cfiobsite");
                        double nPrcAux = mxGarcomMenu.csmobile.mxGetDouble(dsITE, "cfiprcite");
                        double nPrlAux = mxGarcomMenu.csmobile.mxGetDouble(dsITE, "cfiprlite");

                        //ANALISA SE A COLUNA CFIQFEPED ESTA VAZIA OU NAO
                        String cqfeped = mxGarcomMenu.service.jdbcGetString(dsPED, "cfiqfeped");
                        if (cqfeped.trim().equals(""))
                            cqfeped = String.valueOf(mxMesaMenu.nQtdRodizio);

                        // A product type "0" is always à la carte. Any other type counts as à la
                        // carte only when the current rodizio code is numerically greater. For
                        // example, rodizio "2" with product type "1" is à la carte, while product
                        // type "3" is not.
                        boolean lAlacarte;
                        if (mxGarcomMenu.csmobile.mxGetString(dtLisAux, "cfitpvlis").equals("0"))
                            lAlacarte = true;
                        else {
                            lAlacarte = false;
                            if (Integer.valueOf(mxMesaMenu.cCodRodizio) > Integer.valueOf(mxGarcomMenu.csmobile.mxGetString(dtLisAux, "cfitpvlis")))
                                lAlacarte = true;
                        }

                        //IF PARA IDENTIFICAR SE E ALACARTE E SE INFORMOU NUMERO DE RODIZIOS
                        if (nPrcAux > 0 && !lAlacarte && Integer.valueOf(cqfeped) > 0 && !mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG, "cfitipcfg").equals("G")) {
                            nPrcAux = 0;
                            nPrlAux = 0;
                        }

                        //Ajusto as observacoes caso sejam sabores
                        if (mxGarcomMenu.csmobile.mxGetString(dsITE, "cficorite").trim().contains("S")) {

                            // Each 'S' at position i of cficorite selects the i-th row of the
                            // product's mxpfocfi group, since the cursor moves one row per
                            // character. For example, "NSN" over rows X, Y(2.50) and Z adds "Y ( +
                            // R$ 2,50 ) " plus a line break. Flags beyond the last row are
                            // ignored.
                            String cCplAux = mxGarcomMenu.csmobile.mxGetString(dsITE, "cficorite");

                            String cCPL = "";
                            Cursor dtITE = mxGarcomMenu.csmobile.executeQuery("select cfigpflis from mxliscfi where cficodlis = '" + mxGarcomMenu.csmobile.mxGetString(dsITE, "cfiproite") + "'");
                            Cursor dtPFO = mxGarcomMenu.csmobile.executeQuery("select * from mxpfocfi where cfigpfpfo = " + mxGarcomMenu.csmobile.mxGetString(dtITE, "cfigpflis"));

                            dtPFO.moveToFirst();
                            for (int nI = 0; nI <= cCplAux.length() - 1; nI++) {

                                //Transporta as observacoes referente ao complemento para a nova clausula
                                if (cCplAux.substring(nI, nI + 1).equals("S")) {

                                    Double nPrc = mxGarcomMenu.csmobile.mxGetDouble(dtPFO, "cfiprcpfo");

                                    if (nPrc != 0)
                                        cCPL += mxGarcomMenu.csmobile.mxGetString(dtPFO, "cfidespfo") + " ( + R$ " + new DecimalFormat("#.00").format(nPrc) + " ) " + "\r\n";
                                    else
                                        cCPL += mxGarcomMenu.csmobile.mxGetString(dtPFO, "cfidespfo") + " " + "\r\n";
                                }

                                if (!dtPFO.moveToNext())
                                    break;
                            }
                            dtITE.close();
                            dtPFO.close();
                            cObsIte = cCPL + cObsIte;
                        }

                        //Soma ao preco os valores dos complementos descritos nas observacoes
                        if (cObsIte.contains("R$") && nPrcAux > 0) {
                            // Line breaks are swapped to "\n\r" so that a single split separates
                            // the lines.
                            String[] cAux = cObsIte.replace("\r\n", "\n\r").split("\n\r");
                            cObsIte = "";
                            for (int nI = 0; nI <= cAux.length - 1; nI++) {
                                if (cAux[nI].contains("R$")) {
                                    String cDes = cAux[nI].replace("R$", "").replace("+", "").replace(")", "").replace("(", "#");
                                    // The comma-to-dot replacement accepts both outputs of
                                    // DecimalFormat("#.00") under the default locale, "2,50" or
                                    // "2.50".
                                    nPrcAux += Double.valueOf(cDes.split("#")[1].replace(",", ".").replace(" ", ""));
                                    cObsIte += cDes.split("#")[0] + " " + "\n\r";
                                } else
                                    cObsIte += cAux[nI] + " " + "\n\r";
                            }
                        }

                        // Keeps ';' out of the text, since cSqlAll uses it between statements, and
                        // turns commas into line breaks.
                        cObsIte = cObsIte.replace(";","/").replace(",", " \r\n");

                        // Longer text is cut to 148 characters plus a line break, so the stored
                        // value is at most 150 characters.
                        if (cObsIte.length() > 150)
                            cObsIte = cObsIte.substring(0, 148) + "\r\n";

                        cSqlAux = cSqlAux.replace("<pro>", mxGarcomMenu.csmobile.mxGetString(dsITE, "cfiproite"));
                        cSqlAux = cSqlAux.replace("<des>", mxGarcomMenu.csmobile.mxGetString(dsITE, "cfidesite").replace(";", "/").replace(",", "-").replace("'", "''"));
                        cSqlAux = cSqlAux.replace("<qtd>", String.valueOf(mxGarcomMenu.csmobile.mxGetDouble(dsITE, "cfiqtdite")));
                        cSqlAux = cSqlAux.replace("<prc>", String.valueOf(nPrcAux).replace(",", "."));
                        cSqlAux = cSqlAux.replace("<prl>", String.valueOf(nPrlAux).replace(",", "."));
                        cSqlAux = cSqlAux.replace("<obs>", cObsIte.replace("'", "''"));
                        cSqlAux = cSqlAux.replace("<mot>", mxGarcomMenu.GetMAC(mxFazerPedido.this));

                        cSqlAux = cSqlAux.replace("<ven>", mxGarcomMenu.csmobile.mxGetString(dsITE, "cfirodite"));
                        cSqlAux = cSqlAux.replace("<rep>", mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG, "cfirepcfg"));
                        cSqlAux = cSqlAux.replace("<dat>", mxGarcomMenu.csmobile.mxGetString(dsITE, "cfidatite"));
                        cSqlAux = cSqlAux.replace("<hor>", mxGarcomMenu.csmobile.mxGetString(dsITE, "cfihorite"));

                        // The markup or discount is stored as a percentage of list price. For
                        // example, price 11 over list 10 gives an acréscimo of (1.1 - 1) * 100 ≈
                        // 10, and price 8 under list 10 gives a desconto of (10 / 8 - 1) * 100 =
                        // 25. A zero divisor yields Infinity, which later becomes 0.00.
                        if (nPrcAux > nPrlAux) {
                            Double nAcrAux = ((nPrcAux / nPrlAux) - 1) * 100;
                            cSqlAux = cSqlAux.replace("<acr>", String.valueOf(nAcrAux).replace(",", "."));
                            cSqlAux = cSqlAux.replace("<dsc>", "0.00");
                        } else if (nPrcAux < nPrlAux) {
                            Double nDscAux = ((nPrlAux / nPrcAux) - 1) * 100;
                            cSqlAux = cSqlAux.replace("<acr>", "0.00");
                            cSqlAux = cSqlAux.replace("<dsc>", String.valueOf(nDscAux).replace(",", "."));
                        } else {
                            cSqlAux = cSqlAux.replace("<acr>", "0.00");
                            cSqlAux = cSqlAux.replace("<dsc>", "0.00");
                        }

                        cSqlAll += cSqlAux + ";";

                        // The local product row is marked 'S' as soon as its item is queued.
                        mxGarcomMenu.csmobile.executeSQL("update mxliscfi set cfiinalis = 'S' where cficodlis = '" + mxGarcomMenu.csmobile.mxGetString(dsITE, "cfiproite") + "'");
                        dtLisAux.close();

                        // Builds one condition per item. For example, two items give "(cfipedite =
                        // <ped> and cfiproite = 'A' and ...) or (...)", with <ped> still to be
                        // filled.
                        if (!cSqlCheck.equals(""))
                            cSqlCheck += " or ";

                        cSqlCheck += "(cfipedite = <ped> and cfiproite = '<pro>' and cfidatite = '<dat>' and cfihorite = '<hor>')".replace("<pro>", mxGarcomMenu.csmobile.mxGetString(dsITE, "cfiproite")).replace("<dat>", mxGarcomMenu.csmobile.mxGetString(dsITE, "cfidatite")).replace("<hor>", mxGarcomMenu.csmobile.mxGetString(dsITE, "cfihorite"));

                    } else
                        cErro += mxGarcomMenu.csmobile.mxGetString(dsITE, "cfiproite") + "#";

                    dsITE.moveToNext();
                }

                if (cErro.trim().equals("")){

                    // With cValRod fixed at "0", the first term is zero, and the order value
                    // becomes the sum of quantity times price of its items on the server.
                    String cValRod = "0";

                    cSqlAll += "update mxpedcfi set cfivalped = (" + String.valueOf(mxMesaMenu.nQtdRodizio) + " * " + cValRod + ") + (select sum(cfiqtdite * cfiprcite) from mxitecfi where cfipedite = <ped>) where cficodped = <ped>;";

                    // The table row update closes the batch and is followed by "|" and the app
                    // version. FazerPedido cuts the executable text at that first "|".
                    cSqlAll += "update MXRPACFI set CFIDIPRPA = '', CFITBHRPA = 'S', CFIVSIRPA = '" + mxGarcomMenu.cVersao + "', CFIDABRPA = to_char(now(), 'YYYY-MM-DD HH24:MI:SS'), CFINVBRPA = " + mxGarcomMenu.GetBatteryStatus(mxFazerPedido.this).toString() + " where CFICODRPA = " + mxGarcomMenu.cNumMesa + "|" + mxGarcomMenu.cVersao;

                    // Clears any Infinity produced by the percentage division above.
                    cSqlAll = cSqlAll.replaceAll("Infinity", "0.00");

                    // For a new order the "<ped>" text is left in both strings and passed to the
                    // server function as it is.
                    if (!lIncluirPed) {
                        cSqlAll = cSqlAll.replaceAll("<ped>", cPED);
                        cSqlCheck = cSqlCheck.replaceAll("<ped>", cPED);
                    }

                    // Read before the batch runs. For example, an existing order at cfidiaped 3
                    // gives round 4, matching the increment the batch applies, while a new order
                    // gives 1. A retry after a failure keeps the previous number.
                    String cSqlSeq = "SELECT CFISTARPA,(SELECT CFIROTPED FROM MXPEDCFI WHERE CFIRPAPED = <RPA> AND CFISTAPED LIKE 'Or%' and cfincxped=0) AS CFIROTPED, " +
                            "(SELECT CFIDIAPED FROM MXPEDCFI WHERE CFIRPAPED = <RPA> AND CFISTAPED LIKE 'Or%' and cfincxped=0) AS CFIDIAPED " +
                            "FROM MXRPACFI WHERE CFICODRPA = <RPA>";
                    ResultSet rsSeqPed = mxGarcomMenu.service.jdbcExecQuery(cSqlSeq.replace("<RPA>",mxGarcomMenu.cNumMesa));
                    if (!mxGarcomMenu.lErroEnvio) {
                        if (lIncluirPed)
                            nSeqPedido = 1;
                        else
                            nSeqPedido = Integer.valueOf(mxGarcomMenu.service.jdbcGetString(rsSeqPed, "cfidiaped").replace(",",".")) + 1;
                    }

                    cSqlAll = cSqlAll.replaceAll("<nsp>", String.valueOf(nSeqPedido));
                    // On success cErro becomes "<OK>"; otherwise it becomes text containing
                    // "<ERRO>".
                    cErro = FazerPedido(cSqlAll, nSeqPedido, cSqlCheck);

                }
                else
                    cErro = cErro.substring(0, cErro.length() - 1);

            } catch (Exception ex) {
                // Any exception, including a failed number parse, becomes the connection failure
                // text, so onPostExecute shows the generic error.
                cErro = "<ERRO> Falha na conex\u00e3o";
            }

            return null;
        }
        /**
         * Styles the waiting message: 1.5 times larger at screen density 1 and normal size at 1.5,
         * in the marrom3 color. It also passes the label to ConfigLabel when the dialog has one.
         */
        protected void onProgressUpdate(Integer... values) {
            String cMsg = "Aten\u00e7\u00e3o, aguardando libera\u00e7\u00e3o pelo caixa ...";
            SpannableString ss2 = new SpannableString(cMsg);
            ForegroundColorSpan fs2 = new ForegroundColorSpan(getResources().getColor(R.color.marrom3)); //the color you want

            if (getResources().getDisplayMetrics().density == 1)
                ss2.setSpan(new RelativeSizeSpan(1.5f), 0, ss2.length(), 0);

            if (getResources().getDisplayMetrics().density == 1.5)
                ss2.setSpan(new RelativeSizeSpan(1.0f), 0, ss2.length(), 0);

            ss2.setSpan(fs2, 0, ss2.length(), 0);

            TextView progressSpinner = (TextView)progressDialog.findViewById(R.id.progressView);
            if (progressSpinner != null)
                mxGarcomMenu.ConfigLabel(mxFazerPedido.this,progressSpinner,cMsg);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.setMessage(ss2);
            progressDialog.setProgress(values[0]);
        }
        /**
         * Always re-enables the confirm button first. Success closes the screen with RESULT_OK and
         * "enviado" true. Tag problems and "<ERRO>" answers show a message and keep the items.
         */
        protected void onPostExecute(Void result) {

            progressDialog.dismiss();

            btnConfirmar.setClickable(true);
            btnConfirmar.setEnabled(true);

            if (cErro.trim().equals("<OK>")) {
                Intent retorno = new Intent();
                if (lRodizio)
                    retorno.putExtra("retorno", cDepCtg + "#S");
                else
                    retorno.putExtra("retorno", cDepCtg + "#N");

                retorno.putExtra("enviado",true);
                setResult(RESULT_OK,retorno);
                finish();
            }
            else if (cErro.equals("<TAG-INVALID>"))
                mxGarcomMenu.alert(mxFazerPedido.this, "Cart\u00e3o magn\u00e9tico inv\u00e1lido.");
            else if (cErro.equals("<TAG-CLOSED>")){
                // Switches the global table to the tag's table. When mxGarcomAbrirMesa returns
                // RESULT_OK, onActivityResult resends with request code 2.
                startActivityForResult(new Intent(mxFazerPedido.this,mxGarcomAbrirMesa.class),2);
                mxGarcomMenu.cNumMesa = cNumMesa;
                mxGarcomMenu.alert(mxFazerPedido.this, "Esta comanda n\u00e3o foi aberta.");
            }
            else if (cErro.equals("<TAG-CLOSING>"))
                mxGarcomMenu.alert(mxFazerPedido.this,"Esta comanda est\u00e1 em processo de fechamento.");
            else if (cErro.trim().contains("<ERRO>")){
                // Error texts containing "<PK>" are shown without the "<ERRO>" marker. All others
                // show the label lbErroFazerPedido, or its default text.
                if (cErro.trim().contains("<PK>"))
                    mxGarcomMenu.alert(mxFazerPedido.this,cErro.replace("<ERRO>",""));
                else
                    mxGarcomMenu.alert(mxFazerPedido.this,mxGarcomMenu.CarregaIdiomaLabel(mxFazerPedido.this, null, "lbErroFazerPedido", "N\u00e3o foi poss\u00edvel fazer o pedido, tente novamente."));
            }
            else{
                // Any other text is read as '#'-separated product codes. Their local rows are set
                // back to 'N' and the list is reloaded.
                for (int n = 0; n <= cErro.split("#").length - 1; n++)
                    mxGarcomMenu.csmobile.executeSQL("update mxliscfi set cfiinalis = 'N' where cficodlis = '" + cErro.split("#")[n] + "'");

                CarregaItens();
            }
        }
    }

    /**
     * Computes the earlier orders' total for the current table by creating mxFecharConta directly
     * and calling CarregaIte off the UI thread. It first sets mxFecharConta's static nCLI to the
     * table code. The result stays in mxGarcomMenu.nCalculoPedido for later MostraTotais calls,
     * and MostraTotais2 then runs on the UI thread.
     */
    class atCalculoTotal extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        mxFecharConta oCalculoTotal = new mxFecharConta();

        protected void onPreExecute() {
            progressDialog = mxGarcomMenu.ShowProgress(mxFazerPedido.this, false);
        }
        protected Void doInBackground(Void... strs) {

            mxFecharConta.nCLI = Integer.valueOf(mxGarcomMenu.cNumMesa);
            mxGarcomMenu.nCalculoPedido = oCalculoTotal.CarregaIte();
            return null;
        }
        protected void onPostExecute(Void result) {

            if (progressDialog != null)
                progressDialog.dismiss();

            MostraTotais2();
        }
    }

    /**
     * Reloads the list from local mxitecfi, one list row per distinct combination of the first ten
     * columns, with quantities summed. For example, two rows of product A with the same price,
     * notes and flags show as one row with quantity 2. Date and time are not grouped, so SQLite
     * takes them from one row of each group.
     */
    private void CarregaItens(){

        Cursor dsITEAnt = dsITE;
        dsITE = mxGarcomMenu.csmobile.executeQuery("select 1 as _id,a.cfiproite,a.cfiprcite,a.cfiproite as codpro, a.cfiproite as cficodlis, a.cfiobsite, a.cfirodite, a.cfidesite, (select distinct b.cfiinalis from mxliscfi b where b.cficodlis = a.cfiproite) as cfimljite, a.cficorite, sum(a.cfiqtdite) as cfiqtdite, a.cfidatite, a.cfihorite from mxitecfi a group by 1,2,3,4,5,6,7,8,9,10");

        // The current row is summed before the move. For example, 2 × 10.00 and 1 × 5.50 give
        // 25.50.
        nValorTotal = 0.00;
        do {
            nValorTotal += mxGarcomMenu.csmobile.mxGetDouble(dsITE, "cfiprcite") * mxGarcomMenu.csmobile.mxGetDouble(dsITE, "cfiqtdite");
            dsITE.moveToNext();
        } while (!mxGarcomMenu.csmobile.mxEof(dsITE));

        // newView only inflates the row layout. bindView fills it and attaches listeners that edit
        // mxitecfi, then reload the list and the totals.
        dsItens = (new CursorAdapter(this, dsITE) {
            @Override
            public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

                View retView = (LayoutInflater.from(parent.getContext())).inflate(R.layout.lista_fazer_pedido, parent, false);

                return retView;
            }

            public void bindView(View view, final Context context, final Cursor cursor) {

                final TextView cDesOpc, cPrcOpc, cTipOpc, cQtdOpc;
                ImageView btExc;
                ImageButton btAlt;

                cDesOpc = (TextView) view.findViewById(R.id.lblFazerPedidoDescricao);
                cPrcOpc = (TextView) view.findViewById(R.id.lblFazerPedidoPreco);
                cTipOpc = (TextView) view.findViewById(R.id.lblFazerPedidoTipo);
                btExc = (ImageView) view.findViewById(R.id.btnFazerPedidoExcluir);
                btAlt = (ImageButton) view.findViewById(R.id.lblFazerPedidoAlterar);
                cQtdOpc = (TextView) view.findViewById(R.id.lblFazerPedidoQtd);

                // The product code stored in these tags is what the click listeners pass to the
                // complements screen as "cCodLis".
                cDesOpc.setTag(mxGarcomMenu.csmobile.mxGetString(cursor, "cfiproite"));
                cPrcOpc.setTag(mxGarcomMenu.csmobile.mxGetString(cursor, "cfiproite"));
                cQtdOpc.setTag(mxGarcomMenu.csmobile.mxGetString(cursor, "cfiproite"));
                view.getRootView().setTag(mxGarcomMenu.csmobile.mxGetString(cursor, "cfiproite"));

                view.getRootView().setMinimumHeight(mxGarcomMenu.nHeiLis);

                mxGarcomMenu.ConfigLabelSimples(context, cDesOpc, "");
                mxGarcomMenu.ConfigLabelSimples(context, cPrcOpc, "");
                mxGarcomMenu.ConfigLabelSimples(context, cTipOpc, "");
                mxGarcomMenu.ConfigLabelSimples(context, cQtdOpc, "");

                cDesOpc.setTypeface(mxGarcomMenu.fontLista);
                cPrcOpc.setTypeface(mxGarcomMenu.fontLista);
                cQtdOpc.setTypeface(mxGarcomMenu.fontLista);

                cPrcOpc.setTextColor(getResources().getColor(R.color.gray));

                cDesOpc.setText(mxGarcomMenu.CarregaIdiomaCadastro(context,"LIS",mxGarcomMenu.csmobile.mxGetString(cursor, "cfiproite")));

                // The default currency format has its 'R' and '$' letters removed and "R$" put in
                // front. For example, "R$ 10,00" becomes "R$ 10,00" again.
                String cPRC = "R$" + NumberFormat.getCurrencyInstance().format(mxGarcomMenu.csmobile.mxGetDouble(cursor,"cfiprcite")).replace("R", "").replace("$","");
                cPrcOpc.setText(cPRC);

                cDesOpc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                cPrcOpc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                cQtdOpc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                // The row and each of its labels open the complements screen for the product as
                // request 1, except while a tag is awaited.
                view.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pnTAG.getVisibility() == View.VISIBLE)
                            return;

                        Intent frmSelComplementos = new Intent(mxFazerPedido.this, mxSelecionarComplementos.class);
                        frmSelComplementos.putExtra("cCodLis", v.getTag().toString());
                        startActivityForResult(frmSelComplementos, 1);
                    }
                });

                cDesOpc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (pnTAG.getVisibility() == View.VISIBLE)
                            return;

                        Intent frmSelComplementos = new Intent(mxFazerPedido.this, mxSelecionarComplementos.class);
                        frmSelComplementos.putExtra("cCodLis", v.getTag().toString());
                        startActivityForResult(frmSelComplementos, 1);
                    }
                });

                cPrcOpc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (pnTAG.getVisibility() == View.VISIBLE)
                            return;

                        Intent frmSelComplementos = new Intent(mxFazerPedido.this, mxSelecionarComplementos.class);
                        frmSelComplementos.putExtra("cCodLis", v.getTag().toString());
                        startActivityForResult(frmSelComplementos, 1);
                    }
                });

                cQtdOpc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (pnTAG.getVisibility() == View.VISIBLE)
                            return;

                        Intent frmSelComplementos = new Intent(mxFazerPedido.this, mxSelecionarComplementos.class);
                        frmSelComplementos.putExtra("cCodLis", v.getTag().toString());
                        startActivityForResult(frmSelComplementos, 1);
                    }
                });

                btAlt.setPadding(15, 0, 15, 0);
                btAlt.setLayoutParams(new LinearLayout.LayoutParams(mxGarcomMenu.nLenQtd, LinearLayout.LayoutParams.MATCH_PARENT));
                // Holds the code, flags and notes separated by '#'. Only the code before the first
                // '#' is sent on.
                btAlt.setTag(mxGarcomMenu.csmobile.mxGetString(cursor, "cfiproite") + "#" + mxGarcomMenu.csmobile.mxGetString(cursor, "cficorite") + "#" + mxGarcomMenu.csmobile.mxGetString(cursor, "cfiobsite"));
                btAlt.setClickable(true);
                btAlt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (pnTAG.getVisibility() == View.VISIBLE)
                            return;

                        Intent frmSelComplementos = new Intent(mxFazerPedido.this, mxSelecionarComplementos.class);
                        frmSelComplementos.putExtra("cCodLis", v.getTag().toString().split("#")[0]);
                        startActivityForResult(frmSelComplementos, 1);
                    }
                });

                cQtdOpc.setText(mxGarcomMenu.csmobile.mxGetString(cursor, "cfiqtdite"));

                // The condition matches every local row behind this list row by code, flags and
                // notes, so the delete removes all of them. The remaining rows are then numbered 1
                // to n in cfiseqite in query order; for example, 1, 3 and 4 become 1, 2 and 3.
                btExc.setTag("cfiproite = '" + mxGarcomMenu.csmobile.mxGetString(cursor, "cfiproite") + "' and cficorite = '" + mxGarcomMenu.csmobile.mxGetString(cursor, "cficorite") + "' and cfiobsite = '" + mxGarcomMenu.csmobile.mxGetString(cursor, "cfiobsite").replace("'", "''") + "'");
                btExc.setClickable(true);
                btExc.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        mxGarcomMenu.SetActive();

                        if (pnTAG.getVisibility() == View.VISIBLE)
                            return;

                        mxGarcomMenu.csmobile.executeSQL("delete from mxitecfi where " + view.getTag().toString());
                        Cursor dsAux = mxGarcomMenu.csmobile.executeQuery("select cfiseqite from mxitecfi");
                        dsAux.moveToFirst();

                        int nAux = 1;
                        while (!mxGarcomMenu.csmobile.mxEof(dsAux)) {
                            mxGarcomMenu.csmobile.executeSQL("update mxitecfi set cfiseqite = " + String.valueOf(nAux) + " where cfiseqite = " + String.valueOf(mxGarcomMenu.csmobile.mxGetInteger(dsAux, "cfiseqite")));
                            nAux++;
                            dsAux.moveToNext();
                        }
                        dsAux.close();
                        CarregaItens();
                        MostraTotais();
                    }
                });

                TextView btMenos = (TextView) view.findViewById(R.id.btnFazerPedidoMenos);
                btMenos.setClickable(true);
                // Removes only one of the local rows behind the list row, and only when at least
                // two match. The "limit 2" query checks that. A list row backed by a single local
                // row is not reduced here; the delete button removes it.
                btMenos.setTag("cfiproite = '" + mxGarcomMenu.csmobile.mxGetString(cursor, "cfiproite") + "' and cficorite = '" + mxGarcomMenu.csmobile.mxGetString(cursor, "cficorite") + "' and cfiobsite = '" + mxGarcomMenu.csmobile.mxGetString(cursor, "cfiobsite").replace("'", "''") + "'");
                btMenos.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        mxGarcomMenu.SetActive();

                        if (pnTAG.getVisibility() == View.VISIBLE)
                            return;

                        Cursor dtAux = mxGarcomMenu.csmobile.executeQuery("select cfiseqite from mxitecfi where " + view.getTag().toString() + " limit 2");

                        if (dtAux != null)
                        if (dtAux.getCount() > 1) {
                            dtAux.close();
                            dtAux = mxGarcomMenu.csmobile.executeQuery("select cfiseqite from mxitecfi where " + view.getTag().toString() + " limit 1");
                            mxGarcomMenu.csmobile.executeSQL("delete from mxitecfi where cfiseqite = " + mxGarcomMenu.csmobile.mxGetString(dtAux, "cfiseqite"));

                            Cursor dsAux = mxGarcomMenu.csmobile.executeQuery("select cfiseqite from mxitecfi");
                            int nAux = 1;
                            while (!mxGarcomMenu.csmobile.mxEof(dsAux)) {
                                mxGarcomMenu.csmobile.executeSQL("update mxitecfi set cfiseqite = " + String.valueOf(nAux) + " where cfiseqite = " + String.valueOf(mxGarcomMenu.csmobile.mxGetInteger(dsAux, "cfiseqite")));
                                nAux++;
                                dsAux.moveToNext();
                            }
                            dsAux.close();

                            CarregaItens();
                        }
                        if (dtAux != null)
                            dtAux.close();
                        MostraTotais();
                    }
                });

                TextView btMais = (TextView) view.findViewById(R.id.btnFazerPedidoMais);
                btMais.setClickable(true);
                btMais.setTag("cfiproite = '" + mxGarcomMenu.csmobile.mxGetString(cursor, "cfiproite") + "' and cficorite = '" + mxGarcomMenu.csmobile.mxGetString(cursor, "cficorite") + "' and cfiobsite = '" + mxGarcomMenu.csmobile.mxGetString(cursor, "cfiobsite").replace("'", "''") + "'");
                btMais.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        mxGarcomMenu.SetActive();

                        if (pnTAG.getVisibility() == View.VISIBLE)
                            return;

                        // Adds a copy of the first matching row with quantity 1, next sequence
                        // count+1, and the same flags, notes, date and time. The copy falls into
                        // the same group, so the list row's quantity goes up by one.
                        Cursor dtAux = mxGarcomMenu.csmobile.executeQuery("select * from mxitecfi where " + view.getTag().toString());

                        if (dtAux != null) {

                            if (dtAux.getCount() > 0) {
                                String cSql = "insert into mxitecfi (cfiseqite,cfiproite,cfidesite,cfiqtdite,cfiprcite,cficorite,cfiobsite,cfirodite,cfidatite,cfihorite) values ((select count(*) + 1 from mxitecfi),'<pro>',(select cfideslis from mxliscfi where cficodlis = '<pro>'),<qtd>,<prc>,'<cor>','<obs>','<rod>','<dat>','<hor>')";

                                cSql = cSql.replace("<pro>", mxGarcomMenu.csmobile.mxGetString(dtAux, "cfiproite"));
                                cSql = cSql.replace("<qtd>", "1");

                                cSql = cSql.replace("<prc>", mxGarcomMenu.csmobile.mxGetString(dtAux, "cfiprcite").replace(",", "."));
                                cSql = cSql.replace("<obs>", mxGarcomMenu.csmobile.mxGetString(dtAux, "cfiobsite").replace("'", "''"));
                                cSql = cSql.replace("<cor>", mxGarcomMenu.csmobile.mxGetString(dtAux, "cficorite"));
                                cSql = cSql.replace("<rod>", mxGarcomMenu.csmobile.mxGetString(dtAux, "cfirodite"));

                                cSql = cSql.replace("<dat>", mxGarcomMenu.csmobile.mxGetString(dtAux, "cfidatite"));
                                cSql = cSql.replace("<hor>", mxGarcomMenu.csmobile.mxGetString(dtAux, "cfihorite"));

                                mxGarcomMenu.csmobile.executeSQL(cSql);

                                try {
                                    // Keeps the scroll position across the reload. When the row's
                                    // position can't be found, the list is just reloaded.
                                    int nAux = ListaPedidos.getPositionForView(view);
                                    CarregaItens();
                                    ListaPedidos.setSelection(nAux);
                                } catch (Exception ex) {
                                    CarregaItens();
                                }

                                MostraTotais();
                            }
                            dtAux.close();
                        }
                    }
                });

                // Reads the total back from its label by removing "R$", "$", '.' thousand
                // separators and non-breaking spaces and turning the decimal ',' into '.'. For
                // example, "R$ 1.234,50" becomes 1234.50, which assumes that currency format.
                double nTotAux = Double.valueOf(lbValTot.getText().toString().replace("R$","").replace("$", "").replace(".", "").replace(",", ".").trim().replace("\u00a0",""));

                TextView cObsOpc = (TextView) view.findViewById(R.id.lblFazerPedidoObs);

                String cObsIte = mxGarcomMenu.csmobile.mxGetString(cursor, "cfiobsite");

                // Same flag-to-complement walk as in the send. Here the names are joined by ", ",
                // and each priced complement adds its price times the row quantity to the total.
                // For example, 2.50 with quantity 2 adds 5.00.
                if (mxGarcomMenu.csmobile.mxGetString(cursor, "cficorite").trim().contains("S")) {

                    String cCplAux = mxGarcomMenu.csmobile.mxGetString(cursor, "cficorite");

                    String cCPL = "";
                    Cursor dtITE = mxGarcomMenu.csmobile.executeQuery("select cfigpflis from mxliscfi where cficodlis = '" + mxGarcomMenu.csmobile.mxGetString(cursor, "cfiproite") + "'");
                    Cursor dtPFO = mxGarcomMenu.csmobile.executeQuery("select * from mxpfocfi where cfigpfpfo = " + mxGarcomMenu.csmobile.mxGetString(dtITE, "cfigpflis"));

                    dtPFO.moveToFirst();
                    for (int nI = 0; nI <= cCplAux.length() - 1; nI++) {

                        //Transporta as observacoes referente ao complemento para a nova clausula
                        if (cCplAux.substring(nI, nI + 1).equals("S")) {

                            Double nPrc = mxGarcomMenu.csmobile.mxGetDouble(dtPFO, "cfiprcpfo");

                            if (nPrc != 0) {
                                nTotAux += nPrc * Integer.valueOf(cQtdOpc.getText().toString());
                                cCPL += mxGarcomMenu.csmobile.mxGetString(dtPFO, "cfidespfo") + " ( + R$ " + new DecimalFormat("#.00").format(nPrc) + " ), ";
                            }
                            else
                                cCPL += mxGarcomMenu.csmobile.mxGetString(dtPFO, "cfidespfo") + ", ";
                        }

                        if (!dtPFO.moveToNext())
                            break;
                    }
                    dtITE.close();
                    dtPFO.close();

                    cObsIte = cCPL + cObsIte;
                }

                // The shown notes start with the complement names, as they will when sent.
                cObsOpc.setText(cObsIte);

                // Once per row, however often the row is bound.
                if (aCplSomados.add(cursor.getPosition()))
                    lbValTot.setText(NumberFormat.getCurrencyInstance().format(nTotAux));

                if (cObsOpc.getText().toString().trim().equals(""))
                    cObsOpc.setVisibility(View.GONE);

                cObsOpc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                btMenos.setBackgroundResource(R.drawable.mx_button_painel_vermelho);
                btMais.setBackgroundResource(R.drawable.mx_button_painel_verde);
                btExc.setBackgroundResource(R.drawable.mx_button_painel_vermelho);
            }
        });

        // The old cursor is closed only after the new adapter is installed, so the list never
        // reads a closed cursor.
        ListaPedidos.setAdapter(dsItens);
        ListaPedidos.setDividerHeight(1);
        if (dsITEAnt != null)
            dsITEAnt.close();

    }

    private static String FazerPedido(String cItens, int nSqPed, String cSqlCheck ) {
        String cRet = "<OK>";
        ResultSet rsAUX;
        String cItensPrint;
        String cItensCheck;
        String cItensAux = cItens;

        // Every "//" in the batch becomes ','.
        cItensAux = cItensAux.replace("//",",");
        // The batch always contains the "|" added after the table row update, so the cut is found.
        cItensAux = cItensAux.substring(0,cItensAux.indexOf("|")).replace("'","''");

        cItensPrint = cItens+"|"+ String.valueOf(nSqPed);
        cItensPrint = cItensPrint.replace("'","\u00a8");

        cItensCheck = cSqlCheck.replace("'","<!>");

        rsAUX = mxGarcomMenu.service.jdbcExecQuery("select alfredFazerPedido('" + cItensAux + "'," + String.valueOf(nSqPed) + "," + mxGarcomMenu.cNumMesa + ",'" + cItensPrint + "','" + cItensCheck + "')");

        // No result set, a first column value of 2, or an SQLException while reading it all count
        // as a communication failure.
        if (rsAUX == null)
            cRet = "<ERRO> Falha na comunica\u00e7\u00e3o.";
        else
            try{
                if (rsAUX.getInt(1) == 2)
                    cRet = "<ERRO> Falha na comunica\u00e7\u00e3o.";
            } catch (SQLException e) {
                cRet = "<ERRO> Falha na comunica\u00e7\u00e3o.";
            }

        // Confirms the send by looking for items of this round in the table's open order. A send
        // the server did not store is reported as failed, and the next attempt reuses the round
        // number.
        if (!cRet.contains("<ERRO>")){
            ResultSet rsConfere;
            rsConfere = mxGarcomMenu.service.jdbcExecQuery("select cfiproite from mxitecfi where cfipedite in (select cficodped from mxpedcfi where cfitpvped <> '4' and cfirpaped = " + mxGarcomMenu.cNumMesa + " and cfistaped like 'Or%') and cfinspite = " + String.valueOf(nSqPed));

            // No answer after jdbcExecQuery's own attempts: the send is not confirmed.
            if (rsConfere == null || mxGarcomMenu.service.jdbcIsEmpty(rsConfere))
                cRet = "<ERRO> Falha na comunica\u00e7\u00e3o.";
        }

        // The flag set here is what makes atFazerPedido keep nSeqPedido for the retry.
        if (cRet.contains("<ERRO>"))
            mxGarcomMenu.lErroEnvio = true;
        else
            mxGarcomMenu.lErroEnvio = false;

        return cRet;
    }

    /**
     * Returns the description of the first product in cListaItens whose summed quantity in the
     * table's newest open order reaches its limit for today, or "" when none does. cListaItens
     * must be an SQL list such as "('A','B')". The limit is the first chosen column times
     * nQtdRodizio plus the second times nQtdCrianca. For example, 2 × 3 plus 1 × 2 gives 8, so a
     * quantity of 8 is returned as over the limit.
     */
    public static String VerificarLimiteITE(String cListaItens) {
        String cRet="";
        String cCampo1 = "", cCampo2 = "";
        String cSqlAux;
        ResultSet dtAux;
        double nCampo1, nCampo2, nFator1, nFator2,nLim1, nLim2;

        // mxlqvcfi rows are joined for today only. PostgreSQL's dow runs 0 to 6 from Sunday, so
        // cfidialqv runs 1 to 7.
        cSqlAux = "select a.cfipedite,"
                + "       a.cfiproite,"
                + "       a.cfidesite,"
                + "       b.cfiqa1lqv,"
                + "       b.cfiqa2lqv,"
                + "       b.cfiqa3lqv,"
                + "       b.cfiqj1lqv,"
                + "       b.cfiqj2lqv,"
                + "       b.cfiqj3lqv,"
                + "       b.cfima1lqv,"
                + "       b.cfima2lqv,"
                + "       b.cfima3lqv,"
                + "       b.cfimj1lqv,"
                + "       b.cfimj2lqv,"
                + "       b.cfimj3lqv,"
                + "       sum(a.cfiqtdite) as cfiqtdite "
                + " from mxitecfi a,"
                + "       mxlqvcfi b"
                + " where a.cfiproite in " + cListaItens
                + "   and a.cfiproite = b.cfiprolqv"
                + "   and b.cfidialqv = (extract(dow from current_date)+1)"
                + "   and a.cfipedite = "
                + "(select cficodped from mxpedcfi where cfirpaped = " + mxGarcomMenu.cNumMesa + " and cfistaped like 'Or%' order by cficodped desc limit 1) "
                + "group by 1,2,3,4,5,6,7,8,9,10,11,12,13,14,15";

        dtAux = mxGarcomMenu.service.jdbcExecQuery(cSqlAux);
        if (!mxGarcomMenu.service.jdbcIsEmpty(dtAux)) {

            boolean lAlmoco = false;
            String cHora = mxGarcomMenu.Time();
            // The window in cfihracfg is two times separated by '-'. Both ends count as inside.
            int nHor = mxGarcomMenu.RetHoraEmSegundos(cHora);
            String cAlm = mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG, "cfihracfg");
            if (nHor >= mxGarcomMenu.RetHoraEmSegundos(cAlm.split("-")[0]) && nHor <= mxGarcomMenu.RetHoraEmSegundos(cAlm.split("-")[1]))
                lAlmoco = true;

            // Rodizio codes "1" to "3" each select one pair of columns, depending on the time
            // window. Any other code selects none, so nothing is checked and "" is returned.
            if (mxMesaMenu.cCodRodizio.equals("1")) {
                if (lAlmoco) {
                    cCampo1 = "cfiqa1lqv";
                    cCampo2 = "cfima1lqv";
                } else {
                    cCampo1 = "cfiqj1lqv";
                    cCampo2 = "cfimj1lqv";
                }
            } else if (mxMesaMenu.cCodRodizio.equals("2")) {
                if (lAlmoco) {
                    cCampo1 = "cfiqa2lqv";
                    cCampo2 = "cfima2lqv";
                } else {
                    cCampo1 = "cfiqj2lqv";
                    cCampo2 = "cfimj2lqv";
                }
            } else if (mxMesaMenu.cCodRodizio.equals("3")) {
                if (lAlmoco) {
                    cCampo1 = "cfiqa3lqv";
                    cCampo2 = "cfima3lqv";
                } else {
                    cCampo1 = "cfiqj3lqv";
                    cCampo2 = "cfimj3lqv";
                }
            }

            if (cCampo1 != "") {
                do {
                    nCampo1 = Double.valueOf(mxGarcomMenu.service.jdbcGetString(dtAux,cCampo1));
                    nFator1 = mxMesaMenu.nQtdRodizio;
                    nLim1 = (nCampo1 * nFator1);

                    nCampo2 = Double.valueOf(mxGarcomMenu.service.jdbcGetString(dtAux,cCampo2));
                    nFator2 = mxMesaMenu.nQtdCrianca;
                    nLim2 = (nCampo2 * nFator2);

                    // Below the limit, the loop moves on to the next product. At or above it, the
                    // product's description is returned.
                    if (Double.valueOf(mxGarcomMenu.service.jdbcGetString(dtAux,"cfiqtdite")) < (nLim1 + nLim2)) {
                    } else {
                        cRet = mxGarcomMenu.service.jdbcGetString(dtAux,"cfidesite");
                        break;
                    }

                } while (mxGarcomMenu.service.jdbcSkip(dtAux));
            }

        }

        return cRet;
    }


}
