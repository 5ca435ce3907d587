/*
 * Declares an empty FragmentActivity subclass with no behaviour of its own.
 */
package com.soltador.adil;

import android.support.v4.app.FragmentActivity;

public class AmazonMapActivity   extends FragmentActivity {
}
