/*
 * Checks mxValidarCpf.check against CPF numbers, with and without punctuation, with right and
 * wrong check digits, and with the wrong length or form.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidarCpfTest {

    @Test
    public void cpfComOuSemPontuacaoEDigitosCertos() {
        // Under the CPF rule, digits 529982247 weighted 10 down to 2 sum to 295; 295 mod 11 is 9,
        // and 11 − 9 gives the first check digit, 2.
        assertTrue(mxValidarCpf.check("529.982.247-25"));
        assertTrue(mxValidarCpf.check("52998224725"));
        assertTrue(mxValidarCpf.check("111.444.777-35"));
    }

    @Test
    public void digitoErradoDigitosIguaisOuTamanhoErradoSaoRecusados() {
        assertFalse(mxValidarCpf.check("529.982.247-52"));
        assertFalse(mxValidarCpf.check("111.444.777-30"));
        // The check-digit arithmetic works out to 1 and 1 here, so this number is refused only
        // because all its digits are equal.
        assertFalse(mxValidarCpf.check("111.111.111-11"));
        assertFalse(mxValidarCpf.check("5299822472"));
        // A letter in place of a digit makes the number invalid.
        assertFalse(mxValidarCpf.check("529.982.247-2a"));
    }
}
