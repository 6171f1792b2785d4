/*
 * Drives the customer's table screen of comanda 4 through the launcher and Robolectric. The tests
 * cover its status and language labels, the Wi-Fi, card and about dialogs, and the
 * password-guarded configuration. They also cover the long-press connection test, the Procon page,
 * and product names in the chosen language as they carry into the order and its query. The comanda
 * is opened first, and the intent the launcher starts is used to build the customer screen.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MesaMenuTest extends Ambiente {

    /** The customer's screen of comanda 4, opened from the launcher's Mesa do cliente. */
    private static ActivityController<mxMesaMenu> mesa() throws Exception {
        abreComanda(R.id.btGarcomMesaCliente, "4", 0, 0, 0);
        Intent i = proxima();
        assertEquals(mxMesaMenu.class.getName(), i.getComponent().getClassName());
        // setup() drives the screen through create, start and resume with the launcher's own
        // intent, so it sees the comanda chosen there.
        return Robolectric.buildActivity(mxMesaMenu.class, i).setup();
    }

    private static String texto(mxMesaMenu oMesa, int nId) {
        return ((TextView) oMesa.findViewById(nId)).getText().toString();
    }

    /** The picture that the dialog shown last holds as its content. */
    private static ImageView imagemDoDialogo() {
        // android.R.id.custom is the frame that holds a dialog's custom view; its first child is
        // the picture that was set.
        return (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
    }

    @Test
    public void mesaAbertaIdiomasWifiCartoesSobreEntrarEMesaFechada() throws Exception {
        configura();
        // The row with id 3 supplies the Spanish label that the check after ivIdiomaEspanhol
        // expects, so it is inserted before the configuration data step runs.
        sql("insert into mxidccfi values (3, 'btnEntradaEntrar', 'Ver el menú')");
        toca(configuracao("123"), R.id.configDados);
        espera();
        volta();
        ActivityController<mxMesaMenu> cMesa = mesa();
        mxMesaMenu oMesa = cMesa.get();
        assertEquals("MESA 4 - ", texto(oMesa, R.id.lbEntradaNumMesa));
        assertEquals("ABERTA", texto(oMesa, R.id.lbEntradaStatusMesa));
        // While the table is open, the button that opens it stays hidden.
        assertEquals(View.GONE, oMesa.findViewById(R.id.btnEntradaAbreMesa).getVisibility());

        toca(oMesa, R.id.ivIdiomaIngles);
        assertEquals("See menu", texto(oMesa, R.id.btnEntradaEntrar));
        // The language choice also translates the status label, not only the buttons.
        assertEquals("OPEN", texto(oMesa, R.id.lbEntradaStatusMesa));
        toca(oMesa, R.id.ivIdiomaEspanhol);
        assertEquals("Ver el menú", texto(oMesa, R.id.btnEntradaEntrar));
        toca(oMesa, R.id.ivIdiomaPortugues);
        assertEquals("Entrar", texto(oMesa, R.id.btnEntradaEntrar));

        toca(oMesa, R.id.btnEntrarWifi);
        noDialogo("Rede");
        noDialogo("1234");
        toca(oMesa, R.id.btnEntradaCartoesAceitos);
        // getCreatedFromResId names the drawable resource the picture was loaded from, which tells
        // the card dialog apart from the about dialog.
        assertEquals(R.drawable.cartoes_aceitos, shadowOf(imagemDoDialogo().getDrawable()).getCreatedFromResId());
        toca(oMesa, R.id.btnEntradaAbout);
        assertEquals(R.drawable.about, shadowOf(imagemDoDialogo().getDrawable()).getCreatedFromResId());

        toca(oMesa, R.id.btnEntradaEntrar);
        assertEquals(mxCardapio.class.getName(), proxima().getComponent().getClassName());
        oMesa.onBackPressed();
        // Back does not finish the customer screen, so the customer cannot leave it by that key.
        assertFalse(oMesa.isFinishing());

        abreComanda(R.id.btGarcomFecharConta, "4", 0, 0, 0);
        mxFecharConta oConta = abre(mxFecharConta.class);
        espera();
        toca(oConta, R.id.btnFecharContaOk);
        espera();
        // Consumes the screen started after the account is closed, so it does not stay queued.
        proxima();
        // Pausing and resuming makes the screen read the table status again; only then does it
        // show the closing made in another screen.
        cMesa.pause().resume();
        assertEquals("FECHADA", texto(oMesa, R.id.lbEntradaStatusMesa));
        assertEquals(Color.RED, ((TextView) oMesa.findViewById(R.id.lbEntradaStatusMesa)).getCurrentTextColor());
        assertEquals(View.VISIBLE, oMesa.findViewById(R.id.btnEntradaAbreMesa).getVisibility());
    }

    @Test
    public void senhaNoDialogoETesteDeConexaoDaMesa() throws Exception {
        configura();
        mxMesaMenu oMesa = mesa().get();
        toca(oMesa, R.id.btnEntradaCfg);
        noDialogo(EditText.class).setText("1");
        tocaNoDialogo("Confirmar");
        // The dialog stays usable after a wrong password, so the same EditText is filled again
        // below.
        assertEquals("Senha inválida.", alerta());
        noDialogo(EditText.class).setText("123");
        tocaNoDialogo("Confirmar");
        assertEquals(mxConfig.class.getName(), proxima().getComponent().getClassName());

        // The device: battery at 80 %, a good Wi-Fi signal.
        Context oApp = RuntimeEnvironment.getApplication();
        // A sticky broadcast stays delivered to later registrations for ACTION_BATTERY_CHANGED, so
        // level 80 over scale 100 is read back as the 80% in the message.
        oApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        WifiManager oWifi = (WifiManager) oApp.getSystemService(Context.WIFI_SERVICE);
        WifiInfo oInfo = oWifi.getConnectionInfo();
        // The shadow RSSI of -50 dBm is what the message reports as signal level 4.
        shadowOf(oInfo).setRssi(-50);
        shadowOf(oWifi).setConnectionInfo(oInfo);
        // A long press, unlike the normal click, runs the connection test; espera lets it finish
        // before the alert is read.
        oMesa.findViewById(R.id.btnEntradaCfg).performLongClick();
        espera();
        assertEquals("Nivel de bateria = 80%\nNivel do sinal de rede = 4\n\nConexão estabelecida com sucesso", alerta());

        // Pointing cNIP away from the address the configuration uses makes the same test end with
        // the failure text.
        mxGarcomMenu.service.cNIP = "127.0.0.2";
        oMesa.findViewById(R.id.btnEntradaCfg).performLongClick();
        espera();
        assertTrue(alerta().endsWith("Falha na conexão com o servidor"));
    }

    @Test
    public void proconMostraOCodigoDoConsumidorEVoltarFecha() throws Exception {
        configura();
        toca(mesa().get(), R.id.btnEntrarProcon);
        mxProcon oProcon = abre(mxProcon.class);
        // The PDF is not loaded directly but through an embedding viewer URL.
        assertEquals("https://docs.google.com/gview?embedded=true&url=http://www.menuapp.example/codigo_defesa_consumidor.pdf",
                shadowOf((WebView) oProcon.findViewById(R.id.wvProcon)).getLastLoadedUrl());
        toca(oProcon, R.id.btProconVoltar);
        assertTrue(oProcon.isFinishing());
    }

    @Test
    public void nomesDosProdutosNoIdiomaEscolhido() throws Exception {
        configura();
        // English is chosen on the customer screen before the menu opens, and the names that
        // follow depend on that choice.
        toca(mesa().get(), R.id.ivIdiomaIngles);
        mxCardapio oCardapio = cardapio("4", 0, 0, "Suco de Laranja", "1");
        mxFazerPedido oPedido = envia(oCardapio);
        ListView lvPedido = (ListView) oPedido.findViewById(R.id.listFazerPedido);
        // getChildAt(0) is the first row the order list has laid out, holding the translated
        // product name.
        assertEquals("Orange juice", ((TextView) lvPedido.getChildAt(0).findViewById(R.id.lblFazerPedidoDescricao)).getText().toString());
        toca(oPedido, R.id.btnFazerPedidoConfirmar);
        espera();

        abreComanda(R.id.btGarcomConsultarPedidos, "4", 0, 0, 0);
        mxConsultarPedidos oConsulta = abre(mxConsultarPedidos.class);
        espera();
        // Idling the main looper lets the query list lay out its rows, without which getChildAt(0)
        // has nothing to return.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView lvConsulta = (ListView) oConsulta.findViewById(R.id.grConsultaItens);
        assertEquals("Orange juice", ((TextView) lvConsulta.getChildAt(0).findViewById(R.id.lblFecharContaDescricao)).getText().toString());
    }
}
