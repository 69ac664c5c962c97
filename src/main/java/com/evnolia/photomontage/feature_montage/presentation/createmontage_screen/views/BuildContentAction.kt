/*
 * Handles the top bar's confirm action for the montage editor. It first checks non-pro users with
 * drafts against per-feature premium edit limits on the Denoise, Erase and Enhance routes, and
 * then saves or finalizes whatever the current screen is editing. The limit checks run before any
 * saving, so a blocked user gets a purchase prompt and no edits are committed. After the checks,
 * only the first matching branch runs, in this order: main screen, Crop, Erase, pending drafts,
 * extra edits.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.navigation.NavHostController
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.PremiumMode
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CreateMontageEditState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.SavingEditsOnBase
import com.evnolia.photomontage.feature_montage.presentation.main_screen.RequiringProFeature
import com.evnolia.photomontage.feature_montage.presentation.utils.MontageScreens
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.ToastUtility
import com.evnolia.photomontage.feature_montage.utility.UserSubscriptionUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Expects viewModel.editingState.value to be a CreateMontageEditState, because the casts below
 * throw otherwise. A null currentRoute matches no route, so only the mainScreen branch can act.
 */
internal suspend fun buildContentAction(
    viewModel: CreateMontageViewModel,
    currentRoute: String?,
    context: MainActivity,
    mainScreen: Boolean,
    haptic: HapticFeedback,
    navHostController: NavHostController,
) {
    // Non-pro users with drafts on a premium screen get a limited number of edits
    if (!UserSubscriptionUtility.getInstance().userIsPro() && (viewModel.editingState.value as CreateMontageEditState).hasDrafts()) {
        if (currentRoute == MontageScreens.Denoise.route) {
            val editCount = viewModel.canProceedWithPremiumEdits(context, PremiumMode.DENOISE)
            // An editCount of 0 or 1 lets the edit go ahead with a toast showing 1 - editCount, so
            // 0 shows "1" and 1 shows "0". An editCount of 2 or more shows the limit toast, opens
            // the purchase flow and returns before anything is saved.
            if (editCount < 2) {
                ToastUtility.show(context, R.string.denoise_edits_limit_count, (1 - editCount).toString())
            } else {
                ToastUtility.show(context, R.string.denoise_edits_limit_reached)
                UserSubscriptionUtility.getInstance().launchPurchaseFlow(context, requiringFeature = RequiringProFeature.NOISE)
                return
            }
        } else if (currentRoute == MontageScreens.Erase.route) {
            // Same rule as Denoise, counted under PremiumMode.ERASE and offering the ERASE pro
            // feature.
            val editCount = viewModel.canProceedWithPremiumEdits(context, PremiumMode.ERASE)
            if (editCount < 2) {
                ToastUtility.show(context, R.string.erase_edits_limit_count, (1 - editCount).toString())
            } else {
                ToastUtility.show(context, R.string.erase_edits_limit_reached)
                UserSubscriptionUtility.getInstance().launchPurchaseFlow(context, requiringFeature = RequiringProFeature.ERASE)
                return
            }
        } else if (currentRoute == MontageScreens.Enhance.route) {
            // The Enhance route is counted under PremiumMode.BOOST and offers IMAGE_BOOST.
            val editCount = viewModel.canProceedWithPremiumEdits(context, PremiumMode.BOOST)
            if (editCount < 2) {
                ToastUtility.show(context, R.string.boost_edits_limit_count, (1 - editCount).toString())
            } else {
                ToastUtility.show(context, R.string.boost_limit_reached)
                UserSubscriptionUtility.getInstance().launchPurchaseFlow(context, requiringFeature = RequiringProFeature.IMAGE_BOOST)
                return
            }
        }
    }

    // mainScreen is checked before any route, so on the main screen the project is saved whatever
    // currentRoute is.
    if (mainScreen) {
        viewModel.requestSavingProject()
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    } else if (currentRoute == MontageScreens.Crop.route) {
        LogUtility.log("MontageTopActionBar", "Should request crop save...")
        viewModel.finalizeCropEdits()
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    } else if (currentRoute == MontageScreens.Erase.route) {
        // The repair view saves the repaired base image (FinishRepairAction) on REPAIR.
        viewModel.finalizeCropEdits(SavingEditsOnBase.REPAIR)
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    } else if ((viewModel.editingState.value as CreateMontageEditState).hasDrafts() && !(viewModel.editingState.value as CreateMontageEditState).hasExtraEditsProducts()) {
        LogUtility.log("MontageTopActionBar", "Should finalize drafts...")
        viewModel.finalizeDrafts()
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // The back navigation runs in a new IO-scoped coroutine that is not tied to any lifecycle,
        // so this function returns before the pop happens.
        CoroutineScope(Dispatchers.IO).launch {
            if (currentRoute == MontageScreens.Sticker.route || currentRoute == MontageScreens.Filters.route) {
                // Sticker and Filters wait 1500 ms before popping, while other routes pop at once.
                delay(1500)
            }
            // popBackStack is switched onto the main dispatcher because NavController calls belong
            // on the main thread.
            withContext(Dispatchers.Main) {
                navHostController.popBackStack()
            }
            // If we are popping filters, reset the selected overlay
            if (currentRoute == MontageScreens.Filters.route) {
                // For Filters the reset lands about 1800 ms after launch (1500 + 300), after the
                // pop, and it runs on the IO dispatcher.
                delay(300)
                viewModel.resetSelectedOverlay()
            }
        }
    } else if ((viewModel.editingState.value as CreateMontageEditState).hasExtraEditsProducts()) {
        LogUtility.log("MontageTopActionBar", "Should finalize extra edits...")
        viewModel.finalizeExtraEdits()
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }
}
