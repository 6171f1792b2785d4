/*
 * Tests the menu screen for comanda 3, opened for festival 1 with one adult, against the server's
 * sample data. Each test configures the app and walks through departments, categories, search and
 * complements by tapping views found by their text. It then checks both the screen and the rows
 * GravaIte leaves in the local mxitecfi table.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

public class CardapioTest extends Ambiente {

    /** The menu of comanda 3, opened for festival 1 with one adult. */
    private static mxCardapio cardapio() throws Exception {
        configura();
        abreComanda(R.id.btGarcomAtendimento, "3", 1, 1, 0);
        mxCardapio oCardapio = abre(mxCardapio.class);
        espera();
        return oCardapio;
    }

    private static void departamento(mxCardapio oCardapio, int nPainel, String cNome) throws Exception {
        botao(oCardapio, nPainel, cNome).performClick();
        espera();
    }

    /** The item's row: its description, price, count, minus and plus. */
    private static ViewGroup item(mxCardapio oCardapio, String cDescricao) {
        // One parent up from the description label is the column holding description and price,
        // and the next parent is the whole row.
        return (ViewGroup) botao(oCardapio, R.id.main_pnLIS, cDescricao).getParent().getParent();
    }

    private static String texto(ViewGroup oItem, int nFilho) {
        // Indices 0 and 1 are the description and price inside the column at child 1; any higher
        // index is a direct child of the row.
        View v = nFilho < 2 ? ((ViewGroup) oItem.getChildAt(1)).getChildAt(nFilho) : oItem.getChildAt(nFilho);
        return ((TextView) v).getText().toString().replace('\u00a0', ' ');
    }

    /**
     * PRECO indexes the inner column; QTD, MENOS and MAIS index the row itself.
     */
    private static final int PRECO = 1, QTD = 2, MENOS = 4, MAIS = 6;

    @Test
    public void departamentosCategoriasEItensContadosNaComanda() throws Exception {
        mxCardapio oCardapio = cardapio();
        LinearLayout pnDep = (LinearLayout) oCardapio.findViewById(R.id.main_pnDEP);
        assertEquals(3, pnDep.getChildCount());
        // The first entry of the department panel is the preferred products list, and its text
        // starts with a space.
        assertEquals(" Produtos preferenciais", ((TextView) pnDep.getChildAt(0)).getText().toString());
        // Inside the festival the preferred item is priced R$ 0,00.
        assertEquals("R$ 0,00", texto(item(oCardapio, "Picanha Grelhada"), PRECO));

        departamento(oCardapio, R.id.main_pnDEP, "Pratos");
        LinearLayout pnCtg = (LinearLayout) oCardapio.findViewById(R.id.main_pnCTG);
        assertEquals("Carnes", ((TextView) pnCtg.getChildAt(0)).getText().toString());
        assertEquals("Massas", ((TextView) pnCtg.getChildAt(1)).getText().toString());
        assertEquals("R$ 0,00", texto(item(oCardapio, "Frango Grelhado"), PRECO));
        item(oCardapio, "Picanha Grelhada").getChildAt(MAIS).performClick();

        departamento(oCardapio, R.id.main_pnDEP, "Bebidas");
        ViewGroup oCola = item(oCardapio, "Refrigerante Cola Lata");
        assertEquals("R$ 6,50", texto(oCola, PRECO));
        oCola.getChildAt(MAIS).performClick();
        oCola.getChildAt(MAIS).performClick();
        // Plus, plus, minus: two rows inserted, then the newest Cola row deleted, leaving one.
        oCola.getChildAt(MENOS).performClick();
        assertEquals("1", texto(oCola, QTD));

        // One Picanha row priced 0 with flag S, and one Cola row at 6.5 with flag N.
        assertEquals("2", local("select count(*) from mxitecfi"));
        assertEquals("6.5|N", local("select cfiprcite || '|' || cfirodite from mxitecfi where cfiproite = '01.10.001'"));
        assertEquals("0.0|S", local("select cfiprcite || '|' || cfirodite from mxitecfi where cfiproite = '02.20.001'"));

        // The second minus finds no Cola row left: the count stays 0 and the Picanha row survives,
        // since the delete only matches the same product.
        oCola.getChildAt(MENOS).performClick();
        oCola.getChildAt(MENOS).performClick();
        assertEquals("0", texto(oCola, QTD));
        assertEquals("1", local("select count(*) from mxitecfi"));
    }

    @Test
    public void pesquisaEnvioVazioESaidaComItens() throws Exception {
        mxCardapio oCardapio = cardapio();
        pesquisa(oCardapio, "suco");
        assertEquals(2, ((LinearLayout) oCardapio.findViewById(R.id.main_pnLIS)).getChildCount());
        item(oCardapio, "Suco de Laranja");
        item(oCardapio, "Suco de Uva");

        // A space after the word is not part of the search.
        pesquisa(oCardapio, "uva ");
        assertEquals(1, ((LinearLayout) oCardapio.findViewById(R.id.main_pnLIS)).getChildCount());
        item(oCardapio, "Suco de Uva");

        pesquisa(oCardapio, "pizza");
        // A search with no match gives an alert instead of a list.
        assertEquals("Não foi encontrado nenhum item com este filtro.", alerta());

        toca(oCardapio, R.id.enviar_pedido);
        // Sending before any item is added is refused with an alert.
        assertEquals("É necessário incluir ao menos um item para que o seu pedido possa ser enviado", alerta());

        item(oCardapio, "Suco de Uva").getChildAt(MAIS).performClick();
        oCardapio.onBackPressed();
        // Leaving with an item asks for confirmation, and its Confirm closes the menu.
        mxConfirma2 oConfirma = abre(mxConfirma2.class);
        toca(oConfirma, R.id.confirma2Confirmar);
        assertTrue(oCardapio.isFinishing());
    }

    @Test
    public void complementosObservacaoExclusaoEPrecoALaCartePorUnidade() throws Exception {
        mxCardapio oCardapio = cardapio();
        departamento(oCardapio, R.id.main_pnDEP, "Pratos");
        departamento(oCardapio, R.id.main_pnCTG, "Massas");
        ViewGroup oEspaguete = item(oCardapio, "Espaguete");
        oEspaguete.getChildAt(MAIS).performClick();
        oEspaguete.getChildAt(MAIS).performClick();
        ((ViewGroup) oEspaguete.getChildAt(1)).getChildAt(0).performClick();

        // Tapping the item's description opens its complements screen.
        mxSelecionarComplementos oSel = abre(mxSelecionarComplementos.class);
        assertTrue(((ImageView) oSel.findViewById(R.id.complementos_IMG)).getDrawable() instanceof BitmapDrawable);
        LinearLayout pnLis = (LinearLayout) oSel.findViewById(R.id.complementos_pnLIS);
        assertEquals(6, pnLis.getChildCount());
        ViewGroup oUnidade = (ViewGroup) pnLis.getChildAt(0);
        ((CheckBox) botao(oSel, R.id.complementos_pnLIS, "Quatro queijos ( + R$ 4,50 )")).setChecked(true);

        // Child 1 of the first row opens the observation screen for that unit.
        oUnidade.getChildAt(1).performClick();
        mxComplementos oObs = abre(mxComplementos.class);
        assertEquals("Espaguete", ((TextView) oObs.findViewById(R.id.complementos_Descricao)).getText().toString());
        escreve(oObs, R.id.complementoObs, "sem sal");
        toca(oObs, R.id.btnFazerPedidoConfirmar);
        devolve(oSel, oObs);
        // The observation comes back through devolve and shows in the list.
        assertEquals(View.VISIBLE, botao(oSel, R.id.complementos_pnLIS, "sem sal").getVisibility());

        ((ViewGroup) pnLis.getChildAt(3)).getChildAt(2).performClick();
        // Tapping child 2 of the fourth row leaves 3 of the 6 rows.
        assertEquals(3, pnLis.getChildCount());
        ((CheckBox) oSel.findViewById(R.id.complementos_alacarte)).setChecked(true);
        toca(oSel, R.id.complementos_confirmar);
        devolve(oCardapio, oSel);
        espera();

        assertEquals("1", local("select count(*) from mxitecfi"));
        // The stored row is à la carte (flag N), priced 29.9, with the observation, and its
        // cficorite starts with NS.
        assertEquals("29.9|N|sem sal|NS", local("select cfiprcite || '|' || cfirodite || '|' || cfiobsite || '|' || substr(cficorite, 1, 2) from mxitecfi"));
        // After the confirmation, one row is left and the count reads 1, down from the 2 given by
        // the plus taps.
        assertEquals("1", texto(item(oCardapio, "Espaguete"), QTD));
    }
}
