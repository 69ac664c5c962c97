// Stand-in for com.google.android.gms.common.moduleinstall.ModuleInstallResponse (play-services-base).
// Why: play-services-base is not on this JVM class path (it binds to the Google Play services app).
// What it is: the answer to ModuleInstallClient.installModules: the install session id (0 when nothing
// had to be installed) and whether every requested module was already installed.
package com.google.android.gms.common.moduleinstall

class ModuleInstallResponse(val sessionId: Int, private val alreadyInstalled: Boolean) {

    /** True when every requested module was already installed, so no install session was started. */
    fun areModulesAlreadyInstalled(): Boolean = alreadyInstalled
}
