// Stand-in for com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate (play-services-base).
// Why: play-services-base is not on this JVM class path (it binds to the Google Play services app).
// What it is: one state change of a module install session, as handed to an InstallStatusListener: the
// session id, the install state (InstallState constants), the download progress when known, and the
// error code (0 = success).
package com.google.android.gms.common.moduleinstall

class ModuleInstallStatusUpdate(
    val sessionId: Int,
    val installState: Int,
    bytesDownloaded: Long?,
    totalBytesToDownload: Long?,
    val errorCode: Int
) {

    /** Download progress; null unless both byte counts are known. */
    val progressInfo: ProgressInfo? =
        if (bytesDownloaded != null && totalBytesToDownload != null) ProgressInfo(bytesDownloaded, totalBytesToDownload)
        else null

    class ProgressInfo(
        /** Bytes downloaded so far. */
        val bytesDownloaded: Long,
        /** Bytes to download in all. */
        val totalBytesToDownload: Long
    )

    /** The install states of a session. */
    object InstallState {
        const val STATE_UNKNOWN = 0
        const val STATE_PENDING = 1
        const val STATE_DOWNLOADING = 2
        const val STATE_CANCELED = 3
        const val STATE_COMPLETED = 4
        const val STATE_FAILED = 5
        const val STATE_INSTALLING = 6
        const val STATE_DOWNLOAD_PAUSED = 7
    }
}
