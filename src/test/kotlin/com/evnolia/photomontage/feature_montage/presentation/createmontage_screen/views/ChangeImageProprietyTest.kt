/*
 * Robolectric test that the brightness slider changes what the base working view draws. It opens
 * the editor on a generated 400x300 image, renders a RenderingViewFactory into a 1080x1920 bitmap
 * through initView, measure, layout and draw, and samples one pixel in the red half. It then sets
 * brightness 40 on baseOverlay, pushes it with updateCurrentState, waits until the stored base
 * operation carries 40, and samples again.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.loadedEditor
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base.CurrentStateUpdater
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base.RenderingViewFactory
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

/** The ALL property section: the brightness slider changes what the working view draws. */
@RunWith(RobolectricTestRunner::class)
class ChangeImageProprietyTest {

    @Test
    fun brightnessChangeBrightensTheDrawnBasePhoto() {
        val uri = TestSupport.imageFile("adjust.png", 400, 300)
        val activity = TestSupport.launchEditor(uri)
        val vm = activity.loadedEditor()
        // The base screen's working view (BaseScreen's AndroidView), 1080x1920: the red half of the photo at (270, 960).
        val view = RenderingViewFactory(activity)
        fun drawnRgb(): List<Int> {
            // The view is set up again from the current editing state on each call, so the second
            // sample sees the new brightness.
            view.initView(vm.editingState.value, vm.state.value, CurrentStateUpdater(vm))
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 1080, 1920)
            val screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(screen))
            return screen.getPixel(270, 960).let { listOf(Color.red(it), Color.green(it), Color.blue(it)) }
        }
        // Each channel may differ by at most 2, so 41 against an expected 40 still passes.
        fun assertNear(expected: List<Int>, actual: List<Int>) = assertTrue("$actual", expected.zip(actual).all { (e, a) -> abs(e - a) <= 2 })
        // Before any change the pixel is plain red.
        assertNear(listOf(255, 0, 0), drawnRgb())

        // The brightness slider of ChangeImagePropriety.
        val base = vm.baseOverlay
        base.adjustProps.changeBrightness(40f)
        vm.updateCurrentState(base)
        // The base operation in editingState must hold 40 before the view is drawn again.
        TestSupport.awaitUntil { vm.editingState.value.operations.single { it.isBaseBitmap }.adjustProps.brightness == 40f }

        // The colour matrix adds 40 to every channel.
        assertNear(listOf(255, 40, 40), drawnRgb())
    }
}
