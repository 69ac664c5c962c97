/*
 * Renders the PRO dialog, bound to the activity's main view model, when called from composition.
 */
package com.evnolia.photomontage.feature_montage.presentation

import androidx.compose.runtime.Composable
import com.evnolia.photomontage.feature_montage.presentation.dialog.ProDialog

class ProDialogContent(private val activity: MainActivity) {

    @Composable
    operator fun invoke() {

        ProDialog(activity.mainViewModel)
    }
}
