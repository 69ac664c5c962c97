package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair

import android.content.Context

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles the result of the repair processing.
 * When [result] carries an [android.graphics.Bitmap], the new image replaces
 * the current base image in [viewModel] and subject detection is started
 * via [repairViewModel].  Loading indicator is hidden in all cases.
 */
internal class RepairResultHandler(
    private val viewModel: CreateMontageViewModel,
    private val repairViewModel: RepairViewModel,
    private val currentContext: Context
) : (RepairProcessingResult?) -> Unit
{
    override fun invoke(result: RepairProcessingResult?)
    {
        // Posts to the main dispatcher so view model and UI updates run on the main thread,
        // whatever thread delivers the result.
        CoroutineScope(Dispatchers.Main).launch()
        {
            // A null result, or one without a bitmap, skips the base image replacement and subject
            // detection.
            if (result?.hasBitmap() == true)
            {
                viewModel.insertNewBaseImage(
                    result.bitmapResult!!,
                    result.uri!!,
                    result.thumbUri!!,
                    result.thumbScale,
                    true,
                    true
                )
                repairViewModel.checkForSubjects(currentContext, result.uri!!)
            }
            // Outside the bitmap check so loading is hidden whether or not an image was produced.
            viewModel.showLoading(false)
        }
    }
}
