// Stand-in for com.google.android.gms.tflite.java.TfLite (play-services-tflite-java entry point).
// Why: the real class loads TensorFlow Lite from the Google Play services app, absent on the JVM.
// What it does: getClient(context) returns a TfLiteClient, the OptionalModuleApi that a
// ModuleInstallRequest adds to ask for the TFLite module (which the stand-in ModuleInstallClient reports
// as installed).
package com.google.android.gms.tflite.java

import android.content.Context
import com.google.android.gms.tflite.client.TfLiteClient

object TfLite {

    @JvmStatic
    fun getClient(context: Context): TfLiteClient = Client(context.applicationContext ?: context)

    private class Client(val context: Context) : TfLiteClient {
        override fun toString(): String = "TfLiteClient(${context.packageName})"
    }
}
