/*
 * Checks the denoise tool on a generated noisy image in two ways: directly through
 * DenoiseViewModel for every DenoiseMode, and through the editor screen, where the rendered
 * working view is captured before and after a launch. Both tests use the same measure: the output
 * must keep the input's size and differ from it in more than half of its pixels. The direct test
 * sets the mode before each launch and waits for both the callback result and the end of loading.
 * The screen test drives Compose clicks and waits for a draft base operation to appear in the
 * editor state.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.denoise

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.shareToEditor
import com.evnolia.photomontage.TestSupport.loadedEditor
import com.evnolia.photomontage.TestSupport.hiltViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.AbstractRenderingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DenoiseViewModelTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun eachModeChangesANoisyImageAndKeepsItsSize() {
        val activity = TestSupport.launchEditor(TestSupport.noisyImage())
        val vm = activity.loadedEditor()
        val denoise = activity.hiltViewModel<DenoiseViewModel>()
        val base = vm.editingState.value.getBaseImage(true).bitmap!!
        for (mode in DenoiseMode.values()) {
            denoise.changeMode(mode)
            var result: DenoiseResult? = null
            // The callback only stores the result. The wait below requires both the result and
            // isLoading to be false, so the next iteration's changeMode comes after this run's
            // state has settled.
            denoise.launchDenoise(base, activity) { result = it }
            TestSupport.awaitUntil(60000) { result != null && !denoise.state.value.isLoading }
            val out = result!!.bitmap
            assertEquals(mode.name, base.width to base.height, out.width to out.height)
            // A single index walks every pixel: in a 100-wide image, index 250 maps to x = 50, y =
            // 2. More than half must change, for example more than 5000 of a 100x100 image's 10000
            // pixels.
            val changed = (0 until base.width * base.height).count { out.getPixel(it % base.width, it / base.width) != base.getPixel(it % base.width, it / base.width) }
            assertTrue("$mode changed only $changed pixels", changed > base.width * base.height / 2)
        }
    }

    @Test
    fun theWorkingViewShowsTheDenoisedDraftBeforeDone() {
        val (activity, vm) = compose.shareToEditor(TestSupport.pngFile(TestSupport.noisyImage(), "noisy.png"))
        fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

        // BaseScreen's working view and what it draws
        fun View.workingView(): AbstractRenderingView? = if (javaClass == AbstractRenderingView::class.java) this as AbstractRenderingView
            else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).workingView() } }
        // Matches only a view whose class is exactly AbstractRenderingView, because the javaClass
        // check ignores subclasses. That view is drawn into a new ARGB bitmap of its own width and
        // height.
        fun drawn() = activity.window.decorView.workingView()!!.let { view ->
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        }

        compose.onNodeWithText("Denoise").performClick()
        TestSupport.awaitUntil { shown("Launch denoise") }
        // The before capture is taken once the tool's "Launch denoise" button is shown and after a
        // pause, so it shows the screen with the Denoise tool open.
        TestSupport.settle(500)
        val before = drawn()
        compose.onNodeWithText("Launch denoise").performClick()
        // The run counts as finished when the editor is no longer loading and some operation is
        // both a base bitmap and a draft, which is the state before Done.
        TestSupport.awaitUntil(60000) { !vm.isLoading() && vm.editingState.value.operations.any { it.isBaseBitmap && it.isDraft } }
        TestSupport.settle(300)

        // before Done, the screen shows the denoised draft instead of the noisy photo
        val after = drawn()
        // The size check comes first because the pixel comparison below indexes both bitmaps with
        // after's width and height.
        assertEquals(before.width to before.height, after.width to after.height)
        val changed = (0 until after.width * after.height).count { after.getPixel(it % after.width, it / after.width) != before.getPixel(it % after.width, it / after.width) }
        assertTrue("$changed pixels changed on screen", changed > after.width * after.height / 2)
    }
}
