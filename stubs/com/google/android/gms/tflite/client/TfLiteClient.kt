// Stand-in for com.google.android.gms.tflite.client.TfLiteClient (play-services-tflite-java).
// Why: the real client loads TensorFlow Lite from the Google Play services app, absent on the JVM.
// What it is: the optional-module handle TfLite.getClient returns, naming the TFLite module for a
// ModuleInstallRequest.
package com.google.android.gms.tflite.client

import com.google.android.gms.common.api.OptionalModuleApi

interface TfLiteClient : OptionalModuleApi
