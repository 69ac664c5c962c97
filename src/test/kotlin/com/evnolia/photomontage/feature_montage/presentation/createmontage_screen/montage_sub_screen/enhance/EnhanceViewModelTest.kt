/*
 * Runs every EnhanceMode of EnhanceViewModel on the editor's noisy base image. Each output must
 * keep the base's width and height and differ from it in more than half of its pixels. The base
 * bitmap is taken with the draft discarded, while the thumbnail rendering URI passed with it comes
 * from getBaseImage() with its default argument. Each launch waits for both the callback and the
 * end of loading before the next mode is set.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.enhance

import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.loadedEditor
import com.evnolia.photomontage.TestSupport.hiltViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnhanceViewModelTest {

    @Test
    fun eachBoostModeChangesANoisyImageAndKeepsItsSize() {
        val activity = TestSupport.launchEditor(TestSupport.noisyImage())
        val vm = activity.loadedEditor()
        val enhance = activity.hiltViewModel<EnhanceViewModel>()
        val base = vm.editingState.value.getBaseImage(discardDraft = true).bitmap!!
        for (mode in EnhanceMode.values()) {
            enhance.changeMode(mode)
            var result: EnhanceResult? = null
            enhance.launchEnhance(base, vm.editingState.value.getBaseImage().thumbRenderingUri, activity) { result = it }
            TestSupport.awaitUntil(60000) { result != null && !enhance.state.value.isLoading }
            val out = result!!.bitmap
            assertEquals(mode.name, base.width to base.height, out.width to out.height)
            val changed = (0 until base.width * base.height).count { out.getPixel(it % base.width, it / base.width) != base.getPixel(it % base.width, it / base.width) }
            assertTrue("$mode changed only $changed pixels", changed > base.width * base.height / 2)
        }
    }
}
