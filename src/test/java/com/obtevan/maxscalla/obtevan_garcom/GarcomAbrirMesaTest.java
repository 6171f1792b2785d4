/*
 * Tests opening a comanda through mxGarcomAbrirMesa. Numbered buttons are colored by state, and
 * focusing a button fills the comanda field, or the table field after its label is tapped. A
 * second confirm after picking à la carte or a festival opens the comanda on the server and starts
 * mxCardapio. The tests also cover reopening a festival comanda, the table-per-comanda setting,
 * and refusals for a missing number, a comanda in closing and a free table reached from the bill
 * button.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;

public class GarcomAbrirMesaTest extends Ambiente {

    /**
     * Returns the drawable resource the view's background was created from, so button colors are
     * compared by resource id.
     */
    private static int fundo(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void comandaAbreComFestivalMesaEPessoasNoServidor() throws Exception {
        configura();
        toca(menu.get(), R.id.btGarcomAtendimento);
        mxGarcomAbrirMesa oMesa = abre(mxGarcomAbrirMesa.class);
        espera();

        LinearLayout pnLista = (LinearLayout) oMesa.findViewById(R.id.listAbrirMesa);
        // The grid has two rows, five buttons in the first; comanda 1 uses the plain panel and
        // comanda 9 the red one.
        assertEquals(2, pnLista.getChildCount());
        assertEquals(5, ((LinearLayout) pnLista.getChildAt(0)).getChildCount());
        assertEquals(R.drawable.mx_button_painel, fundo(botao(oMesa, R.id.listAbrirMesa, "1")));
        assertEquals(R.drawable.mx_button_painel_vermelho, fundo(botao(oMesa, R.id.listAbrirMesa, "9")));

        // Focus alone, with no click, fills edComanda, and the type stays SELECIONE until a
        // service is chosen.
        botao(oMesa, R.id.listAbrirMesa, "3").requestFocus();
        assertEquals("3", mxGarcomAbrirMesa.edComanda.getText().toString());
        assertEquals("SELECIONE", mxGarcomAbrirMesa.edTipo.getText().toString());
        // Tapping abremesa_lbMesa makes the next focused button fill edMesa instead.
        toca(oMesa, R.id.abremesa_lbMesa);
        espera();
        botao(oMesa, R.id.listAbrirMesa, "4").requestFocus();
        assertEquals("4", mxGarcomAbrirMesa.edMesa.getText().toString());

        // The first confirm shows the service options, with festival 3 hidden.
        toca(oMesa, R.id.abremesa_confirmar);
        assertEquals(View.GONE, oMesa.findViewById(R.id.rbAbreMesaFestival3).getVisibility());
        toca(oMesa, R.id.rbAbreMesaFestival1);
        // Fields the waiter emptied count as none.
        escreve(oMesa, R.id.edAbreMesaAdultoQtd, "");
        escreve(oMesa, R.id.edAbreMesaCriancaQtd, "");
        // Starting from empty fields, adults go 0 + 1 + 1 = 2 and children 0 − 1 = 0 then + 1 = 1.
        // The server's cfiqmfrpa of 1 shows that minus does not go below zero.
        toca(oMesa, R.id.btAbreMesaAdultoAdd);
        toca(oMesa, R.id.btAbreMesaAdultoAdd);
        toca(oMesa, R.id.btAbreMesaCriancaSub);
        toca(oMesa, R.id.btAbreMesaCriancaAdd);
        assertEquals("Festival 1", mxGarcomAbrirMesa.edTipo.getText().toString());
        toca(oMesa, R.id.abremesa_confirmar);
        espera();

        assertEquals(mxCardapio.class.getName(), proxima().getComponent().getClassName());
        assertTrue(oMesa.isFinishing());
        // Comanda 3 gets status 1 on the server, and the static fields of mxGarcomMenu and
        // mxMesaMenu keep comanda 3 and table 4.
        assertEquals("1", valor("select cfistarpa from mxrpacfi where cficodrpa = 3"));
        assertEquals("2", valor("select cfiqferpa from mxrpacfi where cficodrpa = 3"));
        assertEquals("1", valor("select cfiqmfrpa from mxrpacfi where cficodrpa = 3"));
        assertEquals("3", mxGarcomMenu.cNumMesa);
        assertEquals("4", mxMesaMenu.cIdentificaMesa);
    }

    @Test
    public void comandaDeFestivalReabertaAntesDoPedidoGuardaAsCriancas() throws Exception {
        configura();
        // Comanda 6 is opened as festival 2 for 3 adults and 2 children. Opening it again before
        // any order keeps both counts.
        abreComanda(R.id.btGarcomAtendimento, "6", 2, 3, 2);
        assertEquals(mxCardapio.class.getName(), proxima().getComponent().getClassName());
        assertEquals("2", valor("select cfiqmfrpa from mxrpacfi where cficodrpa = 6"));

        abreComanda(R.id.btGarcomAtendimento, "6", 2, 3, 2);
        assertEquals(mxCardapio.class.getName(), proxima().getComponent().getClassName());
        assertEquals("3", valor("select cfiqferpa from mxrpacfi where cficodrpa = 6"));
        assertEquals("2", valor("select cfiqmfrpa from mxrpacfi where cficodrpa = 6"));

        // The restaurant now asks for each comanda's table: the table chosen keeps the festival.
        sql("update mxcfgcfi set cfivalcfg = 'S' where cficmpcfg = 'CFISMCCFG'");
        // The changed setting reaches the device only through another configDados download, and
        // volta then leaves the configuration screen.
        toca(configuracao("123"), R.id.configDados);
        espera();
        volta();
        toca(menu.get(), R.id.btGarcomAtendimento);
        mxGarcomAbrirMesa oMesa = abre(mxGarcomAbrirMesa.class);
        espera();
        // Confirming comanda 6 now asks for a table. After table 4, the server row still reads
        // festival 2, 3 adults and 2 children.
        botao(oMesa, R.id.listAbrirMesa, "6").requestFocus();
        toca(oMesa, R.id.abremesa_confirmar);
        espera();
        botao(oMesa, R.id.listAbrirMesa, "4").requestFocus();
        toca(oMesa, R.id.abremesa_confirmar);
        espera();
        assertEquals(mxCardapio.class.getName(), proxima().getComponent().getClassName());
        assertEquals("2|3|2", valor("select cfistarpa || '|' || cfiqferpa || '|' || cfiqmfrpa from mxrpacfi where cficodrpa = 6"));
    }

    @Test
    public void semComandaEmFechamentoOuContaDeMesaLivreNadaAbre() throws Exception {
        configura();
        toca(menu.get(), R.id.btGarcomAtendimento);
        mxGarcomAbrirMesa oMesa = abre(mxGarcomAbrirMesa.class);
        espera();
        // Confirming without a comanda, past the service step, ends in an alert asking for its
        // number.
        toca(oMesa, R.id.abremesa_confirmar);
        toca(oMesa, R.id.rbAbreMesaAlacarte);
        toca(oMesa, R.id.abremesa_confirmar);
        assertEquals("Informe o número da comanda.", alerta());

        // Comanda 9, with status -2 on the server, opens mxAvisoMesaEmFechamento showing its
        // number and EM FECH. instead of going on.
        toca(oMesa, R.id.abremesa_lbComanda);
        espera();
        botao(oMesa, R.id.listAbrirMesa, "9").requestFocus();
        mxAvisoMesaEmFechamento oAviso = abre(mxAvisoMesaEmFechamento.class);
        assertEquals("9", ((Button) oAviso.findViewById(R.id.abremesa_edComanda)).getText().toString());
        assertEquals("EM FECH.", ((Button) oAviso.findViewById(R.id.abremesa_edTipo)).getText().toString());
        assertEquals("-2", valor("select cfistarpa from mxrpacfi where cficodrpa = 9"));

        // From the bill button, comanda 2 with status -1 is refused both on focus and on confirm,
        // and no activity is started.
        toca(menu.get(), R.id.btGarcomFecharConta);
        oMesa = abre(mxGarcomAbrirMesa.class);
        espera();
        botao(oMesa, R.id.listAbrirMesa, "2").requestFocus();
        assertEquals("Esta mesa não esta aberta.", alerta());
        toca(oMesa, R.id.abremesa_confirmar);
        toca(oMesa, R.id.rbAbreMesaAlacarte);
        toca(oMesa, R.id.abremesa_confirmar);
        espera();
        assertEquals("Esta mesa não esta aberta.", alerta());
        assertNull(proxima());
        assertFalse(oMesa.isFinishing());
        assertEquals("-1", valor("select cfistarpa from mxrpacfi where cficodrpa = 2"));
    }
}
