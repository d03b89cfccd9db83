/*
 * Stand-in for the lib_zxing library (com.uuzuche.lib_zxing), written for this app from its
 * callers: the app's start hands it the context; the camera stand-in needs nothing from it.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
