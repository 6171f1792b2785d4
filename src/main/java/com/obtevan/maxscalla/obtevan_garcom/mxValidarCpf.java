/*
 * Validates a CPF text and returns false at the first rule that fails, so a wrong length or a
 * repeated digit never reaches the check-digit loop.
 */
package com.obtevan.maxscalla.obtevan_garcom;

/**
 * Checks a Brazilian CPF: 11 digits once dots and dash are dropped, not all the same digit, and
 * both check digits right.
 */
public class mxValidarCpf {

    public static boolean check(String cCpf) {
        String cNum = cCpf.trim().replace(".", "").replace("-", "");
        if (!cNum.matches("\\d{11}") || cNum.matches("(\\d)\\1{10}")) {
            return false;
        }
        // The first check digit weighs the first 9 digits from 10 down to 2, the second the first
        // 10 digits from 11 down to 2.
        for (int nDig = 9; nDig <= 10; nDig++) {
            int nSoma = 0;
            for (int i = 0; i < nDig; i++) {
                nSoma += (cNum.charAt(i) - '0') * (nDig + 1 - i);
            }
            // The sum times 10, mod 11, then mod 10 gives the expected digit, so a remainder of 10
            // becomes 0. E.g. with a sum of 295, 2950 mod 11 is 2, so the digit must be 2.
            if ((nSoma * 10) % 11 % 10 != cNum.charAt(nDig) - '0') {
                return false;
            }
        }
        return true;
    }
}
