package com.obtevan.maxscalla.obtevan_garcom;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The scanner library's capture screen that mxFazerPedido.EnvioCamera hands to IntentIntegrator.
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
