/*
 * Robolectric tests that drive the Pixabay and Tenor sticker view models against an
 * OnlineImagesServer serving the files of the test resource folder "online". They cover search
 * results, paging, a download added to the editor as an overlay, and the end states after
 * failures. Every test starts from openEditor, which launches MainActivity on a generated image
 * and waits until the CreateMontageViewModel is loaded and holds a base bitmap operation.
 * Afterwards stopServer closes the server and then calls restoreAddresses. Searches and downloads
 * finish asynchronously, so each step polls the view models' state and stateDownload flows with
 * awaitUntil. The view models come from ViewModelProvider(activity) and share the activity's scope
 * with the editor.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.awaitUntil
import com.evnolia.photomontage.TestSupport.hiltViewModel
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.PixabaySearchView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.TenorSearchView
import localserver.OnlineImagesServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Online images (Pixabay photos, Tenor GIFs) searched and added through their views, against the local stand-in server. */
@RunWith(RobolectricTestRunner::class)
class OnlineImagesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The !! throws at construction when the resource folder is absent, failing every test before
     * it runs. These files are also what the first test compares its result against.
     */
    private val folder = File(javaClass.getResource("/online")!!.toURI())
    /**
     * A field initializer, so it runs once per test instance, before openEditor; JUnit 4 builds a
     * new instance for each test, which gives each test its own server, already pointed at.
     */
    private val server = OnlineImagesServer(folder).apply { pointAppHere() }
    private lateinit var activity: MainActivity
    private lateinit var editor: CreateMontageViewModel

    @Before
    fun openEditor() {
        activity = TestSupport.launchEditor(TestSupport.imageFile())
        editor = activity.hiltViewModel()
        // The base bitmap check makes later steps start from an editor whose photo is in place, so
        // an added image comes after it in operations.
        compose.awaitUntil { !editor.isLoading() && editor.editingState.value.operations.any { it.isBaseBitmap } }
    }

    @After
    fun stopServer() {
        server.close()
        server.restoreAddresses()
    }

    /**
     * Returns null while the editor is loading, so awaitUntil { addedImage() != null } also waits
     * for the addition to finish. It also returns null when no image operation exists yet.
     */
    private fun addedImage() = editor.editingState.value.operations.lastOrNull { it.isImage }?.takeIf { !editor.isLoading() }

    /**
     * A getter, so each use queries the current semantics tree instead of keeping an old node
     * collection.
     */
    private val items get() = compose.onAllNodesWithContentDescription("Item image preview")

    @Test
    fun pixabaySearchListsTheMatchingImagesAndTheChosenOneIsAddedAsOverlay() {
        val pixabay = ViewModelProvider(activity)[PixabayViewModel::class.java]
        activity.setContent { PixabaySearchView(pixabay, editor) {} }
        // The search box is the only node with a set-text action, so typing into it needs no
        // description.
        compose.onNode(hasSetTextAction()).performTextInput("cat")
        compose.onNodeWithContentDescription("Search Pixabay sticker").performClick()
        compose.awaitUntil { with(pixabay.state.value) { !showingTrending && !loading && searchingGifs.isNotEmpty() } }
        // Each url is cut to its last path segment, for example ".../cat_window.png" becomes
        // "cat_window.png". The list compares in order, so the server's order of matches counts.
        assertEquals(listOf("cat_sleeping.png", "cat_window.png"), pixabay.state.value.searchingGifs.map { it.url.substringAfterLast('/') })
        items.assertCountEquals(2)

        items[0].performClick()
        compose.awaitUntil { pixabay.stateDownload.value.downloadedUri != null }
        compose.onNodeWithText("Done").performClick()
        compose.awaitUntil { addedImage() != null }
        // sameAs compares every pixel with the decoded source file, so any scaling or
        // recompression on the way into the editor fails this check.
        assertTrue(BitmapFactory.decodeFile(File(folder, "cat_sleeping.png").path).sameAs(addedImage()!!.bitmap))
    }

    @Test
    fun pixabayLoadMoreAsksForTheNextPage() {
        val many = File(TestSupport.context.cacheDir, "many").apply { mkdirs() }
        // Fifteen 8x8 PNGs named photo_0 to photo_14, which is more than one page holds.
        repeat(15) { i -> File(many, "photo_$i.png").outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // use closes this second server when the block ends. Its pointAppHere call sends the view
        // model's requests here rather than to the field's server.
        OnlineImagesServer(many).use { pages ->
            pages.pointAppHere()
            val pixabay = ViewModelProvider(activity)[PixabayViewModel::class.java]
            compose.awaitUntil { with(pixabay.state.value) { !loading && trendingGifs.isNotEmpty() } } // first page, 14 a page
            // The page index before loading more; the wait below ends only once it has changed,
            // meaning the second page was applied.
            val next = pixabay.state.value.nextTrendingIndex
            pixabay.loadMoreResults() // what the grid calls at its end
            compose.awaitUntil { with(pixabay.state.value) { !loading && nextTrendingIndex != next } }
            // Ids "1" to "15" in order: 14 from the first page plus 1 from the second, with none
            // repeated.
            assertEquals((1..15).map { "$it" }, pixabay.state.value.trendingGifs.map { it.id })
        }
    }

    @Test
    fun tenorSearchListsTheMatchingGifAndItsChosenFrameIsAddedAsOverlay() {
        val tenor = ViewModelProvider(activity)[TenorViewModel::class.java]
        activity.setContent { TenorSearchView(tenor, editor) {} }
        compose.onNode(hasSetTextAction()).performTextInput("cat")
        compose.onNodeWithText("Search").performClick()
        // Waiting for showingTrending to turn false tells the search results apart from the
        // trending list shown before.
        compose.awaitUntil { with(tenor.state.value) { !showingTrending && !loading && searchingGifs.isNotEmpty() } }
        // distinct: with Tenor's empty "next" after the last page, the short list's end asks for the first page again
        assertEquals(listOf("cat_dance"), tenor.state.value.searchingGifs.map { it.id }.distinct())

        items[0].performClick()
        compose.awaitUntil { tenor.stateDownload.value.selectedGifDrawable != null }
        // Sets the frame slider through its SetProgress semantics action; the value 2 picks the
        // frame the blue check below expects.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(2f) }
        compose.onNodeWithText("Done").performClick()
        compose.awaitUntil { addedImage() != null }
        val frame = addedImage()!!.bitmap!!
        // The chosen frame keeps the GIF's 32x24 size, and (16, 12) is its centre.
        assertEquals(32 to 24, frame.width to frame.height)
        assertEquals(Color.BLUE, frame.getPixel(16, 12)) // the third frame is blue
    }

    @Test
    fun searchWithTheServerDownEndsWithAnEmptyListAndNoSpinner() {
        // Closed before any search, so both the Pixabay and the Tenor request fail.
        server.close()
        val pixabay = ViewModelProvider(activity)[PixabayViewModel::class.java]
        val tenor = ViewModelProvider(activity)[TenorViewModel::class.java]
        // Both views share one Column, so the node counts below cover items and spinners of both.
        activity.setContent { Column { PixabaySearchView(pixabay, editor) {}; TenorSearchView(tenor, editor) {} } }
        pixabay.changeSearchString("cat")
        pixabay.search()
        tenor.changeSearchString("cat")
        tenor.search()
        // The loading flags must drop for both view models; waitForIdle then lets the UI catch up
        // before nodes are counted.
        compose.awaitUntil { !pixabay.state.value.showingTrending && !pixabay.state.value.loading && !tenor.state.value.showingTrending && !tenor.state.value.loading }
        compose.waitForIdle()
        assertTrue(pixabay.state.value.searchingGifs.isEmpty() && tenor.state.value.searchingGifs.isEmpty())
        items.assertCountEquals(0)
        // No indeterminate progress indicator may remain once both failures have been handled.
        compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertCountEquals(0)
    }

    @Test
    fun tenorPagingAfterTheTextChangedListsOnlyTheNewTextsGifsAndAFailedDownloadEndsTheSpinner() {
        val tenor = ViewModelProvider(activity)[TenorViewModel::class.java]
        tenor.changeSearchString("cat")
        tenor.search()
        // until the cat page has ended, so that no write of that page undoes the new text
        compose.awaitUntil { with(tenor.state.value) { !showingTrending && !loading && nextSearchIndex.second == "cat" } }
        // The text changes after the cat page is in, and loadMoreResults is called without search,
        // as the grid's end would.
        tenor.changeSearchString("dog")
        tenor.loadMoreResults() // the grid's end, with no new search
        // nextSearchIndex.second records the text the last page was fetched for, so "dog" here
        // shows the next page used the new text.
        compose.awaitUntil { with(tenor.state.value) { !loading && nextSearchIndex.second == "dog" } }
        assertEquals(listOf("dog_run"), tenor.state.value.searchingGifs.map { it.id }.distinct())

        // The same server directory as the real results, but with a file name the server does not
        // hold, so the download fails.
        val missing = tenor.state.value.searchingGifs[0].url.substringBeforeLast('/') + "/missing.gif"
        tenor.selectedGifForDownload(OnlineGifModel("missing", missing, missing), activity)
        // Both conditions are needed: tappedGif shows the failed download is the one handled, and
        // downloading false shows its spinner ended.
        compose.awaitUntil { with(tenor.stateDownload.value) { tappedGif?.id == "missing" && !downloading } }
        assertNull(tenor.stateDownload.value.selectedGifDrawable)
    }

    @Test
    fun pixabayPagingTwiceAfterTheTextChangedListsTheNewTextsImageOnceAndOnlyTheLastChosenDownloadCounts() {
        val pixabay = ViewModelProvider(activity)[PixabayViewModel::class.java]
        // The trending page must be in before the search starts, so its result comes before the
        // search's.
        compose.awaitUntil { with(pixabay.state.value) { !loading && trendingGifs.isNotEmpty() } }
        pixabay.changeSearchString("cat")
        pixabay.search()
        compose.awaitUntil { with(pixabay.state.value) { !showingTrending && !loading && searchingGifs.isNotEmpty() } }
        pixabay.changeSearchString("dog")
        // Two calls back to back, before the first page request has finished.
        repeat(2) { pixabay.loadMoreResults() } // the grid's end, twice in a row, with no new search
        compose.awaitUntil { with(pixabay.state.value) { !loading && nextSearchIndex.second == "dog" } }

        val dog = pixabay.state.value.searchingGifs.last()
        // Two downloads start back to back: first a real image, then one with id "missing" whose
        // file is absent on the server.
        pixabay.selectedImageForDownload(dog, activity)
        pixabay.selectedImageForDownload(dog.copy(id = "missing", url = dog.url.substringBeforeLast('/') + "/missing.png"), activity)
        compose.awaitUntil { with(pixabay.stateDownload.value) { tappedGif.id == "missing" && !downloading } }
        Thread.sleep(500) // the first download has ended by now
        // Null although the first download succeeded: only the last tapped image, the failed one,
        // may set downloadedUri.
        assertNull(pixabay.stateDownload.value.downloadedUri)
        // Exactly one dog_park.png, so the two loadMoreResults calls added the dog page once and
        // dropped the cat results.
        assertEquals(listOf("dog_park.png"), pixabay.state.value.searchingGifs.map { it.url.substringAfterLast('/') })
    }
}
