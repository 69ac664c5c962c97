/*
 * A plain callback that opens the PRO dialog with no feature.
 */
package com.evnolia.photomontage.feature_montage.presentation

class ProDialogOpener(private val activity: MainActivity) : () -> Unit {

    override fun invoke() {
        activity.mainViewModel.showProDialog(null)
    }
}
