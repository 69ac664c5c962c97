/*
 * Drives CreateMontageViewModel under Robolectric. Each test launches MainActivity with an imgUri
 * extra, takes the view model from the activity's Hilt factory, and waits until loading has ended
 * and the sticker packs are listed. snapshotNow saves a snapshot the way the working view does.
 * With it, tests finalize drafts, take snapshots, roll back, trim to the stored snapshot limit,
 * and save a project, then reopen it by its uid. openEditor sets the activity field, so it must
 * run before snapshotNow; reopening replaces the field.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.unit.Density
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.hiltViewModel
import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.main_screen.MainViewModel
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The editor's jobs through CreateMontageViewModel, created by the app's Hilt factory. */
@RunWith(RobolectricTestRunner::class)
class CreateMontageViewModelTest {

    /**
     * Set by every openEditor call and read by snapshotNow and the tests. After a second
     * openEditor it holds the newer activity.
     */
    private lateinit var activity: MainActivity

    /** Opens the editor as the NavHost does, with imgUri in its decoded form. */
    private fun openEditor(imgUri: String): CreateMontageViewModel {
        activity = TestSupport.launchApp(Intent().putExtra("imgUri", imgUri))
        val vm = activity.hiltViewModel<CreateMontageViewModel>()
        // Loading can end before the asset lists are filled, so both conditions are polled before
        // any test reads assetsState.
        TestSupport.awaitUntil { !vm.isLoading() && vm.assetsState.value.stickers.isNotEmpty() }
        return vm
    }

    private fun openPickedImage() = openEditor(TestSupport.imageFile().toString().replace('%', '|'))

    /** What the base working view does when drafts are finalized: the rendered image becomes a snapshot. */
    private fun snapshotNow(vm: CreateMontageViewModel) = runBlocking {
        // Blocks until the snapshot is saved, so savedSnapshots is already updated when the caller
        // reads it.
        vm.saveSnapshot(activity, StorageUtils.getSnapshotTmpImageUri(activity))
    }

    @Test
    fun pickedImageOpensWithOneSnapshot() {
        val vm = openPickedImage()
        assertEquals(400, vm.editingState.value.getBaseImage().bitmap!!.width)
        assertEquals(1, vm.editingState.value.savedSnapshots.size)
        assertEquals(listOf("hats", "people", "stuff"), vm.assetsState.value.stickers.keys.sorted())
    }

    @Test
    fun doneThenRollbackReturnsTheEarlierSnapshot() {
        val vm = openPickedImage()
        val first = vm.editingState.value.savedSnapshots.single()
        vm.addTextOverlay()
        vm.finalizeDrafts()
        // finalizeDrafts only raises savingDrafts; the snapshot the working view would take in
        // response is taken next by snapshotNow.
        TestSupport.awaitUntil { vm.state.value.savingDrafts }
        assertTrue(vm.editingState.value.operations.all { it.isFinal })
        snapshotNow(vm)
        // The base image plus the finalized text overlay make 2.
        assertEquals(2, vm.editingState.value.operations.size)

        // The snapshot taken on opening held only the base image, so rolling back to its uid
        // should leave that single operation.
        vm.rollbackHistoryTo(first.uid)
        TestSupport.awaitUntil { vm.editingState.value.operations.size == 1 && !vm.isLoading() }
        assertTrue(vm.editingState.value.operations.single().isBaseBitmap)
    }

    @Test
    fun snapshotsBeyondTheLimitAreTrimmed() {
        val vm = openPickedImage()
        activity.hiltViewModel<MainViewModel>().updateMaxSnapshots(activity, 2)
        // Each poll reads the DataStore's current value, so the trimming below runs only once the
        // limit of 2 is stored.
        TestSupport.awaitUntil { runBlocking { activity.dataStore().data.first().maxSnapLimit == 2 } }
        vm.initScreenSize(activity, activity.resources.configuration, Density(1f))
        Thread.sleep(300)
        // runBlocking in snapshotNow finishes each save before the next one starts.
        repeat(3) { snapshotNow(vm); Thread.sleep(5) }
        val snaps = vm.editingState.value.savedSnapshots
        // One snapshot from opening plus three here makes four; a limit of 2 keeps 2.
        assertEquals(2, snaps.size)
    }

    @Test
    fun savedProjectReopensWithTheSameOperations() {
        val vm = openPickedImage()
        vm.addTextOverlay()
        vm.finalizeDrafts()
        TestSupport.awaitUntil { vm.state.value.savingDrafts }
        snapshotNow(vm)
        var saved: ProjectModel? = null
        // This bitmap's pixels are never checked; only the project image file written by
        // saveProject is checked for being non-empty.
        val finalImage = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        // The base working view saves on the IO dispatcher (saveFinalImageAndShare).
        val finalUri = ImageUtility.saveFinalImage(finalImage, StorageUtils.getFinalImageUri(activity))
        // saveProject runs on an IO coroutine and reports through its callback, so the test polls
        // saved instead of waiting on the job.
        CoroutineScope(Dispatchers.IO).launch { vm.saveProject(activity, finalUri, finalImage) { saved = it } }
        TestSupport.awaitUntil { saved != null }
        assertTrue(File(StorageUtils.getProjectImagePath(activity, saved!!)).length() > 0)

        // The same imgUri extra opens a saved project when it holds "project:" followed by the
        // project's uid.
        val reopened = openEditor("project:${saved!!.uid}")
        // Base image plus the text overlay: the two operations saved with the project.
        TestSupport.awaitUntil { reopened.editingState.value.operations.size == 2 }
        val ops = reopened.editingState.value.operations
        assertTrue(ops[0].isBaseBitmap)
        assertEquals("Text", ops[1].textProps.text)
        assertNotNull(ops[0].bitmap)
    }
}
