package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.denoise

import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.loadedEditor
import com.evnolia.photomontage.TestSupport.hiltViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DenoiseViewModelTest {

    @Test
    fun eachModeChangesANoisyImageAndKeepsItsSize() {
        val activity = TestSupport.launchEditor(TestSupport.noisyImage())
        val vm = activity.loadedEditor()
        val denoise = activity.hiltViewModel<DenoiseViewModel>()
        val base = vm.editingState.value.getBaseImage(true).bitmap!!
        for (mode in DenoiseMode.values()) {
            denoise.changeMode(mode)
            var result: DenoiseResult? = null
            denoise.launchDenoise(base, activity) { result = it }
            TestSupport.awaitUntil(60000) { result != null && !denoise.state.value.isLoading }
            val out = result!!.bitmap
            assertEquals(mode.name, base.width to base.height, out.width to out.height)
            val changed = (0 until base.width * base.height).count { out.getPixel(it % base.width, it / base.width) != base.getPixel(it % base.width, it / base.width) }
            assertTrue("$mode changed only $changed pixels", changed > base.width * base.height / 2)
        }
    }
}
