package com.obtevan.maxscalla.obtevan_garcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ConfigTest extends Ambiente {

    /**
     * Before any configuration an empty password opens mxConfig and finishes the password screen,
     * while "1" is rejected with an alert and that screen stays open.
     */
    @Test
    public void senhaErradaFicaNaTelaEASenhaConfiguradaAbreAConfiguracao() {
        inicia();
        toca(menu.get(), R.id.btGarcomConfiguracao);
        mxInformarSenha oSenha = abre(mxInformarSenha.class);
        escreve(oSenha, R.id.senhaText, "1");
        toca(oSenha, R.id.btnSenhaConfirmar);
        assertEquals("Senha inválida.", alerta());
        assertFalse(oSenha.isFinishing());

        escreve(oSenha, R.id.senhaText, "");
        toca(oSenha, R.id.btnSenhaConfirmar);
        assertEquals(mxConfig.class.getName(), proxima().getComponent().getClassName());
        assertTrue(oSenha.isFinishing());
    }

    @Test
    public void configuracaoSalvaOServidorBaixaOsDadosEValeNoMenu() throws Exception {
        configura();

        assertEquals("127.0.0.1", local("select cfinipcfg from mxcfgcfi"));
        assertEquals("1", local("select cfirepcfg from mxcfgcfi"));
        assertEquals("G", local("select cfitipcfg from mxcfgcfi"));
        assertEquals("Carlos Garcom", local("select cfinomcfg from mxcfgcfi"));
        assertEquals("8", local("select count(*) from mxliscfi"));
        assertEquals("127.0.0.1", mxGarcomMenu.service.cNIP);
        // A server without CFISCECFG leaves the password 123.
        assertEquals("123", mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG, "cfisencfg"));
        assertEquals("59.9", local("select cfivr1cfg from mxcfgcfi"));

        // A numeric setting that the server no longer has is cleared, not kept from before.
        sql("delete from mxcfgcfi where cficmpcfg = 'CFIRD1CFG'");
        // The download is run again through configDados with password 123, the one checked above,
        // so the result reflects the server after the delete rather than the copy saved the first
        // time.
        digita(configuracao("123"), "127.0.0.1", "1", R.id.configDados);
        assertNull(local("select cfivr1cfg from mxcfgcfi"));
    }

    @Test
    public void semIpSemServidorOuComVersaoAntigaNadaESalvo() throws Exception {
        // The save stops in three ways, all on the same open screen: an empty IP field, an address
        // with no server behind it, and a server that lists version 1.0.13, whose alert names that
        // version.
        inicia();
        mxConfig oConfig = configuracao("");
        toca(oConfig, R.id.btConfig_OK);
        assertEquals("Informe o número IP do servidor.", alerta());

        digita(oConfig, "127.0.0.2", "1", R.id.btConfig_OK);
        assertEquals("Falha na conexão com o servidor.", alerta());

        sql("insert into mxvercfi values ('ALF', '1.0', 13)");
        escreve(oConfig, R.id.edConfigNIP, "127.0.0.1");
        toca(oConfig, R.id.btConfig_OK);
        espera();
        assertTrue(alerta().contains("1.0.13"));
        // Even with a reachable server, the version stop leaves mxcfgcfi empty and keeps the
        // screen open.
        assertEquals("0", local("select count(*) from mxcfgcfi"));
        assertFalse(oConfig.isFinishing());
    }

    @Test
    public void dadosBaixamTudoMenosAsImagens() throws Exception {
        inicia();
        mxConfig oConfig = configuracao("");
        // configDados finishes the screen after filling the list, department, category, text and
        // other tables, but it copies no image file, as the missing lis_cola.png shows.
        digita(oConfig, "127.0.0.1", "1", R.id.configDados);

        assertTrue(oConfig.isFinishing());
        assertEquals("8", local("select count(*) from mxliscfi"));
        assertEquals("2", local("select count(*) from mxdepcfi"));
        assertEquals("4", local("select count(*) from mxctgcfi"));
        assertEquals("3", local("select count(*) from mxpfocfi where cfigpfpfo = 1"));
        assertEquals("2", local("select count(*) from mxcarcfi"));
        assertEquals("Orange juice", local("select cfidesidt from mxidtcfi where cficodidt = '01.11.001'"));
        assertEquals("See menu", local("select cfidesidc from mxidccfi where cficodidc = 'btnEntradaEntrar'"));
        assertEquals("1", local("select count(*) from mxlqvcfi"));
        assertFalse(dados("lis_cola.png").exists());
    }

    @Test
    public void dadosRecusamRepresentanteDesconhecidoEServidorQueNaoResponde() throws Exception {
        inicia();
        mxConfig oConfig = configuracao("");
        // The unknown representative 99 is refused on btConfig_Precos. A dead server on
        // configDados then leaves mxliscfi empty and keeps the screen open.
        digita(oConfig, "127.0.0.1", "99", R.id.btConfig_Precos);
        assertEquals("Representante não cadastrado.", alerta());

        digita(oConfig, "127.0.0.2", "1", R.id.configDados);
        assertEquals("Falha na conexão.", alerta());
        assertEquals("0", local("select count(*) from mxliscfi"));
        assertFalse(oConfig.isFinishing());
    }

    @Test
    public void geralBaixaTambemAsImagensDoCompartilhamento() throws Exception {
        inicia();
        mxConfig oConfig = configuracao("");
        // configGeral loads the same 8 list rows as configDados and also copies each image from
        // stubs/imagens. Files.mismatch returns -1 only when both files are byte-for-byte equal,
        // and the file name serves as the assertion message.
        digita(oConfig, "127.0.0.1", "1", R.id.configGeral);

        assertTrue(oConfig.isFinishing());
        assertEquals("8", local("select count(*) from mxliscfi"));
        for (String cArq : new String[]{"lis_cola.png", "lis_espaguete.png", "dep_bebidas.png", "ctg_sucos.png", "imagem_indisponivel.png"}) {
            assertEquals(cArq, -1, Files.mismatch(Paths.get("stubs/imagens", cArq), dados(cArq).toPath()));
        }
    }

    @Test
    public void testeDeComunicacaoFalhaSemServidorEContaAteSerCancelado() throws Exception {
        inicia();
        mxConfig oConfig = configuracao("");
        escreve(oConfig, R.id.edConfigNIP, "127.0.0.2");
        // A long click on the logo starts the communication test, which ends in the connection
        // alert when the server is dead.
        oConfig.findViewById(R.id.tituloLogo).performLongClick();
        espera();
        assertEquals("Falha na conexão com o servidor.", alerta());

        inicia();
        oConfig = configuracao("");
        escreve(oConfig, R.id.edConfigNIP, "127.0.0.1");
        oConfig.findViewById(R.id.tituloLogo).performLongClick();
        ProgressDialog oProgresso = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The loop idles the main looper until the progress message shows a counter of 3 or more.
        // The pattern [3-9] or any number of two or more digits covers that, and the loop fails
        // after 30 seconds of wall time, so a counter that stops advancing is caught.
        long nFim = System.currentTimeMillis() + 30000;
        while (!shadowOf(oProgresso).getMessage().toString().matches("Efetuando teste de comunicação \\[([3-9]|\\d\\d+)\\]")) {
            assertTrue("o teste não conta", System.currentTimeMillis() < nFim);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After Cancelar teste the dialog is hidden and no activity has been started.
        tocaNoDialogo("Cancelar teste");
        espera();
        assertFalse(oProgresso.isShowing());
        assertNull(proxima());
    }

    @Test
    public void versaoCopiaOPacoteDoCompartilhamentoEAbreOInstalador() throws Exception {
        configura();
        mxConfig oConfig = configuracao("123");
        // The package is expected as garcom.apk in the external storage Download folder, and
        // mkdirs creates that folder if it is missing.
        File fDownload = new File(Environment.getExternalStorageDirectory(), "Download");
        fDownload.mkdirs();
        File fApk = new File(fDownload, "garcom.apk");

        // A server that does not answer: the wait ends and no package is offered.
        mxGarcomMenu.service.cNIP = "127.0.0.2";
        toca(oConfig, R.id.btConfig_Sistema);
        espera();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(fApk.exists());
        assertNull(proxima());

        mxGarcomMenu.service.cNIP = "127.0.0.1";
        toca(oConfig, R.id.btConfig_Sistema);
        espera();

        // With the answering server the copied file equals stubs/imagens/sistema/garcom.apk. The
        // screen starts an ACTION_VIEW intent typed as an Android package, with that file as its
        // data path, and then finishes.
        assertEquals(-1, Files.mismatch(Paths.get("stubs/imagens/sistema/garcom.apk"), fApk.toPath()));
        Intent iInstala = proxima();
        assertEquals(Intent.ACTION_VIEW, iInstala.getAction());
        assertEquals("application/vnd.android.package-archive", iInstala.getType());
        assertEquals(fApk.getPath(), iInstala.getData().getPath());
        assertTrue(oConfig.isFinishing());
    }
}
