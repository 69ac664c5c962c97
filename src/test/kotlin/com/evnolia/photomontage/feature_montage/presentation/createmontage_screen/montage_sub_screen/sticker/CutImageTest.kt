/*
 * Tests the image menu's cut screen and subject stickers through the editor, sticker and cut view
 * models. Each test launches the editor and waits until a base bitmap operation exists. For the
 * cut screen, a test adds an image as the selected overlay, sets AddImageLayoutView as the
 * content, and taps "Cut image" and "CUT SELECTED". Cuts are made with synthetic touch drags or
 * the automatic subject, read back from CutViewModel's state as a bitmap plus its top-left corner
 * in image pixels, and checked pixel by pixel. Saved cuts are checked through the cuts folder and
 * the stored user settings.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.awaitUntil
import com.evnolia.photomontage.TestSupport.hiltViewModel
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.AddImageLayoutView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.CutImageWorkView
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** Cut-outs made in the image menu's cut screen (lasso, automatic subject), saved cuts, and the photo's subject as a sticker. */
@RunWith(RobolectricTestRunner::class)
class CutImageTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var activity: MainActivity
    private lateinit var editor: CreateMontageViewModel
    private lateinit var sticker: StickerViewModel
    /**
     * Read through a getter on each use. After openEditor replaces activity, it returns the cut
     * view model from the new activity's store.
     */
    private val cut get() = ViewModelProvider(activity)[CutViewModel::class.java]

    /** A made photo, 400x300: white with a red disc of radius 60 centred at (150, 150). */
    private fun photoWithSubject(): Uri {
        // The disc's bounding box is (90, 90)-(210, 210). That is the subject corner, and the size
        // of about 121 px, that the automatic-cut and sticker tests expect.
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        Canvas(bitmap).drawCircle(150f, 150f, 60f, Paint().apply { color = Color.RED })
        val file = File(TestSupport.context.cacheDir, "subject.png")
        // The PNG is written to the cache dir under a fixed name and returned as a file Uri. The
        // automatic test calls this twice, for the base photo and for the added image.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun openEditor(photo: Uri) {
        activity = TestSupport.launchEditor(photo)
        editor = activity.hiltViewModel()
        sticker = activity.hiltViewModel()
        // Loading counts as done when the editor is idle and its operations contain a base bitmap.
        compose.awaitUntil { !editor.isLoading() && editor.editingState.value.operations.any { it.isBaseBitmap } }
    }

    /** Adds [image] as the selected overlay, then opens the image menu: "Cut image", "CUT SELECTED". */
    private fun cutScreenFor(image: Uri): CutImageWorkView {
        editor.addImage(image, activity)
        // The menu's cut entries are used only after the editor reports a selected cuttable
        // overlay, so addImage is awaited until that holds.
        compose.awaitUntil { !editor.isLoading() && editor.editingState.value.hasSelectedCuttableOverlay() }
        // AddImageLayoutView replaces the activity's content, so the menu's texts can be found
        // directly by the Compose rule.
        activity.setContent { AddImageLayoutView(editor, sticker) }
        compose.onNodeWithText("Cut image").performClick()
        compose.onNodeWithText("CUT SELECTED").performClick()
        // The cut screen is ready when the editor has stopped loading and CutImageWorkView reports
        // rendering dimensions.
        compose.awaitUntil { !editor.isLoading() && cutView()?.renderingDimsAvailable() == true }
        return cutView()!!
    }

    /** Sets the "save cut" switch (UserSettings.savingCutImages) and waits until it is stored. */
    private fun saveCuts(on: Boolean) {
        cut.savingCuts(activity, on)
        // The stored settings are read through DataStore with first(), inside the wait's
        // condition, until the value matches.
        compose.awaitUntil { runBlocking { activity.dataStore().data.first().savingCutImages } == on }
    }

    private fun cutView(view: View = activity.window.decorView): CutImageWorkView? =
        view as? CutImageWorkView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { cutView(it) }

    /** Drags one finger around the polygon [corners] (pixels of the 400 px wide image) on the cut view. */
    private fun drag(view: CutImageWorkView, vararg corners: PointF) {
        val rect = view.baseRect()
        // Maps image pixels to view pixels: a 400 px image shown 800 px wide gives a scale of 2.
        val scale = rect.width() / 400
        // The first corner is appended to close the polygon. Each edge gives 20 points, starting
        // at its first corner, so a triangle gives 60 points. The last point sent lies 19/20 of
        // the way along the closing edge.
        val points = (corners.toList() + corners.first()).zipWithNext { a, b ->
            (0 until 20).map { PointF(rect.left + (a.x + (b.x - a.x) * it / 20) * scale, rect.top + (a.y + (b.y - a.y) * it / 20) * scale) }
        }.flatten()
        val time = SystemClock.uptimeMillis()
        // Every event carries the same down time and event time.
        fun send(action: Int, p: PointF) = view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, p.x, p.y, 0))
        send(MotionEvent.ACTION_DOWN, points.first())
        points.forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, points.last())
    }

    /** Presses "CUT" and returns the cut-out with its top-left corner in the image. */
    private fun pressCut(): Pair<Bitmap, PointF> {
        compose.onNodeWithText("CUT").performClick()
        compose.awaitUntil { cut.state.value.cuttedImageUri != null }
        // A non-null cuttedImageUri marks the cut as finished. cutBitmap and cutCoordinates are
        // then read from the state.
        return cut.state.value.cutBitmap!! to cut.state.value.cutCoordinates
    }

    /**
     * Converts image coordinates to the cut bitmap's own by subtracting the corner: with corner
     * (50, 50), image point (100, 100) is bitmap pixel (50, 50).
     */
    private fun Bitmap.at(image: PointF, x: Int, y: Int) = getPixel(x - image.x.toInt(), y - image.y.toInt())

    @Test
    fun lassoCutKeepsOnlyThePixelsInsideThePathAndIsAddedAsImage() {
        openEditor(TestSupport.imageFile())
        saveCuts(true)
        val view = cutScreenFor(TestSupport.imageFile("part.png"))
        compose.onNodeWithText("Lasso").performClick()
        compose.awaitUntil { true } // the new mode reaches the view
        compose.waitForIdle()
        drag(view, PointF(50f, 50f), PointF(350f, 50f), PointF(50f, 250f))

        val (bitmap, corner) = pressCut()
        // the path's box (50, 50, 350, 250) and the soft edge the lasso keeps along the path
        assertEquals(50f, corner.x, 15f)
        assertEquals(50f, corner.y, 15f)
        assertEquals(300f, bitmap.width.toFloat(), 30f)
        assertEquals(200f, bitmap.height.toFloat(), 30f)
        // The triangle's long edge satisfies (x - 50) / 300 + (y - 50) / 200 = 1. (100, 100) gives
        // 0.42 and (250, 70) gives 0.77, both inside; (300, 200) gives 1.58, outside.
        assertEquals(Color.RED, bitmap.at(corner, 100, 100)) // inside the triangle: the image's left half
        assertEquals(Color.BLUE, bitmap.at(corner, 250, 70)) // inside: the right half
        assertEquals(0, Color.alpha(bitmap.at(corner, 300, 200))) // in the box, outside the triangle

        // "Yes" adds the cut as a second image operation next to the added part. With saving on,
        // one file is then expected in the cuts folder.
        compose.onNodeWithText("Yes").performClick()
        compose.awaitUntil { !editor.isLoading() && editor.editingState.value.operations.count { it.isImage } == 2 }
        val added = editor.editingState.value.operations.last { it.isImage }.bitmap!!
        assertEquals(bitmap.width to bitmap.height, added.width to added.height)
        compose.awaitUntil { File(StorageUtils.getCutsDir(activity)).list()!!.size == 1 } // "save cut" is on: the cut is kept
    }

    @Test
    fun automaticCutUsesTheFoundSubjectAsMask() {
        openEditor(photoWithSubject())
        cutScreenFor(photoWithSubject())
        compose.onAllNodesWithContentDescription("CHOOSE_CUT icon")[0].performClick() // the auto button
        compose.awaitUntil { compose.onAllNodesWithContentDescription("Image of found subject").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Image of found subject")[0].performClick()
        // A drawing operation appearing shows that the chosen subject was applied before CUT is
        // pressed.
        compose.awaitUntil { editor.editingState.value.operations.any { it.isDrawing } }

        val (bitmap, corner) = pressCut()
        // The corner 90 is 150 - 60, the disc's left and top edge. The size of about 121 is 2 x 60
        // + 1. (95, 95) is inside the box but about 78 px from the centre, outside the radius of
        // 60.
        assertEquals(90f, corner.x, 6f)
        assertEquals(90f, corner.y, 6f)
        assertEquals(121f, bitmap.width.toFloat(), 8f)
        assertEquals(121f, bitmap.height.toFloat(), 8f)
        assertEquals(Color.RED, bitmap.at(corner, 150, 150))
        assertEquals(0, Color.alpha(bitmap.at(corner, 95, 95))) // the subject box's corner, outside the disc
    }

    @Test
    fun keptCutIsListedAgainAfterReopeningTheEditorAndCanBeAdded() {
        openEditor(TestSupport.imageFile())
        saveCuts(false) // the switch as the user leaves it
        val kept = TestSupport.imageFile("kept.png")
        val dropped = TestSupport.imageFile("dropped.png")
        cut.manageCutImageOnDone(activity, kept, true) // "Yes" with the switch on: the cut is copied to the cuts folder
        cut.manageCutImageOnDone(activity, dropped, false) // switch off: only the temporary file goes
        // Both source files must be gone, but only kept is copied, so the cuts folder holds
        // exactly one file.
        compose.awaitUntil { !File(kept.path!!).exists() && !File(dropped.path!!).exists() }
        assertEquals(1, File(StorageUtils.getCutsDir(activity)).listFiles()!!.size)
        activity.setContent {} // this editor is left

        openEditor(TestSupport.imageFile())
        activity.setContent { AddImageLayoutView(editor, sticker) }
        compose.onNodeWithText("Cut image").performClick()
        // After "Cut image" is tapped, the test waits until cutFilesState has finished loading and
        // lists at least one cut.
        compose.awaitUntil { !cut.cutFilesState.value.loading && cut.cutFilesState.value.loadedCuts.isNotEmpty() }
        // The switch left off earlier reads back as off, yet the cut kept before is still listed.
        assertFalse(cut.cutFilesState.value.savingCutImages)
        compose.onAllNodesWithContentDescription("Loaded cut image").assertCountEquals(1)
        compose.onAllNodesWithContentDescription("Loaded cut image")[0].performClick()
        compose.awaitUntil { !editor.isLoading() && editor.editingState.value.operations.any { it.isImage } }
    }

    @Test
    fun photoSubjectIsAddedAsSticker() {
        openEditor(photoWithSubject())
        var found = false
        // The callback passed to initLoadingDone sets found. checkSubject is run on the editor's
        // base overlay.
        sticker.initLoadingDone { found = it }
        sticker.checkSubject(activity, editor.baseOverlay)
        compose.awaitUntil { found }
        // single() requires exactly one found subject, the red disc. Its start must be its box
        // corner (90, 90) within 1 px.
        val subject = sticker.segmentationState.value.list.single()
        assertEquals(90f, subject.startX.toFloat(), 1f)
        assertEquals(90f, subject.startY.toFloat(), 1f)

        editor.addSubjectSticker(subject, sticker.viewSize, activity) // tapping the subject in the found-subjects dialog
        compose.awaitUntil { !editor.isLoading() && editor.editingState.value.operations.any { it.subjectMask } }
        val added = editor.editingState.value.operations.single { it.subjectMask }
        // The sticker's bitmap must match the subject's pixel for pixel, and its rect's top-left
        // must equal the subject's start.
        assertTrue(subject.bitmap!!.sameAs(added.bitmap))
        assertEquals(subject.startX.toFloat() to subject.startY.toFloat(), added.rect.left to added.rect.top)
    }
}
