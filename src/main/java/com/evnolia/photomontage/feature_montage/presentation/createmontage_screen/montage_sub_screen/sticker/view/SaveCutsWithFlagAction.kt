/*
 * Wraps CutViewModel.savingCuts as a Boolean callback that forwards the caller's flag unchanged,
 * where SaveCutsAction passes null instead.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import android.content.Context
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel

class SaveCutsWithFlagAction(
    private val cutViewModel: CutViewModel,
    private val context: Context
) : (Boolean) -> Unit {

    override fun invoke(variable: Boolean) {
        // The cast throws ClassCastException at call time if the stored context is not a
        // MainActivity.
        cutViewModel.savingCuts(
            context as MainActivity,
            variable
        )
    }

}
