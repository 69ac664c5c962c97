package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.content.Intent
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.hiltViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreateMontageViewModelTest {

    private fun openEditor(imgUri: String): CreateMontageViewModel =
        TestSupport.launchApp(Intent().putExtra("imgUri", imgUri)).hiltViewModel()

    @Test
    fun pickedImageOpensWithOneSnapshot() {
        val uri = TestSupport.imageFile()
        // The NavHost hands imgUri over decoded: the shared form with '%' carried as '|'.
        val vm = openEditor(uri.toString().replace('%', '|'))
        TestSupport.awaitUntil { !vm.isLoading() && vm.assetsState.value.stickers.isNotEmpty() }
        val base = vm.editingState.value.getBaseImage()
        assertEquals(400, base.bitmap!!.width)
        assertEquals(1, vm.editingState.value.savedSnapshots.size)
        assertTrue(vm.assetsState.value.stickers.isNotEmpty())
    }
}
