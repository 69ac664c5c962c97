// Stand-in for com.google.android.gms.common.moduleinstall.InstallStatusListener (play-services-base).
// Why: play-services-base is not on this JVM class path (it binds to the Google Play services app).
// What it is: the callback a ModuleInstallRequest carries to follow a module download and install.
package com.google.android.gms.common.moduleinstall

fun interface InstallStatusListener {
    /** Called whenever the install state of the request's session changes. */
    fun onInstallStatusUpdated(update: ModuleInstallStatusUpdate)
}
