package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

/**
 * A function wrapper that updates the parent [CreateMontageViewModel]'s loading state.
 *
 * Displays or hides the loading indicator with an optional progress value.
 *
 * @param viewModel The parent view model to update.
 */
internal class ShowLoadingCallback(private val viewModel: CreateMontageViewModel) :
    (Boolean, Int?) -> Unit {
    /**
     * Updates the parent view model's loading state.
     *
     * @param isVisible Whether to show the loading indicator.
     * @param progress Optional progress value, or null if indeterminate.
     */
    override fun invoke(isVisible: Boolean, progress: Int?) {
        // Forwards both arguments unchanged, so a null progress reaches the parent view model
        // as-is; this wrapper keeps a reference to that view model while it is held.
        viewModel.showLoading(isVisible, progress)
    }
}
