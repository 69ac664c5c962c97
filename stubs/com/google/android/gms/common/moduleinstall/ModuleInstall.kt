// Stand-in for com.google.android.gms.common.moduleinstall.ModuleInstall (play-services-base entry point).
// Why: play-services-base is not on this JVM class path, and there is no Google Play services app here to
// download optional modules (such as the TFLite module) on demand.
// What it does: getClient(context) returns a ModuleInstallClient for which every optional module is part
// of this runtime: installModules completes successfully at once with areModulesAlreadyInstalled() true
// and session id 0, so, as with a real already-installed module, no install session starts and the
// request's listener is neither registered nor called; unregisterListener therefore answers false for
// any listener (it was never registered). Task listeners run as play-services-tasks runs them (main
// thread unless an executor is given).
package com.google.android.gms.common.moduleinstall

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object ModuleInstall {

    @JvmStatic
    fun getClient(context: Context): ModuleInstallClient = Client()

    private class Client : ModuleInstallClient {

        override fun installModules(request: ModuleInstallRequest): Task<ModuleInstallResponse> {
            // Every module of request.apis is present in this runtime: nothing to download, no session,
            // so request.listener is not registered.
            return Tasks.forResult(ModuleInstallResponse(ALREADY_INSTALLED_SESSION_ID, true))
        }

        override fun unregisterListener(listener: InstallStatusListener): Task<Boolean> =
            Tasks.forResult(false) // no session ever registers a listener
    }

    /** The session id of a request whose modules were all installed already. */
    private const val ALREADY_INSTALLED_SESSION_ID = 0
}
