/*
 * Exercises the repair (erase) tool on a 300x200 gradient with two black blots. The first test
 * calls RepairViewModel.launchRepair with a hand-made black-and-white mask. It checks that the
 * blot is filled with colours close to the gradient and that every pixel well outside the mask is
 * unchanged. The second test drives the editor screen: it opens Repair, draws lassos on the
 * RepairView with synthetic touch events, and runs two passes that each add a draft base
 * operation. It then undoes one pass, presses Done, and checks that the once-repaired image
 * becomes the non-draft base.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.editorViewModel
import com.evnolia.photomontage.TestSupport.loadedEditor
import com.evnolia.photomontage.TestSupport.shareToEditor
import com.evnolia.photomontage.TestSupport.hiltViewModel
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageStep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

/** Erase: ONNX repair through RepairViewModel, and the Repair tool of the editor screen with undo and Done. */
@RunWith(RobolectricTestRunner::class)
class RepairScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Rect.contains excludes the right and bottom edges, so blot A covers x 120..159 and y
     * 80..119. The point (140, 100) lies inside blot A and (245, 45) inside blot B.
     */
    private val blotA = android.graphics.Rect(120, 80, 160, 120)
    private val blotB = android.graphics.Rect(230, 30, 260, 60)

    /** A 300x200 smooth gradient with two black blots. */
    private fun blottedImage() = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply {
        for (x in 0 until width) for (y in 0 until height)
            // At (0, 0) the gradient is rgb(100, 150, 220). At (299, 199) it is rgb(199, 150,
            // 121), since 299 / 3 = 99 and 199 / 2 = 99. No gradient pixel is near black, so
            // isBlack matches only blot pixels.
            setPixel(x, y, if (blotA.contains(x, y) || blotB.contains(x, y)) Color.BLACK else Color.rgb(100 + x / 3, 150, 220 - y / 2))
    }

    /**
     * A pixel counts as black when its red, green and blue are all under 30. Alpha is not checked.
     */
    private fun isBlack(pixel: Int) = Color.red(pixel) < 30 && Color.green(pixel) < 30 && Color.blue(pixel) < 30

    private fun openEditor(): Triple<MainActivity, CreateMontageViewModel, RepairViewModel> {
        val activity = TestSupport.launchEditor(blottedImage())
        val vm = activity.loadedEditor()
        // openEditor returns only after the activity's session is set. The screen test waits for
        // the same condition before opening Repair.
        TestSupport.awaitUntil { activity.session != null }
        return Triple(activity, vm, activity.hiltViewModel())
    }

    @Test
    fun repairOfAMaskedSquareChangesPixelsOnlyInsideTheMask() {
        val (activity, vm, repairVm) = openEditor()
        val base = vm.baseOverlay.bitmap!!
        // White where to repair: the square (110, 70)-(170, 130) around blot A.
        val mask = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply {
            // drawRect's white square (110, 70)-(170, 130) surrounds blot A with a 10 px margin on
            // each side, over a black background.
            Canvas(this).apply { drawColor(Color.BLACK); drawRect(110f, 70f, 170f, 130f, Paint().apply { color = Color.WHITE }) }
        }
        var result: RepairProcessingResult? = null
        var done = false
        // done is set apart from result, so the wait also ends if the callback delivers a null
        // result. In that case the !! below fails the test.
        repairVm.launchRepair(activity, mask, base) { result = it; done = true }
        TestSupport.awaitUntil(60000) { done }
        val out = result!!.bitmapResult!!

        assertEquals(300 to 200, out.width to out.height)
        // The blot is filled from the gradient around it, opaque.
        val filled = out.getPixel(140, 100)
        // (140, 60) is above the mask square in the same column as the blot centre, so it serves
        // as the reference gradient colour. Red and blue must each be within 40 of it.
        val around = base.getPixel(140, 60)
        assertTrue("blot not repaired: ${Integer.toHexString(filled)}", abs(Color.red(filled) - Color.red(around)) < 40 && abs(Color.blue(filled) - Color.blue(around)) < 40)
        assertEquals(255, Color.alpha(filled))
        // Outside the mask, its 15 px dilation and 21 px blur for the blend, nothing changes.
        for (x in 0 until 300) for (y in 0 until 200) if (x !in 80 until 200 || y !in 40 until 160)
            assertEquals("pixel $x,$y", base.getPixel(x, y), out.getPixel(x, y))
    }

    /**
     * Unlike the exact class check in the denoise test, as? also matches subclasses of RepairView.
     * The search is depth first through child views.
     */
    private fun View.repairView(): RepairView? = this as? RepairView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).repairView() } }

    /** Draws a lasso around [area] (photo pixels) on the repair view, as a finger does. */
    private fun RepairView.lasso(area: android.graphics.Rect) {
        // baseRect gives where the photo lies on the view. at() maps photo pixels to view
        // coordinates using blottedImage's 300x200 size.
        val photo = baseRect()
        fun at(x: Int, y: Int) = PointF(photo.left + x * photo.width() / 300f, photo.top + y * photo.height() / 200f)
        // The lasso square is the blot grown by 10 px on each side. Its corners go clockwise:
        // top-left, top-right, bottom-right, bottom-left.
        val corners = listOf(at(area.left - 10, area.top - 10), at(area.right + 10, area.top - 10), at(area.right + 10, area.bottom + 10), at(area.left - 10, area.bottom + 10))
        // 41 points walk the four edges, 10 per edge. For example, i = 13 lies on the top-right to
        // bottom-right edge, 3/10 of the way along. i = 40 maps to corner 0 with fraction 0, which
        // closes the loop.
        val points = (0..40).map { i -> corners[i / 10 % 4].let { a -> corners[(i / 10 + 1) % 4].let { b -> PointF(a.x + (b.x - a.x) * (i % 10) / 10, a.y + (b.y - a.y) * (i % 10) / 10) } } }
        val start = SystemClock.uptimeMillis()
        // All events share the same down time. Event time advances 10 ms per move, with the last
        // move at 400 ms, and ACTION_UP comes at 500 ms.
        dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, points[0].x, points[0].y, 0))
        points.forEachIndexed { i, p -> dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10L, MotionEvent.ACTION_MOVE, p.x, p.y, 0)) }
        dispatchTouchEvent(MotionEvent.obtain(start, start + 500, MotionEvent.ACTION_UP, points.last().x, points.last().y, 0))
    }

    @Test
    fun undoRestoresTheImageBeforeTheLastPassAndDoneKeepsItAndLeavesTheTool() {
        val (activity, vm) = compose.shareToEditor(TestSupport.pngFile(blottedImage(), "blotted.png"))
        TestSupport.awaitUntil { shown("Repair") && activity.session != null }
        compose.onNodeWithText("Repair").performClick()
        TestSupport.awaitUntil { shown("Launch repair") }
        TestSupport.settle(500)
        val view = activity.window.decorView.repairView()!!
        val repairVm = activity.editorViewModel(RepairViewModel::class.java)
        // Counts draft base operations: each repair pass adds one, undo removes one, and after
        // Done none are left.
        fun drafts() = vm.editingState.value.operations.count { it.isDraft && it.isBaseBitmap }
        // Two passes: the lasso button, a lasso round a blot, "Launch repair".
        listOf(blotA, blotB).forEachIndexed { pass, blot ->
            // Subject detection (started with the view and after each pass) writes the state from its own thread when it ends.
            TestSupport.settle(300)
            TestSupport.awaitUntil { !repairVm.state.value.searchingResults }
            compose.onNodeWithText("Lasso").performClick()
            TestSupport.settle(200)
            view.lasso(blot)
            compose.onNodeWithText("Launch repair").performClick()
            // pass is 0 and then 1, so the first launch waits for one draft and the second for
            // two.
            TestSupport.awaitUntil(60000) { drafts() == pass + 1 && !vm.isLoading() }
        }
        val twice = vm.baseOverlay.retrieveOriginalBitmap()!!
        assertFalse(isBlack(twice.getPixel(140, 100)) || isBlack(twice.getPixel(245, 45)))

        // Undo drops the last pass: blot A stays repaired and blot B is black again.
        compose.onNodeWithContentDescription("undo icon button").performClick()
        TestSupport.awaitUntil { drafts() == 1 }
        val once = vm.baseOverlay.retrieveOriginalBitmap()!!
        assertFalse(isBlack(once.getPixel(140, 100)))
        assertTrue(isBlack(once.getPixel(245, 45)))

        // The snapshot count is recorded so that Done can be detected by a new saved snapshot
        // together with the step returning to NONE.
        val snapshots = vm.editingState.value.savedSnapshots.size
        compose.onNodeWithText("Done").performClick()
        TestSupport.awaitUntil(30000) { vm.editingState.value.savedSnapshots.size > snapshots && vm.state.value.step == MontageStep.NONE }
        // back on the base bar, with the repaired image as the base
        TestSupport.awaitUntil { shown("Repair") && !shown("Launch repair") }
        val kept = vm.baseOverlay
        assertEquals(0, drafts())
        assertFalse(kept.isDraft)
        val keptBitmap = kept.retrieveOriginalBitmap()!!
        // Done keeps the once-repaired image: the pixel at blot A equals the one after undo, and
        // blot B is still black.
        assertEquals(once.getPixel(140, 100), keptBitmap.getPixel(140, 100))
        assertTrue(isBlack(keptBitmap.getPixel(245, 45)))
    }
}
