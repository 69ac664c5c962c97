/*
 * Loads pages of GIFs or stickers from the Tenor HTTP API into Compose state, and downloads one
 * chosen GIF into a GifDrawable. The init block, search() and loadMoreResults() start IO
 * coroutines. These call getTrendingResults or getSearchResults, which build a URL, fetch and read
 * JSON through get and parser, then hand it to formatSearchingResults to append entries and store
 * the next page token. All listing data lives in one TenorSearchState, whose loading flag and
 * showingTrending mode decide what paging and toggling do. Download progress and the chosen frame
 * live in a separate TenorGifDownloadState, driven by downloadingJob.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.evnolia.photomontage.feature_montage.utility.Constants
import com.evnolia.photomontage.feature_montage.utility.DownloadUtility
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import pl.droidsonroids.gif.GifDrawable

@HiltViewModel
class TenorViewModel @Inject constructor(
    application: Application,
    savedStateHandle: SavedStateHandle
): AndroidViewModel(application) {

    /**
     * Every change replaces the whole value with a copy, so Compose observers of state see each
     * step, such as loading turning on and off.
     */
    private val _state = mutableStateOf(TenorSearchState())
    val state: State<TenorSearchState> = _state
    private val _stateDownload = mutableStateOf(TenorGifDownloadState())
    val stateDownload: State<TenorGifDownloadState> = _stateDownload

    /**
     * Holds the latest download coroutine, so a new selection or cancelDownload() can cancel it
     * before its result is stored.
     */
    var downloadingJob: Job? = null

    init {

        // After a 500 ms delay the first trending page is fetched; loading is raised here and
        // cleared again once getTrendingResults returns.
        viewModelScope.launch(Dispatchers.IO) {
            delay(500)
            _state.value = _state.value.copy(
                loading = true,
                showingTrending = true
            )
            getTrendingResults()
            _state.value = _state.value.copy(loading = false)
        }
    }

    /**
     * Fetches one trending page of at most limit items (14 by default). The mode is set to
     * trending first, so formatSearchingResults appends to trendingGifs and stores the token in
     * nextTrendingIndex.
     */
    private suspend fun getTrendingResults(limit: Int = 14) {

        _state.value = _state.value.copy(
            loading = true,
            showingTrending = true
        )

        LogUtility.log(this, "Getting trending results")

        // The sticker filter is added only while searchingStickers is true, so the same request
        // serves both GIFs and stickers.
        var url = "${Constants.TENOR_API}featured?key=YOUR_TENOR_API_KEY&" +
                "limit=$limit&" +
                "media_filter=minimal" + (if (_state.value.searchingStickers) "&searchfilter=sticker,-static" else "")

        var json: JSONObject? = null
        try {
            // A stored token T adds "&pos=T" to request the following page; an empty token or "0"
            // requests the first page.
            if (_state.value.nextTrendingIndex.first != "" && _state.value.nextTrendingIndex.first != "0")
                url += "&pos=${_state.value.nextTrendingIndex.first}"

            json = get(url)

        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Called even when no JSON was read, so loading is still cleared on failure.
        formatSearchingResults(json)
    }

    //get a json from a url
    private fun get(url: String): JSONObject {
        // A failure to open the connection is printed, and no request is sent.
        val urlConnection: HttpURLConnection = try {
            URL(url).openConnection() as HttpURLConnection
        } catch (e: Exception) {
            e.printStackTrace()
            return JSONObject("")
        }

        try {
            var json: JSONObject? = null
            // Read from stream
            urlConnection.doInput = true
            urlConnection.instanceFollowRedirects = true
            urlConnection.requestMethod = "GET"
            urlConnection.setRequestProperty("Content-Type", "application/json")
            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")

            // Reading responseMessage makes HttpURLConnection send the request; responseCode then
            // reads from that same response.
            LogUtility.log(this, urlConnection.responseMessage)

            val responseCode = urlConnection.responseCode

            // Only 200 and 201 are parsed. Any other code raises ConnectException with the code
            // and URL, which the catch below prints.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                json = parser(urlConnection)
                LogUtility.log(this, json.toString())
            } else {
                throw ConnectException(
                    String.format(
                        "HTTP Code: '%1\$s' from '%2\$s'",
                        responseCode, url
                    )
                )
            }
            return json!!
        } catch (e: Exception) {
            e.printStackTrace()
            return JSONObject("")
        } finally {
            // Runs on every path once the connection exists, including the returns above.
            urlConnection.disconnect()
        }
    }

    /**
     * parse data from a URLConnection
     * @param con the URLConnection
     * @return a JSONObject
     */
    private fun parser(con: HttpURLConnection): JSONObject {
        var `is`: InputStream? = null
        try {
            // The body is read as UTF-8 in 4096-char chunks into a StringWriter until read returns
            // -1, and the whole text is then parsed at once.
            `is` = BufferedInputStream(con.inputStream)
            val br = InputStreamReader(`is`, "UTF-8")
            val buffer = CharArray(1024 * 4)
            var n: Int
            val sw = StringWriter()
            while (true) {
                n = br.read(buffer)
                if (n == -1) break
                sw.write(buffer, 0, n)
            }

            return JSONObject(sw.toString())
        } catch (e: IOException) {
        } finally {
            try {
                // The stream is closed on every path, and an error while closing is ignored.
                `is`?.close()
            } catch (e: IOException) {
                /* ignore */
            }
        }
        return JSONObject("")
    }

    private fun formatSearchingResults(jsonObject: JSONObject?) {

        if (jsonObject != null) {
            // previousSearch takes the query that the last stored search token belongs to, before
            // this page's token replaces it.
            _state.value = _state.value.copy(
                previousSearch = _state.value.nextSearchIndex.second,
                loading = false
            )

            if (!_state.value.showingTrending) {
                // In search mode the list is cleared when the query changed. For example, if the
                // last page was for "cat" and tenorSearch is now "dog", the list is reset so
                // results of two queries never mix.
                if (_state.value.previousSearch != _state.value.tenorSearch) {
                    _state.value =
                        _state.value.copy(
                            searchingGifs = ArrayList()
                        )
                }
            }

            val result = jsonObject.getJSONArray("results")
            for (i in 0 until result.length()) {

                val resultObj: JSONObject = result.get(i) as JSONObject

                var downloadUrlGif=""
                var gifUrl=""

                // Transparent variants are preferred. The plain tinygif and gif URLs are used only
                // when the transparent ones are absent, so a result with only "tinygif" and "gif"
                // still gets both URLs.
                if (resultObj.getJSONObject("media_formats").has("tinygif_transparent"))
                    downloadUrlGif =
                        resultObj.getJSONObject("media_formats").getJSONObject("tinygif_transparent").getString("url")
                if (resultObj.getJSONObject("media_formats").has("gif_transparent"))
                    gifUrl =
                        resultObj.getJSONObject("media_formats").getJSONObject("gif_transparent").getString("url")
                if (resultObj.getJSONObject("media_formats").has("tinygif") && downloadUrlGif == "")
                    downloadUrlGif =
                        resultObj.getJSONObject("media_formats").getJSONObject("tinygif").getString("url")
                if (resultObj.getJSONObject("media_formats").has("gif") && gifUrl == "")
                    gifUrl = resultObj.getJSONObject("media_formats").getJSONObject("gif").getString("url")

                val id = resultObj.getString("id")

                // A result missing either URL is skipped, so a page can add fewer entries than
                // limit.
                if (downloadUrlGif.isNotBlank() && gifUrl.isNotBlank())
                    if (_state.value.showingTrending) {
                        // A new list replaces the state's list, so a list already handed to the
                        // view is never changed under it.
                        _state.value = _state.value.copy(trendingGifs = ArrayList(_state.value.trendingGifs +
                            OnlineGifModel(
                                id,
                                gifUrl,
                                downloadUrlGif
                            )
                        ))
                    } else {
                        _state.value = _state.value.copy(searchingGifs = ArrayList(_state.value.searchingGifs +
                            OnlineGifModel(
                                id,
                                gifUrl,
                                downloadUrlGif
                            )
                        ))
                    }

            }

            LogUtility.log(
                this,
                "After search -> ${_state.value.trendingGifs.size} ;; ${_state.value.searchingGifs.size} ;; Showing trend: ${_state.value.showingTrending}"
            )

            // The search token is stored together with its query, so getSearchResults reuses it
            // only while the query stays the same.
            if (_state.value.showingTrending)
                _state.value = _state.value.copy(
                    nextTrendingIndex = Pair(jsonObject.get("next").toString(), "")
                )
            else
                _state.value = _state.value.copy(
                    nextSearchIndex = Pair(
                        jsonObject.get("next").toString(),
                        _state.value.tenorSearch
                    )
                )

        } else Log.d("Searching-Gif", "no gifs found.")

        // Reached on both paths, so loading always ends after a response or a missing one.
        _state.value = _state.value.copy(
            loading = false
        )

    }

    /**
     * Only stores the text; nothing is fetched until search() is called.
     */
    fun changeSearchString(text: String) {
        _state.value = _state.value.copy(
            tenorSearch = text
        )
    }

    /**
     * This function is executed every time for searching.
     */
    fun search() {
        // A non-blank query clears the search list and token and starts a new search. A blank
        // query clears trending, briefly sets refreshResultView, and reloads the first trending
        // page.
        if (_state.value.tenorSearch.isNotBlank()) {
            viewModelScope.launch(Dispatchers.IO) {
                _state.value = _state.value.copy(
                    searchingGifs = ArrayList(),
                    nextSearchIndex = Pair("", "")
                )

                delay(300)

                // searchForGifs starts its own coroutine, so this one finishes without waiting for
                // the results.
                searchForGifs(_state.value.tenorSearch)
            }

        } else {
            viewModelScope.launch(Dispatchers.IO) {
                _state.value = _state.value.copy(
                    trendingGifs = ArrayList(),
                    nextTrendingIndex = Pair("", "")
                )

                delay(300)

                // refreshResultView is true for 300 ms and then false, giving observers a short
                // pulse.
                _state.value = _state.value.copy(
                    refreshResultView = true
                )

                delay(300)

                _state.value = _state.value.copy(
                    refreshResultView = false
                )

                getTrendingResults()
            }
        }
    }

    /**
     * This function is used to reset the state, and ready for another searching.
     *
     * @param searchingString This is the query text.
     */
    private fun searchForGifs(searchingString: String) {
        // Pulses refreshResultView for 300 ms, waits 100 ms more, then fetches the first page for
        // the query it was given.
        if (searchingString.isNotBlank()) {
            viewModelScope.launch(Dispatchers.IO) {

                _state.value = _state.value.copy(
                    refreshResultView = true
                )

                delay(300)

                _state.value = _state.value.copy(
                    refreshResultView = false
                )

                delay(100)

                getSearchResults(searchingString)
            }
        }
    }

    private fun getSearchResults(searchTerm: String, limit: Int = 14) {
        // Switching showingTrending off here sends the results into searchingGifs and the next
        // token into nextSearchIndex.
        _state.value = _state.value.copy(
            loading = true,
            showingTrending = false
        )
        LogUtility.log(this, "Getting searching results")

        // The query is URL-encoded as UTF-8, so "happy cat" becomes "happy+cat".
        var url = "${Constants.TENOR_API}search?" +
                "q=${URLEncoder.encode(searchTerm, "UTF-8")}&" +
                "key=YOUR_TENOR_API_KEY&" +
                "limit=$limit&" +
                "media_filter=minimal" + (if (_state.value.searchingStickers) "&searchfilter=sticker,-static" else "")

        var json: JSONObject? = null
        try {
            // pos is added only when the token is non-empty, not "0", and was stored for the
            // current tenorSearch. Right after search() cleared the token, this fetches the first
            // page.
            if (_state.value.nextSearchIndex.first != "" && _state.value.nextSearchIndex.second == _state.value.tenorSearch && _state.value.nextSearchIndex.first != "0")
                url += "&pos=${_state.value.nextSearchIndex.first}"

            json = get(url)

        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        formatSearchingResults(json)
    }

    /**
     * This function is used when scrolling. It loads more GIFs every time when called
     * and calls getTrendingResults() or getSearchResults() for searching more GIFs.
     */
    fun loadMoreResults() {
        LogUtility.log(this, "Load more called...")
        // Paging is ignored while a page request is loading.
        if (_state.value.loading)
            return

        // loading is set before the coroutine starts, so a second scroll call that arrives at once
        // returns early.
        _state.value = _state.value.copy(loading = true)
        viewModelScope.launch(Dispatchers.IO) {

            // The current mode decides which listing gets the next page.
            if (_state.value.showingTrending)
                getTrendingResults()
            else getSearchResults(_state.value.tenorSearch)
        }
    }

    fun selectedGifForDownload(gif: OnlineGifModel, context: Context) {
        // Any earlier download is cancelled first, so only the newest selection can set the
        // drawable.
        downloadingJob?.cancel()
        downloadingJob = viewModelScope.launch(Dispatchers.IO) {
            // The old drawable is dropped and the frame index reset to 0, so frames of the
            // previous GIF are not shown while the new one loads.
            _stateDownload.value = _stateDownload.value.copy(
                tappedGif = gif,
                downloading = true,
                selectedGifDrawable = null,
                selectedFrameIndex = 0
            )
            delay(200)

            val gifUrl = DownloadUtility.downloadImageFromPath(gif.url, context)
            // The drawable is set only if this job is still active; a cancelled job, by
            // cancelDownload() or a newer selection, drops its result.
            if (gifUrl != null && isActive) {
                _stateDownload.value = _stateDownload.value.copy(
                    downloading = false,
                    selectedGifDrawable = GifDrawable(gifUrl)
                )
            } else {
                // downloading is cleared only by a job that is still active, leaving the state to
                // any newer job.
                if (isActive)
                    _stateDownload.value = _stateDownload.value.copy(downloading = false)
                LogUtility.log(this, "Error while downloading gif...")
            }
        }
    }

    fun selectGifFrame(index: Int) {
       // An index is accepted only while a drawable exists and the index is at most
       // numberOfFrames-1; for a 10-frame GIF, 0 to 9 pass and 10 is logged as an error.
       if (_stateDownload.value.selectedGifDrawable != null && index <= _stateDownload.value.selectedGifDrawable!!.numberOfFrames-1)
            _stateDownload.value = _stateDownload.value.copy(
                selectedFrameIndex = index
            )
        else LogUtility.log(this, "Error while selecting gif frame $index...")
    }

    fun cancelDownload() {
        // Cancelling makes the running job fail its isActive checks, so it stores no drawable.
        downloadingJob?.cancel()
        downloadingJob = null
    }

    fun searchingSticker(value: Boolean) {
        // Changing the filter is ignored while a page is loading; otherwise search() reloads the
        // current mode from its first page with the new filter.
        if (_state.value.loading)
            return

        _state.value = _state.value.copy(
            searchingStickers = value
        )

        search()
    }

}
