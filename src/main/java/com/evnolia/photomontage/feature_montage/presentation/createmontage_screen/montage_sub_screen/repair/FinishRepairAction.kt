package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.navigation.NavHostController
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * A suspend function that completes the repair operation and returns to the previous screen.
 *
 * This action:
 * 1. Checks that the repair view model holds a processing result with a bitmap
 * 2. Retrieves the original bitmap of the parent view model's base overlay
 * 3. Saves it as the final image to the temporary snapshot location
 * 4. Saves the image for the montage and inserts it as a new base image in the parent view model
 * 5. Discards all drafts and saves a snapshot
 * 6. Pops the back stack with haptic feedback
 *
 * @param montageNavController The montage navigation controller used to navigate back.
 * @param haptic Haptic feedback provider for UI feedback.
 * @param repairViewModel The repair view model containing the processing result.
 * @param viewModel The parent view model to update with the repaired image.
 * @param view The view used to access the context.
 */
internal class FinishRepairAction(
    private val montageNavController: NavHostController,
    private val haptic: HapticFeedback,
    private val repairViewModel: RepairViewModel,
    private val viewModel: CreateMontageViewModel,
    private val view: RepairView,
) {
    /**
     * Saves the repaired image to storage and updates the editor workspace.
     *
     * All storage operations are performed on [Dispatchers.IO] to avoid blocking the UI thread.
     */
    suspend operator fun invoke() {
        // Only the block runs on IO; navigation (on Main) and haptics below run after it returns,
        // even when an early return skips every save.
        withContext(Dispatchers.IO) {
            // Waits one second before reading processingResult, so the state read is the one at
            // that moment, not at call time.
            delay(1000)

            // Only continue when the repair produced a bitmap
            val result = repairViewModel.state.value.processingResult ?: return@withContext
            // The result is only checked here; every save below uses the base overlay's original
            // bitmap, not a bitmap from the result.
            if (result.hasBitmap()) {
                // Retrieve the original bitmap of the base overlay
                val retrievedBitmap = viewModel.baseOverlay.retrieveOriginalBitmap()
                    ?: return@withContext
                // A null original bitmap ends the block with nothing saved.
                LogUtility.log(this, "saved for repair -> ${retrievedBitmap.width}x${retrievedBitmap.height}")

                // Save final bitmap to temporary storage
                val finalBitmapUri = ImageUtility.saveFinalImage(
                    retrievedBitmap,
                    StorageUtils.getSnapshotTmpImageUri(view.context)
                )
                // Steps run in order: final image, montage copy, base image insert, with 100 ms
                // pauses between them.
                delay(100)
                // Save the image for the montage
                val res = ImageUtility.saveImageForMontage(
                    view.context,
                    finalBitmapUri,
                    450,
                    targetBitmap = retrievedBitmap
                )
                // Insert the new image as base image in the editor
                viewModel.insertNewBaseImage(
                    retrievedBitmap,
                    finalBitmapUri,
                    res.first,
                    res.second
                )
                delay(100)
                // Clear drafts and save snapshot with updated image
                viewModel.discardDrafts()
                // Runs after discardDrafts, so the snapshot holds the post-discard state with the
                // new finalBitmapUri.
                viewModel.saveSnapshot(view.context, finalBitmapUri)
            }
        }
        // Return to the previous screen, on the main thread as navigation needs
        withContext(Dispatchers.Main) { montageNavController.popBackStack() }
        // Fires after popBackStack whether or not anything was saved.
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }
}
