// Stand-in for com.google.android.gms.common.moduleinstall.ModuleInstallClient (play-services-base).
// Why: play-services-base is not on this JVM class path (it binds to the Google Play services app, which
// downloads optional modules on a device).
// What it is: the module-install API the app calls; ModuleInstall.getClient returns the stand-in
// implementation, which reports every requested module as already installed.
package com.google.android.gms.common.moduleinstall

import com.google.android.gms.tasks.Task

interface ModuleInstallClient {

    /** Installs the request's modules; the task's response tells whether they were already installed. */
    fun installModules(request: ModuleInstallRequest): Task<ModuleInstallResponse>

    /** Removes a listener set through a ModuleInstallRequest; the task tells whether it was registered. */
    fun unregisterListener(listener: InstallStatusListener): Task<Boolean>
}
