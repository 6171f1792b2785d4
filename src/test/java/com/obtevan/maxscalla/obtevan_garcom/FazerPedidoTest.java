/*
 * Tests the screen that mxCardapio sends the chosen items to. It shows rows grouped by product
 * with plus, minus and delete buttons and a running total, and a confirm button sends the order to
 * the server. A comanda's second order joins the first order on the server as dispatch 2, while a
 * failed send keeps the items in the local item table.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class FazerPedidoTest extends Ambiente {

    /**
     * Idles the main looper so the list shows the latest change, then searches the laid-out rows
     * by description. fail throws an AssertionError, so the null return is never reached.
     */
    private static View linha(mxFazerPedido oPedido, String cDescricao) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView lvItens = (ListView) oPedido.findViewById(R.id.listFazerPedido);
        for (int i = 0; i < lvItens.getChildCount(); i++) {
            View oLinha = lvItens.getChildAt(i);
            if (texto(oLinha, R.id.lblFazerPedidoDescricao).equals(cDescricao)) {
                return oLinha;
            }
        }
        fail("sem a linha " + cDescricao);
        return null;
    }

    @Test
    public void itensAgrupadosMudamETotalDosItensAcompanha() throws Exception {
        configura();
        // Two colas at 6,50 and one juice at 8,50 give the 21,50 total of items.
        mxFazerPedido oPedido = envia(cardapio("5", 0, 0, "Refrigerante Cola Lata", "2", "Suco de Uva", "1"));
        assertEquals("2", texto(linha(oPedido, "Refrigerante Cola Lata"), R.id.lblFazerPedidoQtd));
        assertEquals("R$ 6,50", texto(linha(oPedido, "Refrigerante Cola Lata"), R.id.lblFazerPedidoPreco));
        assertEquals("Total dos itens", texto(oPedido.getWindow().getDecorView(), R.id.enviarLabelTotal));
        assertEquals("R$ 21,50", texto(oPedido.getWindow().getDecorView(), R.id.lblFecharContaValorTotal));

        // Tracing the buttons: the juice goes up to 2 and the cola down to 1, giving 6,50 + 2 ×
        // 8,50 = 23,50. Deleting the juice row leaves 6,50 and a single local item row.
        linha(oPedido, "Suco de Uva").findViewById(R.id.btnFazerPedidoMais).performClick();
        assertEquals("2", texto(linha(oPedido, "Suco de Uva"), R.id.lblFazerPedidoQtd));
        linha(oPedido, "Refrigerante Cola Lata").findViewById(R.id.btnFazerPedidoMenos).performClick();
        assertEquals("R$ 23,50", texto(oPedido.getWindow().getDecorView(), R.id.lblFecharContaValorTotal));
        linha(oPedido, "Suco de Uva").findViewById(R.id.btnFazerPedidoExcluir).performClick();
        assertEquals("R$ 6,50", texto(oPedido.getWindow().getDecorView(), R.id.lblFecharContaValorTotal));
        assertEquals("1", local("select count(*) from mxitecfi"));
    }

    @Test
    public void pedidoVaiAoServidorEOSegundoEntraNoMesmoComoEnvio2() throws Exception {
        configura();
        mxCardapio oCardapio = cardapio("5", 0, 0, "Refrigerante Cola Lata", "1", "Espaguete", "1");
        // Picking Espaguete opens the complement selection, and the checked Quatro queijos choice
        // comes back to the menu through devolve before the order is sent.
        botao(oCardapio, R.id.main_pnLIS, "Espaguete").performClick();
        mxSelecionarComplementos oSel = abre(mxSelecionarComplementos.class);
        ((CheckBox) botao(oSel, R.id.complementos_pnLIS, "Quatro queijos ( + R$ 4,50 )")).setChecked(true);
        toca(oSel, R.id.complementos_confirmar);
        devolve(oCardapio, oSel);
        espera();

        mxFazerPedido oPedido = envia(oCardapio);
        assertTrue(texto(linha(oPedido, "Espaguete"), R.id.lblFazerPedidoObs).startsWith("QUATRO QUEIJOS ( + R$ 4,50 )"));
        // The complement's price counts once, however often its row is drawn again.
        assertEquals("R$ 40,90", texto(oPedido.getWindow().getDecorView(), R.id.lblFecharContaValorTotal));
        ((ListView) oPedido.findViewById(R.id.listFazerPedido)).invalidateViews();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("R$ 40,90", texto(oPedido.getWindow().getDecorView(), R.id.lblFecharContaValorTotal));
        // Confirming finishes the screen with enviado set to true, and the menu finishes as well
        // once it is given that result.
        toca(oPedido, R.id.btnFazerPedidoConfirmar);
        espera();
        assertTrue(oPedido.isFinishing());
        assertTrue(shadowOf(oPedido).getResultIntent().getBooleanExtra("enviado", false));
        devolve(oCardapio, oPedido);
        assertTrue(oCardapio.isFinishing());

        // On the server the spaghetti is stored at 34,40 with its complement, so 34,40 + 6,50 =
        // 40,90. Both items belong to the order whose status starts with Or and are marked as
        // dispatch 1.
        String cPed = valor("select cficodped from mxpedcfi where cfirpaped = 5 and cfistaped like 'Or%'");
        assertEquals("34.4|1.0|1", valor("select cfiprcite || '|' || cfiqtdite || '|' || cfinspite from mxitecfi where cfiproite = '02.21.001' and cfipedite = " + cPed));
        assertTrue(valor("select cfiobsite from mxitecfi where cfiproite = '02.21.001'").startsWith("QUATRO QUEIJOS"));
        assertEquals("6.5", valor("select cfiprcite from mxitecfi where cfiproite = '01.10.001' and cfipedite = " + cPed));
        assertEquals("S|1.0.12", valor("select cfitbhrpa || '|' || cfivsirpa from mxrpacfi where cficodrpa = 5"));

        // With enviarCalculoTotal checked, the label switches to the general total and the earlier
        // items show as 44,99, which is 40,90 plus 10 %.
        oPedido = envia(cardapio("5", 0, 0, "Suco de Uva", "1"));
        ((CheckBox) oPedido.findViewById(R.id.enviarCalculoTotal)).setChecked(true);
        espera();
        assertEquals("Total geral", texto(oPedido.getWindow().getDecorView(), R.id.enviarLabelTotal));
        assertEquals("Itens anteriores R$ 44,99", texto(oPedido.getWindow().getDecorView(), R.id.enviarPedidosAnt));
        toca(oPedido, R.id.btnFazerPedidoConfirmar);
        espera();
        assertTrue(oPedido.isFinishing());
        // The juice joins the same order, so there is still a single order, and both its item
        // dispatch number and the order's cfidiaped are 2.
        assertEquals("1", valor("select count(*) from mxpedcfi"));
        assertEquals("2|2", valor("select cfinspite || '|' || (select cfidiaped from mxpedcfi) from mxitecfi where cfiproite = '01.11.002' and cfipedite = " + cPed));
    }

    @Test
    public void servidorQueNaoRespondeMantemOsItens() throws Exception {
        configura();
        mxFazerPedido oPedido = envia(cardapio("5", 0, 0, "Suco de Uva", "1"));
        // A failed send shows an alert and leaves the screen open with its local item, and no
        // order is created on the server.
        mxGarcomMenu.service.cNIP = "127.0.0.2";
        toca(oPedido, R.id.btnFazerPedidoConfirmar);
        espera();
        assertEquals("Não foi possível fazer o pedido, tente novamente.", alerta());
        assertFalse(oPedido.isFinishing());
        assertEquals("1", local("select count(*) from mxitecfi"));
        assertEquals("0", valor("select count(*) from mxpedcfi"));
    }
}
