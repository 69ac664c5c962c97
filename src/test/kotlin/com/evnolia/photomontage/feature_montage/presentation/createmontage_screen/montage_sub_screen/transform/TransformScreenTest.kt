/*
 * Robolectric test of the transform tool, with a 400x300 picture whose left half is red and right
 * half blue. It opens the editor on the picture and hosts buildBaseWorkingView with a
 * NavHostController captured during composition. It sets X and Y rotation on the base image,
 * pushes each change through updateCurrentState, then runs buildContentAction on the Transform
 * route as Done does. Once a second snapshot is saved, it checks that baseOverlay is a new,
 * non-draft object no longer marked transformed, and that the colour border leans in its bitmap.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.transform

import android.graphics.Bitmap
import android.graphics.Color
import androidx.activity.compose.setContent
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.loadedEditor
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base.buildBaseWorkingView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.buildContentAction
import com.evnolia.photomontage.feature_montage.presentation.utils.MontageScreens
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Transform: TransformView's slider changes on the base working view (buildBaseWorkingView); Done is the top bar's buildContentAction. */
@RunWith(RobolectricTestRunner::class)
class TransformScreenTest {

    @Test
    fun tiltChangesTheBaseImageAndDoneKeepsIt() {
        val picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply {
            // The border lies at x = 200, width / 2; column 200 and beyond are blue.
            for (x in 0 until width) for (y in 0 until height) setPixel(x, y, if (x < width / 2) Color.RED else Color.BLUE)
        }
        val activity = TestSupport.launchEditor(picture)
        val vm = activity.loadedEditor()
        // Assigned during composition; awaitUntil { nav != null } waits for that before the
        // controller is used.
        var nav: NavHostController? = null
        activity.setContent {
            nav = rememberNavController()
            buildBaseWorkingView(vm, nav!!, nav!!, rememberCoroutineScope()) {}
        }
        TestSupport.awaitUntil { nav != null }
        val original = vm.baseOverlay

        // The X and Y rotation sliders.
        val image = vm.editingState.value.getBaseImage()
        image.adjustProps.changeXRotation(20f)
        // Each rotation change is followed by its own update, as two separate slider moves would
        // be.
        vm.updateCurrentState(image)
        image.adjustProps.changeYRotation(-15f)
        vm.updateCurrentState(image)
        TestSupport.settle(300)

        val haptic = object : HapticFeedback { override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) {} }
        // Called inside runBlocking, which returns when buildContentAction does; the haptic object
        // does nothing.
        runBlocking { buildContentAction(vm, MontageScreens.Transform.route, activity, false, haptic, nav!!) }
        // More than one snapshot means Done saved a new one after the first.
        TestSupport.awaitUntil(30000) { vm.editingState.value.savedSnapshots.size > 1 }

        val kept = vm.baseOverlay
        assertTrue(kept !== original)
        assertFalse(kept.isDraft || kept.adjustProps.hasBeenTransformed())
        val tilted = kept.retrieveOriginalBitmap()!!
        // The upright red/blue border (x = 200) now leans.
        fun border(y: Int) = (0 until tilted.width).first { Color.blue(tilted.getPixel(it, y)) > 128 }
        // An upright border gives 200 on both rows and a difference of 0; the lean must move the
        // top border more than 50 pixels to the right of the bottom one.
        assertTrue("border at ${border(0)} on top, ${border(tilted.height - 1)} at the bottom", border(0) - border(tilted.height - 1) > 50)
    }
}
