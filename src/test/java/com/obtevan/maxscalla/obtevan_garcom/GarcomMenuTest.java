/*
 * Checks the two entries of the waiter launcher: service stores mxCardapio in the static classOpen
 * and starts mxGarcomAbrirMesa, while configuration starts mxInformarSenha instead of the
 * configuration screen.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GarcomMenuTest extends Ambiente {

    @Test
    public void entradasAbremAMesaComATelaEscolhidaEAConfiguracaoPedeSenha() {
        mxGarcomMenu oMenu = inicia();

        toca(oMenu, R.id.btGarcomAtendimento);
        assertEquals(mxCardapio.class, mxGarcomMenu.classOpen);
        assertEquals(mxGarcomAbrirMesa.class.getName(), proxima().getComponent().getClassName());

        toca(oMenu, R.id.btGarcomConfiguracao);
        assertEquals(mxInformarSenha.class.getName(), proxima().getComponent().getClassName());
        // A null here shows that each of the two touches started exactly one screen.
        assertNull(proxima());
    }
}
