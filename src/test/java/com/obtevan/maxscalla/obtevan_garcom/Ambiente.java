/*
 * Base of the Robolectric tests. Before each test it resets the PostgreSQL server run by
 * stubs/server.sh, links the device paths the app uses to the application's folders, and puts the
 * app's static state back to its starting values. The helpers then drive the app as a user would:
 * they read each screen the app asked for from the started intents, build it, type and tap, and
 * hand results back by hand. AsyncTask work runs on a counted background thread, so every step
 * that starts server work must be followed by espera before its result is read.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper: the server stand-in with its sample data, the device's folders, and the way from one
 * screen to the next as Android would take it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Ambiente {

    @Before
    public void prepara() throws Exception {
        // Every AsyncTask's background work goes to one thread and is counted in PENDENTES; the
        // finally lowers the count even when the task throws, so espera is not left waiting for
        // it.
        ShadowPausedAsyncTask.overrideExecutor(oTarefa -> {
            PENDENTES.incrementAndGet();
            TAREFAS.execute(() -> {
                try {
                    oTarefa.run();
                } finally {
                    PENDENTES.decrementAndGet();
                }
            });
        });
        // The server data is reset first so that each test starts from the same sample data.
        servidor("reset");
        // The device's paths the code names point at the application's folders.
        liga("/data/data/obtevan_garcom.main", RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        liga("/mnt/sdcard", Environment.getExternalStorageDirectory().getPath());
        // What a new process of the app starts with.
        mxGarcomMenu.db = null;
        mxGarcomMenu.cNumMesa = "0";
        mxGarcomMenu.cIdioma = "Portugues";
        mxGarcomMenu.cLink = "";
        mxGarcomMenu.lErroEnvio = false;
        mxGarcomMenu.nCalculoPedido = 0;
        mxMesaMenu.lMesaAberta = false;
        mxMesaMenu.lRodizio = false;
        mxMesaMenu.nQtdRodizio = 0;
        mxMesaMenu.nQtdCrianca = 0;
        mxMesaMenu.cCodRodizio = "0";
        mxMesaMenu.cIdentificaMesa = "0";
        mxCardapio.lRodizio = false;
        mxCardapio.cPesquisa = "";
    }

    static void servidor(String cComando) throws Exception {
        // stderr is merged into stdout so that a failure message carries everything the script
        // printed.
        Process p = new ProcessBuilder("bash", "stubs/server.sh", cComando).redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so the script is never blocked on a full
        // pipe.
        String cSaida = new String(p.getInputStream().readAllBytes());
        assertEquals("stubs/server.sh " + cComando + ": " + cSaida, 0, p.waitFor());
    }

    private static void liga(String cLink, String cDestino) throws Exception {
        Path link = Paths.get(cLink);
        Files.createDirectories(link.getParent());
        Files.createDirectories(Paths.get(cDestino));
        // createSymbolicLink fails when the path already exists, so an earlier link is removed
        // first; deleteIfExists removes the link itself, not its target.
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, Paths.get(cDestino));
    }

    /** Runs a statement on the stand-in, as the restaurant's back office would. */
    static void sql(String cSql) throws Exception {
        // Each call opens and closes its own connection, so nothing stays open between statements.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:1987/cs_cardapio", "postgres", "");
             Statement st = c.createStatement()) {
            st.execute(cSql);
        }
    }

    /** The first column of the first row of a query on the stand-in, null when none. */
    static String valor(String cSql) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:1987/cs_cardapio", "postgres", "");
             Statement st = c.createStatement(); ResultSet rs = st.executeQuery(cSql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The app's background tasks, run one after another as AsyncTask does, and how many are left. */
    private static final ExecutorService TAREFAS = Executors.newSingleThreadExecutor();
    private static final AtomicInteger PENDENTES = new AtomicInteger();

    /**
     * Lets the background tasks end, then runs what they hand to the screen, until none is left:
     * the screen does nothing while a task works, as when the user waits for it.
     */
    static void espera() throws InterruptedException {
        // One 120-second limit covers all rounds together, not each round.
        long nFim = System.currentTimeMillis() + 120000;
        do {
            // Polls every 5 ms until no background task is running.
            while (PENDENTES.get() > 0) {
                if (System.currentTimeMillis() > nFim) {
                    fail("tarefa em segundo plano sem fim");
                }
                Thread.sleep(5);
            }
            // Running the main looper delivers what finished tasks posted, such as onPostExecute,
            // which may start new tasks; the loop repeats until a pass leaves none pending.
            shadowOf(Looper.getMainLooper()).idle();
        } while (PENDENTES.get() > 0);
    }

    /** The next screen the app asked for; the system's permission requests are passed over. */
    static Intent proxima() {
        Intent i;
        do {
            // Each call takes the intent off Robolectric's queue, so every started screen is seen
            // once; the result is null when none is left.
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (i != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction()));
        return i;
    }

    /** Builds the next screen the app asked for, which must be of class cls. */
    static <T extends Activity> T abre(Class<T> cls) {
        Intent i = proxima();
        assertNotNull("nenhuma tela foi aberta", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume, so its onResume work has
        // run before it is returned.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The message of the alert the app showed next. */
    static String alerta() {
        Intent i = proxima();
        assertNotNull("nenhum alerta", i);
        assertEquals(mxAlert2.class.getName(), i.getComponent().getClassName());
        // Consumes the intent as abre does, so an alert must be read before the next screen is
        // opened.
        return i.getStringExtra("MSG");
    }

    /** Hands the result of a closed screen back to the screen that started it. */
    static void devolve(Activity origem, Activity fechada) {
        ShadowActivity sh = shadowOf(fechada);
        // Robolectric does not hand results back by itself. This calls the origin's
        // onActivityResult with the closed screen's code and data, so it must come after that
        // screen has set its result.
        shadowOf(origem).receiveResult(fechada.getIntent(), sh.getResultCode(), sh.getResultIntent());
    }

    static void toca(Activity a, int nId) {
        View v = a.findViewById(nId);
        assertNotNull("sem a view " + a.getResources().getResourceEntryName(nId), v);
        // performClick runs the listener at once on the test thread; any task it starts still
        // needs espera.
        v.performClick();
    }

    /** The text of the view nId inside v, its no-break spaces (money) as plain ones. */
    static String texto(View v, int nId) {
        return ((TextView) v.findViewById(nId)).getText().toString().replace('\u00a0', ' ');
    }

    static void escreve(Activity a, int nId, String cTexto) {
        ((EditText) a.findViewById(nId)).setText(cTexto);
    }

    static ActivityController<mxGarcomMenu> menu;

    /** The launcher, as the user starts the app. */
    static mxGarcomMenu inicia() {
        // Kept in menu so that volta can pause and resume this same launcher.
        menu = Robolectric.buildActivity(mxGarcomMenu.class).setup();
        return menu.get();
    }

    /** Back on the launcher once the screens above it have closed. */
    static mxGarcomMenu volta() {
        // Resuming reruns onResume, which reloads the configuration and the server address saved
        // by mxConfig.
        return menu.pause().resume().get();
    }

    /** The configuration screen, reached from the launcher with the password cSenha. */
    static mxConfig configuracao(String cSenha) {
        toca(menu.get(), R.id.btGarcomConfiguracao);
        mxInformarSenha oSenha = abre(mxInformarSenha.class);
        escreve(oSenha, R.id.senhaText, cSenha);
        toca(oSenha, R.id.btnSenhaConfirmar);
        return abre(mxConfig.class);
    }

    /** Types the server address and the waiter's code into the configuration and taps nBotao. */
    static void digita(mxConfig oConfig, String cNIP, String cCLI, int nBotao) throws InterruptedException {
        escreve(oConfig, R.id.edConfigNIP, cNIP);
        escreve(oConfig, R.id.edConfigCLI, cCLI);
        toca(oConfig, nBotao);
        espera();
    }

    /** The app configured as a user would: server 127.0.0.1, waiter 1, its data downloaded. */
    static mxGarcomMenu configura() throws Exception {
        inicia();
        mxConfig oConfig = configuracao("");
        digita(oConfig, "127.0.0.1", "1", R.id.btConfig_OK);
        // mxConfig is left open when it did not finish; it has then shown an alert, whose message
        // goes into the failure.
        if (!oConfig.isFinishing()) {
            fail("configuração não terminou: " + alerta());
        }
        return volta();
    }

    /** The first column of the first row of a query on the app's local data, null when none. */
    static String local(String cSql) {
        // Uses the app's own helper, so the launcher must have been created first; the cursor is
        // closed by the try.
        try (Cursor c = mxGarcomMenu.csmobile.getReadableDatabase().rawQuery(cSql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The view showing cTexto in the dialog shown last. */
    static View noDialogo(String cTexto) {
        View v = procura(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cTexto);
        assertNotNull("sem \"" + cTexto + "\" no diálogo", v);
        return v;
    }

    /** The first view of class cls in the dialog shown last. */
    static <T extends View> T noDialogo(Class<T> cls) {
        // Breadth first: children are appended to the list being walked, so the shallowest match
        // is returned.
        ArrayList<View> aViews = new ArrayList<>();
        aViews.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < aViews.size(); i++) {
            View v = aViews.get(i);
            if (cls.isInstance(v)) {
                return cls.cast(v);
            }
            for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) {
                aViews.add(((ViewGroup) v).getChildAt(j));
            }
        }
        // fail throws, so the null below is never returned.
        fail("sem " + cls.getSimpleName() + " no diálogo");
        return null;
    }

    static void tocaNoDialogo(String cTexto) {
        noDialogo(cTexto).performClick();
    }

    /** The view showing cTexto inside the view nPainel of a. */
    static View botao(Activity a, int nPainel, String cTexto) {
        View v = procura(a.findViewById(nPainel), cTexto);
        assertNotNull("sem \"" + cTexto + "\" na tela", v);
        return v;
    }

    /**
     * From the launcher's entry nEntrada, opens comanda cComanda as the waiter would: festival
     * nFestival (0 for à la carte) with nAdultos adults and nCriancas children when it is not open
     * yet.
     */
    static mxGarcomAbrirMesa abreComanda(int nEntrada, String cComanda, int nFestival, int nAdultos, int nCriancas) throws Exception {
        toca(menu.get(), nEntrada);
        mxGarcomAbrirMesa oMesa = abre(mxGarcomAbrirMesa.class);
        espera();
        // The comanda's row is focused and edTipo is then read; "SELECIONE" means the comanda has
        // no type yet, so festival and people are entered between two confirm taps.
        botao(oMesa, R.id.listAbrirMesa, cComanda).requestFocus();
        if (mxGarcomAbrirMesa.edTipo.getText().toString().equals("SELECIONE")) {
            toca(oMesa, R.id.abremesa_confirmar);
            // nFestival indexes the three radio buttons: 0 for à la carte, 1 and 2 for the
            // festivals; any other value throws ArrayIndexOutOfBoundsException.
            toca(oMesa, new int[]{R.id.rbAbreMesaAlacarte, R.id.rbAbreMesaFestival1, R.id.rbAbreMesaFestival2}[nFestival]);
            for (int i = 0; i < nAdultos; i++) {
                toca(oMesa, R.id.btAbreMesaAdultoAdd);
            }
            for (int i = 0; i < nCriancas; i++) {
                toca(oMesa, R.id.btAbreMesaCriancaAdd);
            }
        }
        toca(oMesa, R.id.abremesa_confirmar);
        espera();
        return oMesa;
    }

    /**
     * The menu of comanda cComanda, opened as abreComanda does, with the items given by their
     * descriptions and counts added through the search.
     */
    static mxCardapio cardapio(String cComanda, int nFestival, int nAdultos, String... aItens) throws Exception {
        abreComanda(R.id.btGarcomAtendimento, cComanda, nFestival, nAdultos, 0);
        mxCardapio oCardapio = abre(mxCardapio.class);
        espera();
        // aItens alternates description and count, e.g. "Suco de Uva", "2" taps plus twice on that
        // item.
        for (int i = 0; i < aItens.length; i += 2) {
            pesquisa(oCardapio, aItens[i]);
            // Two parents up from the description label is the item row, and its child 6 is the
            // plus button.
            View oMais = ((ViewGroup) botao(oCardapio, R.id.main_pnLIS, aItens[i]).getParent().getParent()).getChildAt(6);
            for (int n = 0; n < Integer.valueOf(aItens[i + 1]); n++) {
                oMais.performClick();
            }
        }
        return oCardapio;
    }

    /** The menu's search for cTexto, typed as the waiter types it. */
    static void pesquisa(mxCardapio oCardapio, String cTexto) throws Exception {
        toca(oCardapio, R.id.menu_pesquisar);
        mxInformarPesquisa oPesquisa = abre(mxInformarPesquisa.class);
        escreve(oPesquisa, R.id.pesquisaText, cTexto);
        toca(oPesquisa, R.id.btnPesquisaConfirmar);
        // The typed text reaches the menu only through this result; espera then lets the work it
        // starts end.
        devolve(oCardapio, oPesquisa);
        espera();
    }

    static mxFazerPedido envia(mxCardapio oCardapio) throws Exception {
        toca(oCardapio, R.id.enviar_pedido);
        mxFazerPedido oPedido = abre(mxFazerPedido.class);
        // Only the main looper is run here: what the new screen posted is handled, but no
        // background task is waited for.
        shadowOf(Looper.getMainLooper()).idle();
        return oPedido;
    }

    /** An order for comanda cComanda sent as the waiter sends it (see cardapio). */
    static void pedido(String cComanda, int nFestival, int nAdultos, String... aItens) throws Exception {
        mxCardapio oCardapio = cardapio(cComanda, nFestival, nAdultos, aItens);
        mxFazerPedido oPedido = envia(oCardapio);
        toca(oPedido, R.id.btnFazerPedidoConfirmar);
        espera();
        // An order screen that is still open means the order was not sent.
        assertTrue("pedido não enviado", oPedido.isFinishing());
        devolve(oCardapio, oPedido);
    }

    private static View procura(View v, String cTexto) {
        // Depth first, matching the whole text exactly; the first match in child order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(cTexto)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View oAchou = procura(((ViewGroup) v).getChildAt(i), cTexto);
            if (oAchou != null) {
                return oAchou;
            }
        }
        return null;
    }

    static File dados(String cArq) {
        // The path goes through the link that prepara made, so it reaches the application's data
        // folder.
        return new File("/data/data/obtevan_garcom.main/databases/" + cArq);
    }
}
