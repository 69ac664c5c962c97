/*
 * Closes the dialog by clearing both flags of its shared state and then pops one entry off the
 * navigation back stack, all as a single () -> Unit callback.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class CloseOpenDialogAndGoBack(
    private val openDialog: MutableState<Pair<Boolean, Boolean>>,
    private val navHostController: NavHostController
) : () -> Unit {
    override fun invoke() {
        openDialog.value = Pair(false, false)
        navHostController.popBackStack()
    }
}
