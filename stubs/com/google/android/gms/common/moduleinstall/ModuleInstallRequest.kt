// Stand-in for com.google.android.gms.common.moduleinstall.ModuleInstallRequest (play-services-base).
// Why: play-services-base is not on this JVM class path (it binds to the Google Play services app).
// What it does: collects, through newBuilder().addApi(...).setListener(...).build(), the optional-module
// APIs to install and the listener that follows the install; the stand-in ModuleInstallClient reads them.
package com.google.android.gms.common.moduleinstall

import com.google.android.gms.common.api.OptionalModuleApi

class ModuleInstallRequest private constructor(
    internal val apis: List<OptionalModuleApi>,
    internal val listener: InstallStatusListener?
) {

    class Builder internal constructor() {
        private val apis = ArrayList<OptionalModuleApi>()
        private var listener: InstallStatusListener? = null

        /** Adds an API whose optional module must be installed. */
        fun addApi(api: OptionalModuleApi): Builder {
            apis.add(api)
            return this
        }

        /** Sets the listener that receives the install status updates. */
        fun setListener(listener: InstallStatusListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): ModuleInstallRequest = ModuleInstallRequest(apis.toList(), listener)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
