package com.evnolia.photomontage.feature_montage.utility

import android.util.Log

/**
 * Utility object for logging.
 */

object LogUtility {
    /**
     * Function to log general messages onto logcat.
     * @param caller the object whose class name is used as tag
     */
    fun log(caller: Any, text: String) {
        // The tag is the caller's simple class name, for example "ImageUtility" or, for
        // BitmapFactory options, "Options".
        Log.d(caller::class.java.simpleName, text)
    }

    @JvmName("logWithReceiver")
    fun Any.log(text: String) = log(this, text)
}
