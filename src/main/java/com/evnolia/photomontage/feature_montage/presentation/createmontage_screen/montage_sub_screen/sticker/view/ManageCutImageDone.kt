/*
 * Stores the arguments for CutViewModel.manageCutImageOnDone so that the call can be passed around
 * as a no-argument callback. It runs later with the saved context, uri and isDone flag.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import android.content.Context
import android.net.Uri

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel

class ManageCutImageDone(
    private val cutViewModel: CutViewModel,
    private val context: Context,
    private val uri: Uri,
    private val isDone: Boolean
) : () -> Unit {
    override operator fun invoke() {
        cutViewModel.manageCutImageOnDone(context, uri, isDone)
    }

}
