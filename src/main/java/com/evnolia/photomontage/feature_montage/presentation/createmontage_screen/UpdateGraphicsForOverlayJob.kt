/*
 * Refreshes an overlay's filtered bitmap after a short pause and then pushes the overlay to the
 * view model on the main thread. The code checks twice whether the coroutine is still active. A
 * job cancelled during the pause or during rendering then leaves both the overlay and the screen
 * state unchanged.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.graphics.Bitmap
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.updatingGraphicsBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.updateGraphicsForOverlayJob(
    currentOverlay: WorkOpModel,
    bitmapToWork: Bitmap?,
    viewModel: CreateMontageViewModel
) {

    // Faccio una micropausa (attendo 150ms)
    delay (150L)

    // Controllo che si ancora attivo
    if (!isActive) {
        LogUtility.log(this, "NOT Updating overlay with filter")
        return
    }

    // With replaceBitmapInOverlay false, the overlay is only changed at updateBitmap, after the
    // second check.
    val newBitmap = currentOverlay.updatingGraphicsBitmap(
        loadBitmapOnlyForEdit = true,
        targetBitmap = bitmapToWork,
        replaceBitmapInOverlay = false
    )

    // Rendering may finish after cancellation, so this check stops a stale bitmap from reaching
    // the overlay.
    if (!isActive) {
        LogUtility.log(this, "NOT Updating overlay with filter")
        return
    }

    currentOverlay.updateBitmap(newBitmap)
    LogUtility.log(this, "Updating overlay with filter")
    // The view model state is updated on Main.
    withContext(Dispatchers.Main) {
        viewModel.updateCurrentState(currentOverlay)
    }
}
