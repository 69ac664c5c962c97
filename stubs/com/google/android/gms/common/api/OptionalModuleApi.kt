// Stand-in for com.google.android.gms.common.api.OptionalModuleApi (play-services-base).
// Why: play-services-base is not on this JVM class path (it binds to the Google Play services app, absent
// here), and play-services-basement does not contain this interface.
// What it is: the marker for an API whose code lives in an optional Play services module, passed to
// ModuleInstallRequest.Builder.addApi; the stand-in TfLite client implements it.
package com.google.android.gms.common.api

interface OptionalModuleApi
