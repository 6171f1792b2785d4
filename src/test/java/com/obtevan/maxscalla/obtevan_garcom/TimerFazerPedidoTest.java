/*
 * Checks what table mode does after a minute without use. With an item in the order it starts
 * mxFazerPedido. With no items, mxBrowser cycles through the files of a folder on the card, dims
 * the screen and closes when the folder is gone, and moves from a video to the next file when
 * playback ends. Each test waits a real minute, and the @After method puts the configuration back
 * to 'G' for the tests that follow.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The idle timer of table mode: a minute without use opens the order or the slideshow. */
public class TimerFazerPedidoTest extends Ambiente {

    @After
    public void paraOTimer() {
        // Table mode would otherwise persist in the shared database and keep affecting the screens
        // of later tests.
        mxGarcomMenu.csmobile.executeSQL("update mxcfgcfi set cfitipcfg = 'G'");
        volta();
        mxGarcomMenu.SetActive();
    }

    /** The customer's screen of comanda 4 with the local configuration in table mode, which no screen sets. */
    private static mxMesaMenu mesaNoModoMesa() throws Exception {
        configura();
        mxGarcomMenu.csmobile.executeSQL("update mxcfgcfi set cfitipcfg = 'M'");
        volta();
        abreComanda(R.id.btGarcomMesaCliente, "4", 0, 0, 0);
        return Robolectric.buildActivity(mxMesaMenu.class, proxima()).setup().get();
    }

    private static void umMinutoParado() throws Exception {
        // Sixty-one seconds is one second past the idle minute; this real sleep makes each test
        // last over a minute.
        Thread.sleep(61000);
        espera();
    }

    @Test
    public void comItensUmMinutoParadoAbreOPedido() throws Exception {
        toca(mesaNoModoMesa(), R.id.btnEntradaEntrar);
        mxCardapio oCardapio = abre(mxCardapio.class);
        espera();
        ((ViewGroup) botao(oCardapio, R.id.main_pnLIS, "Picanha Grelhada").getParent().getParent()).getChildAt(6).performClick();
        umMinutoParado();
        assertEquals(mxFazerPedido.class.getName(), proxima().getComponent().getClassName());
    }

    @Test
    public void semItensMostraAsImagensUmaAposAOutraESemPastaEscureceEFecha() throws Exception {
        File fPasta = new File("/mnt/sdcard/cardapio_videos");
        // Tapping the card button leaves the customer screen up with nothing ordered, and the
        // folder is filled only afterwards.
        toca(mesaNoModoMesa(), R.id.btnEntradaCartoesAceitos);
        fPasta.mkdirs();
        Files.copy(Paths.get("stubs/imagens/lis_cola.png"), new File(fPasta, "a.png").toPath());
        Files.copy(Paths.get("stubs/imagens/lis_suco_uva.png"), new File(fPasta, "b.png").toPath());
        umMinutoParado();

        mxBrowser oBrowser = abre(mxBrowser.class);
        assertNotNull(((ImageView) oBrowser.findViewById(R.id.ivBrowser)).getDrawable());
        // cLink holds the path of the file currently on show.
        String cPrimeira = mxGarcomMenu.cLink;
        assertTrue(cPrimeira, cPrimeira.endsWith(".png"));
        toca(oBrowser, R.id.ivBrowser);
        assertTrue(oBrowser.isFinishing());
        // A new browser moves on to the next file, so cLink no longer matches the first picture.
        Robolectric.buildActivity(mxBrowser.class).setup();
        assertNotEquals(cPrimeira, mxGarcomMenu.cLink);

        new File(fPasta, "a.png").delete();
        new File(fPasta, "b.png").delete();
        fPasta.delete();
        oBrowser = Robolectric.buildActivity(mxBrowser.class).setup().get();
        // With the folder gone there is nothing to show, so brightness falls to 0.05 and the
        // browser finishes at once.
        assertEquals(0.05f, oBrowser.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(oBrowser.isFinishing());

        // A picture after a video shows once the video ends.
        fPasta.mkdirs();
        // An empty video file is enough, because its end is signalled by hand below.
        new File(fPasta, "a.mp4").createNewFile();
        Files.copy(Paths.get("stubs/imagens/lis_cola.png"), new File(fPasta, "b.png").toPath());
        mxGarcomMenu.cLink = new File(fPasta, "b.png").getPath();
        oBrowser = Robolectric.buildActivity(mxBrowser.class).setup().get();
        VideoView vvBrowser = (VideoView) oBrowser.findViewById(R.id.vvBrowser);
        // Starting from b.png, the browser moves on to the next file, which wraps round to a.mp4.
        assertTrue(mxGarcomMenu.cLink.endsWith("a.mp4"));
        shadowOf(vvBrowser).getOnCompletionListener().onCompletion(null);
        // The completion listener moves on from a.mp4 to b.png and brings the picture view back.
        assertTrue(mxGarcomMenu.cLink.endsWith("b.png"));
        assertEquals(View.VISIBLE, oBrowser.findViewById(R.id.ivBrowser).getVisibility());
    }
}
