/*
 * Function object that closes the delete-cut dialog by setting its shared state to null, so no
 * WorkOpModel is pending deletion.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

import androidx.compose.runtime.MutableState
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel

internal class ClearDeleteCutDialog(private val deleteCutDialog: MutableState<WorkOpModel?>) : () -> Unit {
    override fun invoke() {
        deleteCutDialog.value = null // chiude il dialog
    }
}
