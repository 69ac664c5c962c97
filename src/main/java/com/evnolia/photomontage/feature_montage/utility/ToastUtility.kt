package com.evnolia.photomontage.feature_montage.utility

import android.content.Context
import android.widget.Toast

/**
 * Helper object to show a toast message, field argument accepts a parameter that will be used in a printf alike
 */
object ToastUtility {
    /**
     * With an argument, the resource is formatted with it and needs a matching placeholder;
     * without one it is shown as is.
     */
    fun show(context: Context, id: Int, argument: String? = null) {
        if (null != argument) {
            val message = context.getString(id, argument)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, id, Toast.LENGTH_SHORT).show()
        }
    }
}
