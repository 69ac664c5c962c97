/*
 * Wraps CutViewModel.savingCuts as a no-argument callback that passes the stored context as
 * MainActivity and null as the second argument.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import android.content.Context
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel

class SaveCutsAction(
    private val cutViewModel: CutViewModel,
    private val context: Context
) : () -> Unit {

    override fun invoke() {
        // The cast throws ClassCastException unless the stored context is a MainActivity.
        cutViewModel.savingCuts(
            context as MainActivity,
            null
        )
    }
}
