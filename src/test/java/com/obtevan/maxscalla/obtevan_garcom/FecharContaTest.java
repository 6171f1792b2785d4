/*
 * Tests the bill screen for a comanda that has a festival, a partial payment and a discount
 * coupon. It covers the bill lines, the fee, the per-person split, the detailed view and the
 * festival hours. It then covers CPF entry and the final close, which writes the festival and
 * coupon lines into the server order and empties the local item table. conta builds the same bill
 * for both tests, so its numbers drive every expected value.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FecharContaTest extends Ambiente {

    /**
     * The bill of comanda 7, festival 1 for 2 adults and 1 child, with one order (a chicken inside
     * the festival and a cola), a partial payment of 20,00 and a 10 % coupon.
     */
    private static mxFecharConta conta() throws Exception {
        configura();
        abreComanda(R.id.btGarcomAtendimento, "7", 1, 2, 1);
        // The intent started by opening the comanda is taken and ignored, so later proxima calls
        // do not return it.
        proxima();
        pedido("7", 1, 2, "Frango Grelhado", "1", "Refrigerante Cola Lata", "1");
        String cPed = valor("select cficodped from mxpedcfi where cfirpaped = 7");
        // A 20,00 payment is recorded against the new order, and a coupon valid from today for
        // seven days carries 10.00 for that order.
        sql("insert into mxccccfi values ('" + cPed + "', '+', 20.00, 'DIN')");
        sql("insert into mxcdpcfi values (1, 'P', 'T')");
        sql("insert into mxtcpcfi values ('CUP1', 1, " + cPed + ", current_date, current_date + 7, 10.00, 5.00)");

        abreComanda(R.id.btGarcomFecharConta, "7", 1, 2, 1);
        mxFecharConta oConta = abre(mxFecharConta.class);
        espera();
        return oConta;
    }

    /** The bill's lines as "description quantity price". */
    private static List<String> linhas(mxFecharConta oConta) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView lvItens = (ListView) oConta.findViewById(R.id.listFecharConta);
        ListAdapter oItens = lvItens.getAdapter();
        List<String> aLinhas = new ArrayList<>();
        for (int i = 0; i < oItens.getCount(); i++) {
            // getView is called for every adapter position, so rows beyond what the ListView has
            // laid out are read too.
            View v = oItens.getView(i, null, lvItens);
            aLinhas.add(texto(v, R.id.lblFecharContaDescricao) + " " + texto(v, R.id.lblFecharContaQtd) + " " + texto(v, R.id.lblFecharContaPreco));
        }
        return aLinhas;
    }

    @Test
    public void contaComFestivalPagamentoParcialCupomTaxaEPessoas() throws Exception {
        mxFecharConta oConta = conta();
        List<String> aLinhas = linhas(oConta);
        // 2 × 59,90 + 29,90 + 6,50 = 156,20, and less the 20,00 payment that gives 136,20. The
        // coupon and the fee are each 10 % of 136,20, which is 13,62, so they cancel out in the
        // total.
        assertTrue(aLinhas.toString(), aLinhas.contains("Festival 2 R$  59,90"));
        assertTrue(aLinhas.toString(), aLinhas.contains("Festival 1 R$  29,90"));
        assertTrue(aLinhas.toString(), aLinhas.contains("Refrigerante Cola Lata 1 R$  6,50"));
        assertTrue(aLinhas.toString(), aLinhas.contains("Recebimento parcial 1 R$ - 20,00"));
        assertTrue(aLinhas.toString(), aLinhas.contains("Cupom de desconto 1 R$ - 13,62"));
        assertEquals(5, aLinhas.size());
        assertEquals("R$ 13,62", texto(oConta.getWindow().getDecorView(), R.id.fecharconta_txs));
        assertEquals("R$ 136,20", texto(oConta.getWindow().getDecorView(), R.id.lblFecharContaValorTotal));

        // One tap on plus sets 2 people, and 136,20 / 2 = 68,10.
        toca(oConta, R.id.btFecharContaMais);
        assertEquals("2", texto(oConta.getWindow().getDecorView(), R.id.edFecharContaQtd));
        assertEquals("Valor por pessoa R$68,10", texto(oConta.getWindow().getDecorView(), R.id.lbFecharContaParcela));
        ((CheckBox) oConta.findViewById(R.id.fechamentoTaxa)).setChecked(false);
        // Without the fee, 136,20 − 13,62 = 122,58, which is 61,29 for two people and 40,86 for
        // three after another tap.
        assertEquals("R$ 122,58", texto(oConta.getWindow().getDecorView(), R.id.lblFecharContaValorTotal));
        assertEquals("Valor por pessoa R$61,29", texto(oConta.getWindow().getDecorView(), R.id.lbFecharContaParcela));
        toca(oConta, R.id.btFecharContaMais);
        assertEquals("Valor por pessoa R$40,86", texto(oConta.getWindow().getDecorView(), R.id.lbFecharContaParcela));

        // The detailed view lists the chicken, which is inside the festival, at 0,00.
        toca(oConta, R.id.btnFecharContaDetalhada);
        espera();
        assertTrue(linhas(oConta).contains("Frango Grelhado 1 R$  0,00"));

        // An order made between lunch and a dinner that ends before midnight has no festival price.
        sql("update mxcfgcfi set cfivalcfg = '06:00-09:00' where cficmpcfg = 'CFIHRACFG'");
        sql("update mxcfgcfi set cfivalcfg = '18:00-23:00' where cficmpcfg = 'CFIHRJCFG'");
        sql("update mxthfcfi set cfija1thf = 69.90");
        // An order at 10:00 falls after the 09:00 end of the first window and before the 18:00
        // start of the second.
        sql("update mxpedcfi set cfihorped = '10:00:00'");
        toca(oConta, R.id.btnFecharContaDetalhada);
        espera();
        assertTrue(linhas(oConta).toString(), linhas(oConta).contains("Festival 2 R$  0,00"));
    }

    @Test
    public void cpfInvalidoERecusadoEOkFechaAContaNoServidor() throws Exception {
        mxFecharConta oConta = conta();
        toca(oConta, R.id.btnFecharContaCpf);
        mxInformarCPF oCpf = abre(mxInformarCPF.class);
        // 529.982.247-26 fails the CPF check and keeps mxInformarCPF open. 529.982.247-25 passes,
        // and devolve brings it back to the bill, which shows it.
        escreve(oCpf, R.id.cpfText, "529.982.247-26");
        toca(oCpf, R.id.btnCpfConfirmar);
        assertEquals("CPF inválido.", alerta());
        assertFalse(oCpf.isFinishing());
        escreve(oCpf, R.id.cpfText, "529.982.247-25");
        toca(oCpf, R.id.btnCpfConfirmar);
        devolve(oConta, oCpf);
        assertEquals("CPF: 529.982.247-25", texto(oConta.getWindow().getDecorView(), R.id.fecharconta_cpf));

        // OK returns to mxGarcomMenu with FLAG_ACTIVITY_CLEAR_TOP, which closes any activities
        // stacked above an existing menu.
        toca(oConta, R.id.btnFecharContaOk);
        espera();
        Intent iVolta = proxima();
        assertEquals(mxGarcomMenu.class.getName(), iVolta.getComponent().getClassName());
        assertTrue((iVolta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        String cPed = valor("select cficodped from mxpedcfi where cfirpaped = 7");
        assertEquals("-2", valor("select cfistarpa from mxrpacfi where cficodrpa = 7"));
        assertEquals("529.982.247-25", valor("select cficpiped from mxpedcfi"));
        // The festival is written as product lines: 00.00.001 with 2 at 59,90 and 00.00.002 with 1
        // at 29,90.
        assertEquals("2|59.90", valor("select cfiqtdite || '|' || cfiprcite from mxitecfi where cfiproite = '00.00.001' and cfipedite = " + cPed));
        assertEquals("1|29.90", valor("select cfiqtdite || '|' || cfiprcite from mxitecfi where cfiproite = '00.00.002' and cfipedite = " + cPed));
        // The coupon's 10 % is of the order with its festival lines, as cfivalped ends up before the fee.
        assertEquals("-15.62", valor("select cfiprcite from mxitecfi where cfiproite = '00.00.999' and cfipedite = " + cPed));
        // The coupon base is 156,20, before the 20,00 payment, so 10 % is 15,62 and 156,20 + 15,62
        // = 171,82 for cfivalped. The 00.00.998 line is rounded to two places before the string
        // comparison.
        assertEquals("15.62", valor("select round(cfiprcite, 2) from mxitecfi where cfiproite = '00.00.998' and cfipedite = " + cPed));
        assertEquals("171.82", valor("select cfivalped from mxpedcfi"));
        assertEquals("0", local("select count(*) from mxitecfi"));
    }
}
