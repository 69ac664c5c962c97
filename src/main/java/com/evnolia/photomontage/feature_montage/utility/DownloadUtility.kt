package com.evnolia.photomontage.feature_montage.utility

import android.content.Context
import android.util.Log

import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.UUID

object DownloadUtility {
    /**
     * Returns the temp file path, or null on a non-200 response or any exception, including a null
     * or malformed path. downloadingGif only picks the file extension.
     */
    fun downloadImageFromPath(
        gifPath: String?,
        context: Context,
        downloadingGif: Boolean = true
    ): String? {
        var urlConnection: HttpURLConnection? = null
        var retPath: String? = null
        try {
            // create a url object
            val url = URL(gifPath)

            // create a urlconnection object
            urlConnection = url.openConnection() as HttpURLConnection

            // set up some things on the connection
            urlConnection.doInput = true
            urlConnection.connectTimeout = 5000
            urlConnection.instanceFollowRedirects = true

            // and connect!
            urlConnection.connect()

            // check the http response code
            if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                // get the file
                var inputStream = urlConnection.inputStream
                // Save the stream into a temporary file
                retPath = inputStream.saveInputStreamToTmp(context, downloadingGif)
                Log.e("downloadImageFromPath", "Gif downloaded and saved to tmp")
            } else {
                Log.e(
                    "Exception", "connection not OK. Response code:" + urlConnection.responseCode
                            + ", " + urlConnection.responseMessage
                )
            }
        } catch (e: Exception) {
            // Exceptions are only logged, so callers see just the null result.
            Log.e("Exception", e.toString())
        } finally {
            urlConnection?.disconnect()
        }
        return retPath
    }

    /**
     * The name is the current millisecond time, a random UUID and a suffix, so each save targets
     * its own file. On IOException the exception is rethrown after being printed.
     */
    private fun InputStream.saveInputStreamToTmp(context: Context, savingGif: Boolean = true): String {
        val tmpPath = StorageUtils.getTmpDirectory(context) + Date().time + "_" + UUID.randomUUID() + if (savingGif) "_tmp_downloaded_gif.gif"
            else "_tmp_downloaded_img.png"

        try {
            FileOutputStream(tmpPath.getFile()).use { output ->
                val buffer = ByteArray(4 * 1024)
                var read: Int

                while (this.read(buffer).also { read = it } != -1) {
                    output.write(buffer, 0, read)
                }
                output.flush()
                // The input stream is closed here once copying ends. The output stream is closed
                // by use.
                this.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }

        return tmpPath
    }
}
