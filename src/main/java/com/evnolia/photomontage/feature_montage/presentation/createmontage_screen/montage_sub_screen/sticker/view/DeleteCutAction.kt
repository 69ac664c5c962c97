/*
 * Deletes the cut image named by the delete-dialog state, then clears that state, wrapped as a
 * no-argument callback.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel

internal class DeleteCutAction(
    private val cutViewModel: CutViewModel,
    private val context: Context,
    private val deleteCutDialog: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The state is read here, before the next line clears it; the cast throws
        // ClassCastException unless the context is a MainActivity.
        cutViewModel.deleteCutImage(context as MainActivity, deleteCutDialog.value)
        deleteCutDialog.value = ""
    }
}
