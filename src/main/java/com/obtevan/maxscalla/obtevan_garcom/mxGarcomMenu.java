/*
 * Launches the app and keeps, in static fields, what every screen shares: the local database
 * helper, the web service, the configuration cursor, the language, fonts and pixel sizes. onCreate
 * builds these before any button is set up, because the button helpers read the fonts and, for a
 * language other than Portuguese, the local database. onResume reloads the configuration each time
 * the launcher comes back to the front. The static helpers translate labels, style views, restart
 * the idle timer, record menu items in mxitecfi and convert dates, hours and versions, and the
 * other screens call them directly.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The waiter's main menu (launcher) and the holder of the state and helpers that every screen
 * shares. Each entry but Configuração sets classOpen and opens mxGarcomAbrirMesa, which opens
 * classOpen once the comanda is chosen.
 */
public class mxGarcomMenu extends Activity {

    /**
     * Created in onCreate; every static helper that reads local data goes through it, so none of
     * them works before the launcher has been created.
     */
    public static mxDatabase csmobile;
    public static mxWebService service;
    public static SQLiteDatabase db = null;
    /**
     * Cursor over mxcfgcfi, replaced on every onResume; Titulo and RetornaTaxaDeServico read from
     * it, so they need the launcher to have resumed at least once.
     */
    public static Cursor dsCFG;

    public static String cNumMesa = "0";
    public static String cIdioma = "Portugues";
    public static String cVersao = "";
    public static String cLink = "";
    /**
     * Set by each launcher entry just before mxGarcomAbrirMesa starts.
     */
    public static Class<?> classOpen;
    /**
     * oFormAtivo is set to the launcher on resume and must be an Activity, since SetBrilho casts
     * it; contextMsg keeps the screen that confirma was called from.
     */
    public static Context oFormAtivo, contextMsg;

    public static boolean lUsaNfc = false, lShowBar = false, lKensei = false, lTimerFazerPedido = false, lErroEnvio = false;
    public static double nCalculoPedido;

    public static Typeface fontBotoes, fontLista, fontMapa, fontTitulo;
    public static float nDensity;
    /**
     * Pixel sizes derived from dp in onCreate through sizeInPx; nSizeFont is in sp and used as is.
     */
    public static int nLenBtn, nHeiBtn, nLenDot, nLenQtd, nHeiLis, nSizeFont;

    /**
     * Only one idle timer is kept: SetActive cancels it before making the next.
     */
    private static mxTimerFazerPedido tmInatividade;
    /**
     * Time in milliseconds of the last click PrevendDoubleClick accepted; starting at 0 lets the
     * first click through.
     */
    private static long nUltimoClique = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_garcom_menu);

        csmobile = new mxDatabase(this);
        service = new mxWebService();
        try {
            // If the package cannot be found the exception is printed and cVersao stays "".
            cVersao = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Must be set before the sizeInPx calls below; at density 2.0, sizeInPx(48) gives 96 px
        // and sizeInPx(56) gives 112.
        nDensity = getResources().getDisplayMetrics().density;
        nLenBtn = sizeInPx(48);
        nHeiBtn = sizeInPx(56);
        nLenDot = sizeInPx(40);
        nLenQtd = sizeInPx(48);
        nHeiLis = sizeInPx(56);
        nSizeFont = 16;

        // The fonts are loaded before the ConfigEntrada calls, which hand them to the buttons;
        // fontLista and fontBotoes are the same typeface.
        fontBotoes = Typeface.createFromAsset(getAssets(), "segoerg.ttf");
        fontLista = fontBotoes;
        fontTitulo = Typeface.create(fontBotoes, Typeface.BOLD);
        fontMapa = Typeface.DEFAULT_BOLD;

        // Each button is translated under its id name, e.g. btGarcomAtendimento, when the language
        // is not Portuguese.
        ConfigEntrada(R.id.btGarcomAtendimento, "Atendimento", mxCardapio.class);
        ConfigEntrada(R.id.btGarcomConsultarPedidos, "Consultar pedidos", mxConsultarPedidos.class);
        ConfigEntrada(R.id.btGarcomFecharConta, "Fechar conta", mxFecharConta.class);
        ConfigEntrada(R.id.btGarcomMesaCliente, "Mesa do cliente", mxMesaMenu.class);

        Button btConfig = (Button) findViewById(R.id.btGarcomConfiguracao);
        ConfigBtn(this, btConfig, "Configuração");
        btConfig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Configuração restarts the idle timer too but leaves classOpen as it was and goes
                // straight to the password screen.
                SetActive();
                startActivity(new Intent(mxGarcomMenu.this, mxInformarSenha.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set first, so that SetActive and SetBrilho act on the launcher once it is back in front.
        oFormAtivo = this;

        // The configuration may have changed in mxConfig: the server address in force is the one
        // saved locally.
        dsCFG = csmobile.executeQuery("select * from mxcfgcfi");
        String cNIP = csmobile.mxGetString(dsCFG, "cfinipcfg");
        // A blank saved address leaves service.cNIP as it was.
        if (!cNIP.trim().equals("")) {
            service.cNIP = cNIP;
        }
    }

    private void ConfigEntrada(int nId, String cTexto, final Class<?> oClasse) {
        Button btAux = (Button) findViewById(nId);
        ConfigBtn(this, btAux, cTexto);
        btAux.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is restarted before the next screen starts, while oFormAtivo is still
                // the launcher.
                SetActive();
                classOpen = oClasse;
                startActivity(new Intent(mxGarcomMenu.this, mxGarcomAbrirMesa.class));
            }
        });
    }

    public static void alert(Context c, String cMsg) {
        Intent iAlert = new Intent(c, mxAlert2.class);
        iAlert.putExtra("MSG", cMsg);
        // The message reaches mxAlert2 in the extra MSG; the caller keeps running and the alert
        // shows over it.
        c.startActivity(iAlert);
    }

    /**
     * Asks for confirmation in mxConfirma2; its Confirm also closes c.
     */
    public static void confirma(Context c, String cMsg) {
        contextMsg = c;
        Intent iConfirma = new Intent(c, mxConfirma2.class);
        iConfirma.putExtra("MSG", cMsg);
        c.startActivity(iConfirma);
    }

    public static AlertDialog mxDialog(Context c, String cMsg, View[] ed, View[] bt) {
        return msg_dialog.mxDialog(c, cMsg, ed, bt);
    }

    public static ProgressDialog ShowProgress(Context c, boolean lCancelavel) {
        ProgressDialog oProgress = new ProgressDialog(c);
        // The caller must dismiss the returned dialog; lCancelavel decides whether back cancels
        // it.
        oProgress.setMessage(CarregaIdiomaLabel(c, null, "lbAguarde", "Aguarde ..."));
        oProgress.setCancelable(lCancelavel);
        oProgress.show();
        return oProgress;
    }

    /**
     * The text of label cCod in the language cIdioma; Portuguese, or a language or label without
     * a downloaded text, gives cDefault.
     */
    public static String CarregaIdiomaLabel(Context c, TextView oLabel, String cCod, String cDefault) {
        if (cIdioma.equals("Portugues")) {
            return cDefault;
        }
        // Joins each translated text to its language by code and keeps the row for cIdioma's
        // description and code cCod; the cursor is closed before returning.
        Cursor dsAux = csmobile.getReadableDatabase().rawQuery("select c.cfidesidc from mxidccfi c, mxidicfi i " +
                "where i.cfidesidi = ? and c.cfiidiidc = i.cficodidi and c.cficodidc = ?", new String[]{cIdioma, cCod});
        String cRet = dsAux.moveToFirst() ? dsAux.getString(0) : cDefault;
        dsAux.close();
        return cRet;
    }

    /**
     * A record's description in the language cIdioma, else the product's own description.
     */
    public static String CarregaIdiomaCadastro(Context c, String cArq, String cCod) {
        // Unlike CarregaIdiomaLabel this queries even for Portuguese; a missing translation falls
        // back to mxliscfi looked up by cCod alone, and gives "" when neither table has the code.
        Cursor dsAux = csmobile.getReadableDatabase().rawQuery("select t.cfidesidt from mxidtcfi t, mxidicfi i " +
                "where i.cfidesidi = ? and t.cfiidiidt = i.cficodidi and t.cfiarqidt = ? and t.cficodidt = ?", new String[]{cIdioma, cArq, cCod});
        if (!dsAux.moveToFirst()) {
            dsAux.close();
            dsAux = csmobile.getReadableDatabase().rawQuery("select cfideslis from mxliscfi where cficodlis = ?", new String[]{cCod});
        }
        String cRet = dsAux.moveToFirst() ? dsAux.getString(0) : "";
        dsAux.close();
        return cRet;
    }

    /**
     * Sets the typeface and size of a label; a text other than "" replaces its own.
     */
    public static void ConfigLabel(Context c, TextView oLabel, String cTexto) {
        oLabel.setTypeface(fontLista);
        oLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, nSizeFont);
        // An empty text keeps whatever the layout already shows.
        if (!cTexto.equals("")) {
            oLabel.setText(Traduz(c, oLabel, cTexto));
        }
    }

    public static void ConfigLabelSimples(Context c, TextView oLabel, String cTexto) {
        ConfigLabel(c, oLabel, cTexto);
    }

    /**
     * As ConfigLabel, but the text is always set, "" included; lTraduz false keeps it untranslated.
     */
    public static void ConfigLabelNew(Context c, TextView oLabel, String cTexto, boolean lTraduz) {
        oLabel.setTypeface(fontLista);
        oLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, nSizeFont);
        oLabel.setText(lTraduz ? Traduz(c, oLabel, cTexto) : cTexto);
    }

    public static void ConfigBtn(Context c, Button oBotao, String cTexto) {
        // ConfigLabelNew sets fontLista first, and fontBotoes then replaces it.
        ConfigLabelNew(c, oBotao, cTexto, true);
        oBotao.setTypeface(fontBotoes);
        oBotao.setTextColor(Color.WHITE);
        oBotao.setBackgroundResource(R.drawable.mx_button);
    }

    /**
     * A view's text in the chosen language, its id name being the label code; a view made in code
     * has no id, and its text stays as given.
     */
    private static String Traduz(Context c, TextView oLabel, String cTexto) {
        if (oLabel.getId() == View.NO_ID) {
            return cTexto;
        }
        // E.g. a button with id btGarcomFecharConta is looked up under label code
        // btGarcomFecharConta, with its given text as the fallback.
        return CarregaIdiomaLabel(c, oLabel, c.getResources().getResourceEntryName(oLabel.getId()), cTexto);
    }

    /**
     * Fills the action bar's title panel with the configured waiter's name.
     */
    public static void Titulo(Activity a, LinearLayout pnTitulo) {
        TextView lbNome = new TextView(a);
        lbNome.setText(csmobile.mxGetString(dsCFG, "cfinomcfg"));
        lbNome.setTypeface(fontTitulo);
        lbNome.setTextSize(TypedValue.COMPLEX_UNIT_SP, nSizeFont);
        lbNome.setGravity(Gravity.CENTER_VERTICAL);
        // Old views are cleared, so calling this again replaces the name instead of adding a
        // second one.
        pnTitulo.removeAllViews();
        pnTitulo.addView(lbNome, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The user did something: the screen gets its normal brightness back and the idle timer starts
     * over.
     */
    public static void SetActive() {
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting, undoing any
        // dimming done through SetBrilho.
        SetBrilho(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        if (tmInatividade != null) {
            tmInatividade.Cancel();
        }
        tmInatividade = new mxTimerFazerPedido();
        // The new timer is bound to whichever screen is oFormAtivo at this moment.
        tmInatividade.AtivoTimer(oFormAtivo);
    }

    public static void SetBrilho(float nBrilho) {
        // Throws ClassCastException when oFormAtivo is a Context that is not an Activity.
        Window w = ((Activity) oFormAtivo).getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Takes 0 (dark) to 1 (full), or a negative value such as BRIGHTNESS_OVERRIDE_NONE for the
        // system setting.
        lp.screenBrightness = nBrilho;
        w.setAttributes(lp);
    }

    /**
     * False when called again within a second of the last accepted call.
     */
    public static boolean PrevendDoubleClick() {
        long nAgora = System.currentTimeMillis();
        // A rejected call does not move nUltimoClique: calls at 0, 600 and 1000 ms give true,
        // false, true.
        if (nAgora - nUltimoClique < 1000) {
            return false;
        }
        nUltimoClique = nAgora;
        return true;
    }

    /**
     * Records one change of the menu, "dep#ctg#codlis#qtd#prc#obs#flag": +1 adds a unit of the
     * product, priced 0 inside the festival (flag "S"); -1 removes its last unit; 0 changes nothing.
     */
    public static void GravaIte(String cIte) {
        // The -1 limit keeps trailing empty fields, so "01#10#01.10.001#1#6.50##N" still has 7
        // fields, with an empty observation at index 5.
        String[] aIte = cIte.split("#", -1);
        if (aIte[3].equals("1")) {
            // The next sequence is one past the highest, or 1 on an empty table. The row is built
            // from mxliscfi, so a code missing there inserts nothing. The price is 0 whenever the
            // flag is "S" and otherwise field 4 read as a double.
            csmobile.getWritableDatabase().execSQL("insert into mxitecfi (cfiseqite, cfiproite, cfidesite, cfiqtdite, cfiprcite, cfiobsite, cfirodite, cficorite, cfidatite, cfihorite) " +
                    "select (select ifnull(max(cfiseqite), 0) + 1 from mxitecfi), cficodlis, cfideslis, 1, ?, ?, ?, '', ?, ? from mxliscfi where cficodlis = ?",
                    new Object[]{aIte[6].equals("S") ? 0 : Double.valueOf(aIte[4]), aIte[5], aIte[6], GetDate("D"), GetDate("HH"), aIte[2]});
        } else if (aIte[3].equals("-1")) {
            // Removes only the newest row of that product; a product with no rows matches nothing,
            // and other products' rows are untouched.
            csmobile.getWritableDatabase().execSQL("delete from mxitecfi where cfiseqite = (select max(cfiseqite) from mxitecfi where cfiproite = ?)",
                    new Object[]{aIte[2]});
        }
    }

    /**
     * "HH:MM" or "HH:MM:SS" as seconds of the day.
     */
    public static int RetHoraEmSegundos(String cHora) {
        // Appending ":0:0" fills the missing parts: "08:30" gives 8, 30 and 0, which is 30600;
        // "08:30:15" keeps the 15 and ignores the extra zeros, giving 30615.
        String[] aHora = (cHora.trim() + ":0:0").split(":");
        return Integer.valueOf(aHora[0].trim()) * 3600 + Integer.valueOf(aHora[1].trim()) * 60 + Integer.valueOf(aHora[2].trim());
    }

    public static String Time() {
        return new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
    }

    public static String Date() {
        // Compact yyyyMMdd, unlike GetDate("D"), which separates the parts with dashes.
        return new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
    }

    /**
     * "D" the date as yyyy-MM-dd, "HH" the time as HH:mm:ss, "H" the seconds of the day.
     */
    public static String GetDate(String cTipo) {
        if (cTipo.equals("D")) {
            return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        }
        if (cTipo.equals("H")) {
            return String.valueOf(RetHoraEmSegundos(Time()));
        }
        // Any other code, "HH" included, gives the time.
        return Time();
    }

    public static String fill(String cTexto, int nTam, String cCar) {
        StringBuilder sbAux = new StringBuilder(cTexto);
        // Pads on the right only and never cuts. Text already nTam long comes back unchanged, and
        // a cCar longer than one character can overshoot: fill("7", 4, "ab") gives "7abab".
        while (sbAux.length() < nTam) {
            sbAux.append(cCar);
        }
        return sbAux.toString();
    }

    /**
     * The field's number plus nQtd, never below 1.
     */
    public static String Soma(EditText edQtd, int nQtd) {
        // "3" with -1 gives "2", and "1" with -1 gives "1"; a field that is not an integer throws
        // NumberFormatException.
        return String.valueOf(Math.max(Integer.valueOf(edQtd.getText().toString().trim()) + nQtd, 1));
    }

    public static String Normaliza(String cDes) {
        String cAux = cDes.trim();
        if (cAux.equals("")) {
            return cAux;
        }
        // "  fRANGO grelhado " gives "Frango grelhado": only the first character is upper case.
        return cAux.substring(0, 1).toUpperCase() + cAux.substring(1).toLowerCase();
    }

    /**
     * The table number of a text such as "Mesa 12", "0" when it holds none.
     */
    public static String RetNumeroMesa(Context c, String cMesa) {
        // All digits are kept and joined, so "Mesa 12" gives "12" and "A1-B2" also gives "12".
        String cAux = cMesa.replaceAll("[^0-9]", "");
        return cAux.equals("") ? "0" : cAux;
    }

    /**
     * The configured service fee as a fraction (10 gives 0.10).
     */
    public static double RetornaTaxaDeServico(boolean lAux1, boolean lAux2, boolean lAux3) {
        return csmobile.mxGetDouble(dsCFG, "cfitxscfg") / 100;
    }

    public static String GetMAC(Context c) {
        WifiManager oWifi = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String cMAC = oWifi.getConnectionInfo().getMacAddress();
        // getMacAddress can return null, and the result is then "".
        return cMAC == null ? "" : cMAC;
    }

    public static Integer GetBatteryStatus(Context c) {
        // With a null receiver nothing is registered; the call only returns the last battery
        // broadcast, or null when there is none.
        Intent iBateria = c.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (iBateria == null) {
            return 0;
        }
        // The level becomes a percentage by integer division: level 45 of scale 50 gives 90.
        return iBateria.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / iBateria.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    /**
     * False, with an alert, when the server did not answer or its newest 'ALF' version is newer
     * than this app's.
     */
    public static boolean VersaoAlfred(ResultSet dsVersao, Context c) {
        if (dsVersao == null) {
            alert(c, "Falha na conexão com o servidor.");
            return false;
        }
        try {
            // last() moves to the final row, which is taken as the newest; an empty result skips
            // the check, so the version counts as current.
            if (dsVersao.last()) {
                // E.g. cfinumver 2 and cfirlsver 15 give "2.15".
                String cNova = service.jdbcGetString(dsVersao, "cfinumver") + "." + service.jdbcGetString(dsVersao, "cfirlsver");
                if (VersaoMaisNova(cNova, cVersao)) {
                    alert(c, "Existe uma nova versão do sistema (" + cNova + "). Atualize o sistema antes de continuar.");
                    return false;
                }
            }
        } catch (SQLException e) {
            // A read failure is printed and the version is accepted.
            e.printStackTrace();
        }
        return true;
    }

    private static boolean VersaoMaisNova(String cNova, String cAtual) {
        String[] aNova = cNova.split("\\.");
        String[] aAtual = cAtual.split("\\.");
        // Compares part by part as numbers, with a missing part counting as 0: "2.15" is newer
        // than "2.9" since 15 > 9, while "2.0" and "2" are equal, giving false.
        for (int i = 0; i < Math.max(aNova.length, aAtual.length); i++) {
            int nNova = i < aNova.length ? Integer.valueOf(aNova[i].trim()) : 0;
            int nAtual = i < aAtual.length ? Integer.valueOf(aAtual[i].trim()) : 0;
            if (nNova != nAtual) {
                return nNova > nAtual;
            }
        }
        return false;
    }

    public static int sizeInPx(int nDp) {
        // E.g. 48 dp at density 1.5 gives 72 px; before onCreate sets nDensity, every size is 0.
        return Math.round(nDp * nDensity);
    }
}
