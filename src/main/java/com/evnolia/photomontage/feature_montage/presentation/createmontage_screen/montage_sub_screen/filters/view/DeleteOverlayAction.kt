/*
 * Confirm action of the delete-cut dialog: the WorkOpModel held in the dialog state goes to
 * deleteOverlay, and then the state is set to null.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

import androidx.compose.runtime.MutableState
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

internal class DeleteOverlayAction(
    private val viewModel: CreateMontageViewModel,
    private val deleteCutDialog: MutableState<WorkOpModel?>,
) :
    () -> Unit {
    override fun invoke() {
        // The value is read before it is cleared; clearing first would pass null to deleteOverlay.
        viewModel.deleteOverlay(
            deleteCutDialog.value,
        ) // cancella la risorsa
        deleteCutDialog.value = null // chiude il dialog
    }
}
