/*
 * Tests the order lookup for a comanda. Orders placed through pedido show newest first with
 * quantity, price and total, and a server that does not answer leads to an alert instead of an
 * empty list.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class ConsultarPedidosTest extends Ambiente {

    /**
     * Reads a row through getChildAt, so only rows the ListView has laid out as child views can be
     * read.
     */
    private static String texto(ListView lv, int nLinha, int nId) {
        return texto(lv.getChildAt(nLinha), nId);
    }

    @Test
    public void itensDaComandaDoMaisNovoAoMaisAntigoComTotal() throws Exception {
        configura();
        pedido("5", 0, 0, "Refrigerante Cola Lata", "2");
        pedido("5", 0, 0, "Suco de Uva", "1");

        abreComanda(R.id.btGarcomConsultarPedidos, "5", 0, 0, 0);
        mxConsultarPedidos oConsulta = abre(mxConsultarPedidos.class);
        espera();
        ListView lvItens = (ListView) oConsulta.findViewById(R.id.grConsultaItens);
        assertEquals(2, lvItens.getCount());
        assertEquals("Suco de Uva", texto(lvItens, 0, R.id.lblFecharContaDescricao));
        assertEquals("1", texto(lvItens, 0, R.id.lblFecharContaQtd));
        assertEquals("R$  8,50", texto(lvItens, 0, R.id.lblFecharContaPreco));
        assertEquals("Refrigerante Cola Lata", texto(lvItens, 1, R.id.lblFecharContaDescricao));
        assertEquals("2", texto(lvItens, 1, R.id.lblFecharContaQtd));
        // The total of 21,50 is 2 × 6,50 for the colas plus 8,50 for the juice. The label's
        // non-breaking spaces are turned into plain spaces and trimmed before the comparison.
        assertEquals("21,50", ((TextView) oConsulta.findViewById(R.id.consumo_total)).getText().toString().replace('\u00a0', ' ').trim());
    }

    @Test
    public void comandaSemPedidosNaoMostraItens() throws Exception {
        configura();
        abreComanda(R.id.btGarcomConsultarPedidos, "6", 0, 0, 0);
        mxConsultarPedidos oConsulta = abre(mxConsultarPedidos.class);
        espera();
        // Idling the main looper lets the list settle before its count of 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) oConsulta.findViewById(R.id.grConsultaItens)).getCount());

        // A server that does not answer is not shown as a comanda without items.
        abreComanda(R.id.btGarcomConsultarPedidos, "6", 0, 0, 0);
        mxGarcomMenu.service.cNIP = "127.0.0.2";
        abre(mxConsultarPedidos.class);
        espera();
        assertEquals("Falha na conexão", alerta());
    }
}
