/*
 * Renders the configured launcher's window and saves it as a PNG file, so the start screen can be
 * looked at outside the emulator.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (mvn -q test -Pinicio): the launcher configured to the server stand-in at 127.0.0.1,
 * its screen written to target/inicio.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio extends Ambiente {

    @Test
    public void telaDoGarcom() throws Exception {
        View oTela = configura().getWindow().getDecorView();
        // The bitmap takes the size the decor view was laid out to, and ARGB_8888 keeps full
        // colour with alpha.
        Bitmap oImagem = Bitmap.createBitmap(oTela.getWidth(), oTela.getHeight(), Bitmap.Config.ARGB_8888);
        oTela.draw(new Canvas(oImagem));
        try (FileOutputStream oArq = new FileOutputStream("target/inicio.png")) {
            // PNG is lossless, so the quality of 100 does not change the output;
            // try-with-resources closes the file even when compression throws.
            oImagem.compress(Bitmap.CompressFormat.PNG, 100, oArq);
        }
        System.out.println("Tela do garçom: target/inicio.png");
    }
}
