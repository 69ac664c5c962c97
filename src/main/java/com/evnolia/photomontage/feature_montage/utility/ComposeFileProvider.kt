/*
 * Hands out content URIs. The companion makes a new empty .jpg temp file in the cache's images
 * folder and returns its URI from this provider, configured with R.xml.filepaths under the package
 * name plus .fileprovider.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.evnolia.photomontage.R
import java.io.File

class ComposeFileProvider : FileProvider(R.xml.filepaths) {
    companion object {
        fun getImageUri(context: Context): Uri {
            val directory = File(context.cacheDir, "images")
            directory.mkdirs()
            // Each call creates a new file with a random middle part, and nothing here deletes it.
            val file = File.createTempFile(
                "selected_image_",
                ".jpg",
                directory,
            )
            val authority = context.packageName + ".fileprovider"

            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // configured paths.
            return getUriForFile(
                context,
                authority,
                file,
            )
        }
    }
}
