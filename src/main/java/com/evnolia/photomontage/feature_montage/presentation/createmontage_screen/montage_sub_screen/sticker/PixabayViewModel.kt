package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle

import com.evnolia.photomontage.feature_montage.utility.Constants
import com.evnolia.photomontage.feature_montage.utility.DownloadUtility
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.getUri

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

class PixabayViewModel @Inject constructor(
    application: Application,
    savedStateHandle: SavedStateHandle
): AndroidViewModel(application){

    private val innerState = mutableStateOf(PixabaySearchState())
    val state: State<PixabaySearchState> = innerState

    private val innerStateDownload = mutableStateOf(PixabayDownloadState())
    val stateDownload: State<PixabayDownloadState> = innerStateDownload


    init {
        CoroutineScope(IO).launch {
            delay(500)

            // Load trending
            innerState.value = innerState.value.copy(
                loading = true,
                showingTrending = true
            )

            getTrendingResults()

            innerState.value = innerState.value.copy(
                loading = false,
            )
        }
    }

    private var downloadingJob: Job? = null // Running download job of the selected image
    private fun getTrendingResults(limit: Int = 14) {
        // Pixabay request of trending images

        innerState.value = innerState.value.copy(
            loading = true,
            showingTrending = true
        )

        LogUtility.log(this, "Getting trending results")

        val params = "${Constants.PIXABAY_API}?key=YOUR_PIXABAY_API_KEY&per_page=$limit" +
                if (innerState.value.searchingPhotos) "&image_type=photo" else "&image_type=illustration"

        // After few calls we set the correct page index, otherwise we use the default one
        val pageIndex = if (innerState.value.nextTrendingIndex.first != "0") "&page=${innerState.value.nextTrendingIndex.first}" else ""

        val url = "$params$pageIndex"

        var result: JSONObject? = null
        try {
            // GET Request - Return a JSONObject
            result = get(url)
        }
        catch (e: IOException) {
            e.printStackTrace()
        }
        catch (e: JSONException) {
            e.printStackTrace()
        }

        formatSearchingResults(result)
    }

    /** Get the online result - Return JSONObject */
    private operator fun get(contentURL: String): JSONObject {
        var conn: HttpURLConnection? = null
        try {
            // Create a neat value object to hold the URL
            val url = URL(contentURL)

            // Open a connection on the URL specified by the URL
            conn = url.openConnection() as HttpURLConnection

            /* for Get request */
            conn.doInput = true
            conn.instanceFollowRedirects = true // Follow other links
            conn.requestMethod = "GET"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Accept", "application/json")
            /* optional */
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")

            // Reading responseMessage sends the request, so the headers above must be set before
            // this line.
            LogUtility.log(this, conn.responseMessage)

            // If 200 = Success
            val status = conn.responseCode
            // Only 200 and 201 count as success. Any other status throws ConnectException, which
            // the catch below handles.
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED) {
                throw ConnectException(String.format("HTTP Code: '%1\$s' from '%2\$s'", status, contentURL))
            }

            // And return the value of the request in JSONObject
            val body = parser(conn)
            LogUtility.log(this, "$body")

            return body
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // This runs after the return value is built as well, so the body is fully read before
            // the connection closes.
            conn?.disconnect()
        }

        // default
        return JSONObject("")
    }

    /** Parser */
    @Throws(JSONException::class)
    private fun parser(connection: HttpURLConnection): JSONObject {
        try {
            // A failure while reading ends in the IOException catch and the empty-text fallback
            // below.
            val input = BufferedInputStream(connection.inputStream)
            // The body is read in chunks of 4096 chars until read() returns -1.
            val bufferSize = 1024 * 4

            try {
                val char = CharArray(bufferSize)
                val out = StringWriter()
                val inReader = InputStreamReader(input, "UTF-8")
                var read: Int
                do {
                    read = inReader.read(char)
                    if (read == -1) {
                        break
                    }
                    out.write(char, 0, read)
                } while (true)

                return JSONObject(out.toString())
            } finally {
                try {
                    // An error while closing is ignored so it cannot hide the JSON already built.
                    input.close()
                } catch (e: IOException) {
                }
            }
        } catch (exception: IOException) {
        }

        return JSONObject("")
    }

    private fun formatSearchingResults(result: JSONObject?) {
        if (result != null) {
            innerState.value = innerState.value.copy(
                previousSearch = innerState.value.nextSearchIndex.second
            )

            val showingTrending = innerState.value.showingTrending

            // Check if it was a new tenor search or we are continuing the same
            if (!showingTrending && innerState.value.previousSearch != innerState.value.tenorSearch)
                innerState.value = innerState.value.copy(
                    searchingGifs = arrayListOf()
                )

            // Format the results in our model
            val results = result.getJSONArray("hits")
            for (i in 0 until results.length()) {
                val singleGif = results[i] as JSONObject

                var tinyGif = ""
                if (singleGif.has("previewURL"))
                    tinyGif = singleGif.getString("previewURL")
                
                var fullImage = ""
                if (singleGif.has("largeImageURL"))
                    fullImage = singleGif.getString("largeImageURL")
                
                // getString throws JSONException when "id" is absent. previewURL and largeImageURL
                // are checked with has() first and may be missing.
                val gifId = singleGif.getString("id")

                // Don't add blank pictures
                if (tinyGif.isNotBlank() && fullImage.isNotBlank()) {
                    if (showingTrending)
                        // A new list replaces the state's list, so a list already handed to the
                        // view is never changed under it.
                        innerState.value = innerState.value.copy(trendingGifs = ArrayList(innerState.value.trendingGifs + OnlinePixabayModel(gifId, fullImage, tinyGif)))
                    else
                        innerState.value = innerState.value.copy(searchingGifs = ArrayList(innerState.value.searchingGifs + OnlinePixabayModel(gifId, fullImage, tinyGif)))
                }
            }

            LogUtility.log(this, "After search -> ${innerState.value.trendingGifs.size} ;; ${innerState.value.searchingGifs.size} ;; Showing trend: ${innerState.value.showingTrending}")

            if (showingTrending) {
                // Increase the index by 1
                val previousIndex = innerState.value.nextTrendingIndex.first.toIntOrNull() ?: 1
                val newIndex = maxOf(previousIndex, 1) + 1
                innerState.value = innerState.value.copy(
                    nextTrendingIndex = Pair(newIndex.toString(), "")
                )
            }
            else {
                // Increase the index by 1
                val previousIndex = innerState.value.nextSearchIndex.first.toIntOrNull() ?: 1
                val newIndex = maxOf(previousIndex, 1) + 1
                innerState.value = innerState.value.copy(
                    nextSearchIndex = Pair(newIndex.toString(), innerState.value.tenorSearch)
                )
            }
        }
        else {
            Log.d("Searching-Gif", "no gifs found.")
        }

        innerState.value = innerState.value.copy(
            loading = false
        )
    }

    /**
     * Change the string saved in our ViewModel.
     *
     * @param text: The string that should replace the previous one
     */
    fun changeSearchString(text: String) {
        innerState.value = innerState.value.copy(
            tenorSearch = text
        )
    }

    /** For the User Triggered Search - It´s also possible to search without any string (Show trending GIFs) */
    fun search() {
        if (innerState.value.tenorSearch.isNotBlank()) {
            CoroutineScope(IO).launch {
                innerState.value = innerState.value.copy(
                    searchingGifs = arrayListOf(), nextSearchIndex = Pair("0", "")
                )
                delay(300)
                searchForGifs(innerState.value.tenorSearch)
            }
        }
        else {
            // Show trending
            CoroutineScope(IO).launch {
                // This resets trending the same way, so the request is built without a page
                // parameter.
                innerState.value = innerState.value.copy(
                    nextTrendingIndex = Pair("0", ""), trendingGifs = arrayListOf()
                )

                delay(300)

                // Open the search screen and load trending
                innerState.value = innerState.value.copy(
                    refreshResultView = true
                )

                delay(300)

                // Clean for loading results
                innerState.value = innerState.value.copy(
                    refreshResultView = false
                )

                getTrendingResults()
            }
        }
    }

    /** Get searched results */
    private fun searchForGifs(writtenText: String) {
        if (writtenText.isNotBlank()) {

            CoroutineScope(IO).launch {

                // Open the search screen
                innerState.value = innerState.value.copy(
                    refreshResultView = true
                )

                delay(300)

                innerState.value = innerState.value.copy(
                    refreshResultView = false
                )

                delay(100)
                getSearchResults(writtenText)
            }
        }
    }

    private fun getSearchResults(textSearch: String, limit: Int = 14) {
        // Pixabay request of searched images

        innerState.value = innerState.value.copy(
            loading = true,
            showingTrending = false
        )

        LogUtility.log(this, "Getting searching results")

        // URLEncoder turns spaces into '+' for the query string, so "red car" is sent as
        // q=red+car. Each request asks for limit (14) results.
        val params = "${Constants.PIXABAY_API}?key=YOUR_PIXABAY_API_KEY&q=${URLEncoder.encode(textSearch, "UTF-8")}&per_page=$limit" +
                if (innerState.value.searchingPhotos) "&image_type=photo" else "&image_type=illustration"

        // After few calls we set the correct page index, otherwise we use the default one
        // Here we check that the query is the same as the state otherwise we take the first result
        val pageIndex = if (innerState.value.nextSearchIndex.first != "0" && innerState.value.nextSearchIndex.second == innerState.value.tenorSearch) "&page=${innerState.value.nextSearchIndex.first}" else ""

        val url = "$params$pageIndex"

        var result: JSONObject? = null
        try {
            // GET Request - Return a JSONObject
            result = get(url)
        }
        catch (e: IOException) {
            e.printStackTrace()
        }
        catch (e: JSONException) {
            e.printStackTrace()
        }

        formatSearchingResults(result)
    }
    
    /** Load the next page of trending or searched results, based on status */
    fun loadMoreResults() {
        LogUtility.log(this, "Load more called...")

        // Don't trigger load if is already running
        if (innerState.value.loading)
            return
        
        innerState.value = innerState.value.copy(loading = true)
        CoroutineScope(IO).launch {

            if (innerState.value.showingTrending)
                getTrendingResults()
            else
                getSearchResults(innerState.value.tenorSearch)
        }
    }

    /** Start a background job that downloads the selected image while showing a progress */
    fun selectedImageForDownload(image: OnlinePixabayModel, context: Context) {
        // A new selection cancels the running download, so only the most recent one can finish.
        downloadingJob?.cancel()
        downloadingJob = CoroutineScope(IO).launch {

            // Set the image for preview mode
            innerStateDownload.value = innerStateDownload.value.copy(
                tappedGif = image, downloading = true, downloadedUri = null
            )

            delay(200)

            // A null path or a cancelled job leaves the result unset; a failure in a job still
            // active ends the download.
            val path = DownloadUtility.downloadImageFromPath(image.url, context)

            // Check if the job is still active
            if (path != null && isActive) {
                // Show the image after the download (If the job was not cancelled)
                innerStateDownload.value = innerStateDownload.value.copy(
                    downloading = false, downloadedUri = path.getUri()
                )
            }
            else {
                if (isActive)
                    innerStateDownload.value = innerStateDownload.value.copy(downloading = false)
                LogUtility.log(this, "Error while downloading gif...")
            }
        }
    }

    /** Cancel the running download */
    fun cancelDownload() {
        downloadingJob?.cancel()
        downloadingJob = null
    }

    fun searchingSticker(value: Boolean) {
        // Don't change the type of search if is it loading
        if (innerState.value.loading)
            return
        
        innerState.value = innerState.value.copy(
            searchingPhotos = value
        )
        
        // search() clears the current list and page index, so the new image_type starts from the
        // first request.
        search() // New search with new parameter for photo type
    }
}
