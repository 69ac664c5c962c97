package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.loadedEditor
import com.evnolia.photomontage.TestSupport.hiltViewModel
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.models.CropRatioModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.buildContentAction
import com.evnolia.photomontage.feature_montage.presentation.utils.MontageScreens
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

/**
 * The crop route's working view (buildCropWorkingView) with the editor's view models, changed as
 * the crop bar does; Done is the top bar's buildContentAction.
 */
@RunWith(RobolectricTestRunner::class)
class CropScreenTest {

    private fun halves(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
        for (x in 0 until width) for (y in 0 until height) setPixel(x, y, if (x < width / 2) Color.RED else Color.BLUE)
    }

    private fun isRed(pixel: Int) = Color.red(pixel) > 200 && Color.blue(pixel) < 50
    private fun isBlue(pixel: Int) = Color.blue(pixel) > 200 && Color.red(pixel) < 50

    private fun View.croppingView(): CroppingView? = this as? CroppingView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).croppingView() } }

    /** Opens the crop route on [image], lets [edit] act on it, presses Done and returns the new base image. */
    private fun crop(image: Bitmap, edit: (MainActivity, CreateMontageViewModel, CropViewModel) -> Unit): Bitmap = crop(TestSupport.launchEditor(image), edit)

    private var sessions = 0

    /** Opens the crop route in [activity]'s editor, as a new session of the tool, lets [edit] act, presses Done and returns the new base image. */
    private fun crop(activity: MainActivity, edit: (MainActivity, CreateMontageViewModel, CropViewModel) -> Unit): Bitmap {
        val vm = activity.loadedEditor()
        val cropVm = activity.hiltViewModel<CropViewModel>()
        val original = vm.editingState.value.getBaseImage().bitmap
        val snapshots = vm.editingState.value.savedSnapshots.size
        var nav: NavHostController? = null
        // a new session of the tool: a new view, as the editor composes it each time the crop route opens
        val session = ++sessions
        activity.setContent {
            key(session) {
                nav = rememberNavController()
                buildCropWorkingView(vm, nav!!, cropVm, rememberCoroutineScope())
            }
        }
        // The new view resets the crop 500 ms after it starts.
        TestSupport.awaitUntil { nav != null }
        TestSupport.settle(1000)
        TestSupport.awaitUntil { cropVm.state.value.croppingRatio == CropRatioModel.CUSTOM }
        edit(activity, vm, cropVm)
        TestSupport.settle(1000)
        val haptic = object : HapticFeedback { override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) {} }
        runBlocking { buildContentAction(vm, MontageScreens.Crop.route, activity, false, haptic, nav!!) }
        TestSupport.awaitUntil(60000) { vm.editingState.value.getBaseImage().bitmap !== original && vm.editingState.value.savedSnapshots.size > snapshots }
        return vm.editingState.value.getBaseImage().bitmap!!
    }

    /** The frame's size in photo pixels, as drawing the view reports it to the top bar. */
    private fun MainActivity.offeredSize(vm: CreateMontageViewModel) = window.decorView.croppingView()!!.let { view ->
        view.draw(android.graphics.Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        vm.croppingState.value.croppingDimens.let { it.width to it.height }
    }

    @Test
    fun fourByFiveCropOfA1000x800ImageKeepsItsMiddle() {
        val out = crop(halves(1000, 800)) { _, _, cropVm -> cropVm.changeCropRatio(CropRatioModel.RATIO_4_5) }
        assertTrue("size ${out.width}x${out.height}", abs(out.width - 640) <= 3 && abs(out.height - 800) <= 3)
        // Columns 180..820 of the picture: its red/blue border (x = 500) lands at x = 320.
        assertTrue(isRed(out.getPixel(5, 400)) && isRed(out.getPixel(310, 400)))
        assertTrue(isBlue(out.getPixel(330, 400)) && isBlue(out.getPixel(out.width - 5, 400)))
    }

    @Test
    fun quarterTurnSwapsWidthAndHeight() {
        val out = crop(halves(1000, 800)) { activity, vm, cropVm ->
            cropVm.changeExtraAngle()
            TestSupport.settle(1000)
            // The frame keeps its shape on the turned photo; pull its corners to the photo's corners.
            val view = activity.window.decorView.croppingView()!!
            fun frameCorner(sign: Int): PointF {
                // Drawing the view reports the frame's size in photo pixels.
                view.draw(android.graphics.Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
                val dims = vm.croppingState.value.croppingDimens
                return PointF(view.width / 2f + sign * dims.width * view.previewScale / view.baseScale(true).width / 2f,
                    view.height / 2f + sign * dims.height * view.previewScale / view.baseScale(true).height / 2f)
            }
            fun photoCorner(sign: Int) = view.baseRect().let { PointF(it.centerX() + sign * (it.height() / 2f - 0.5f), it.centerY() + sign * (it.width() / 2f - 0.5f)) }
            view.drag(frameCorner(-1), photoCorner(-1))
            view.drag(frameCorner(1), photoCorner(1))
        }
        assertTrue("size ${out.width}x${out.height}", abs(out.width - 800) <= 6 && abs(out.height - 1000) <= 6)
        // Turned clockwise: the red left half is now on top.
        assertTrue(isRed(out.getPixel(out.width / 2, 20)) && isBlue(out.getPixel(out.width / 2, out.height - 20)))
    }

    private fun View.drag(from: PointF, to: PointF) {
        val start = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from.x, from.y, 0))
        for (step in 1..10) dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE,
            from.x + (to.x - from.x) * step / 10, from.y + (to.y - from.y) * step / 10, 0))
        dispatchTouchEvent(MotionEvent.obtain(start, start + 120, MotionEvent.ACTION_UP, to.x, to.y, 0))
        TestSupport.settle(1000)
    }

    @Test
    fun aiUpscaleDoublesASmallCrop() {
        val out = crop(halves(300, 240)) { _, vm, _ -> vm.useAiForCrop() }
        assertTrue("size ${out.width}x${out.height}", abs(out.width - 600) <= 4 && abs(out.height - 480) <= 4)
        assertTrue(isRed(out.getPixel(100, 240)) && isBlue(out.getPixel(500, 240)))
    }

    @Test
    fun aiUpscaleInANewSessionAfterAStraightenDoublesTheWholeBase() {
        val activity = TestSupport.launchEditor(halves(600, 400))
        val straightened = crop(activity) { _, _, cropVm -> cropVm.changeAngle(20f) }
        var offered = 0 to 0
        val out = crop(activity) { a, vm, _ ->
            offered = a.offeredSize(vm)
            vm.useAiForCrop()
        }
        assertEquals(straightened.width to straightened.height, offered)
        assertTrue("size ${out.width}x${out.height}", abs(out.width - 2 * straightened.width) <= 4 && abs(out.height - 2 * straightened.height) <= 4)
    }
}
