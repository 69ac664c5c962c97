/*
 * Captures the create-montage screen as one immutable value: the active step and sub-steps,
 * loading and saving flags, progress, the open project and colour data. Derived properties read
 * from the active MontageStep, so adding a step changes their results.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state

import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageStep
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageSubStep

data class CreateMontageState(
    val loading: Boolean = false,
    val scrollingMainBottomBar: Boolean = false,
    val step: MontageStep = MontageStep.NONE,
    val subSteps: List<MontageSubStep> = emptyList(),
    val savingFinalImage: Boolean = false,
    val loadingPercentage: Int = -1,
    val project: ProjectModel? = null,
    val savingForExtraEdits: Boolean = false,
    val savingDrafts: Boolean = false,
    val savingForCropEdits: SavingEditsOnBase = SavingEditsOnBase.NONE,
    val nextScreen: MontageStep = MontageStep.NONE,
    val showingColorPicker: Boolean = false,
    val dominantColors: List<Int> = emptyList(),
    val cutSelectedImage: Boolean = false
) {
    override fun toString(): String {
        // Prints only some fields, labels none but loading, and ends with a newline.
        return "Loading -> $loading $step $subSteps $savingForExtraEdits $savingFinalImage $project\n"
    }

    val isOperatingOnBase: Boolean get() {
        return step.operatingOnBase
    }

    val isShowingDecorations: Boolean get() {
        return step.shouldShowDecorations
    }

    val isShowingImageParts: Boolean get() {
        return step.shouldShowImageParts
    }

    /**
     * Taps on the view keep the overlay selected only during the STICKER step.
     */
    fun shouldDeselectOverlayIfTapOnView(): Boolean {
        return step != MontageStep.STICKER
    }

    /**
     * True for STICKER, FILTER and NONE; every other step hides the border.
     */
    val isShowingBaseImageBorder: Boolean get() {
        return step == MontageStep.STICKER || step == MontageStep.FILTER || step == MontageStep.NONE
    }
}
