package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterVintage
import androidx.compose.material.icons.filled.Image
import androidx.compose.ui.graphics.vector.ImageVector

import com.evnolia.photomontage.R

/**
 * The main editing steps of the montage bottom bar. NONE means no step is open. iconId, when not
 * -1, is a vector drawable shown instead of icon. The three flags tell the working view what it
 * draws while the step is open.
 */
enum class MontageStep(
    val icon: ImageVector = Icons.Filled.Image,
    val text: Int = R.string.app_name,
    val items: List<MontageSubStep> = emptyList(),
    val iconId: Int = -1,
    val operatingOnBase: Boolean = true,
    val shouldShowDecorations: Boolean = false,
    val shouldShowImageParts: Boolean = false
) {
    NONE(shouldShowDecorations = true, shouldShowImageParts = true),
    STICKER(text = R.string.decorations, items = listOf(MontageSubStep.TEXT_BUBBLE), iconId = R.drawable.sticker_emoji,
        operatingOnBase = false, shouldShowDecorations = true, shouldShowImageParts = true),
    FILTER(Icons.Filled.FilterVintage, R.string.filter, shouldShowImageParts = true),
    CROP(text = R.string.crop, items = listOf(MontageSubStep.VERTICAL, MontageSubStep.HORIZONTAL), iconId = R.drawable.crop_free_fill0_wght400_grad0_opsz24),
    TRANSFORM(text = R.string.transform, iconId = R.drawable.pencil_ruler),
    ERASE(text = R.string.repair, iconId = R.drawable.ink_eraser_fill0_wght400_grad0_opsz24, shouldShowImageParts = true),
    DENOISE(text = R.string.denoise, iconId = R.drawable.blur_on_24dp_fill0_wght400_grad0_opsz24, shouldShowImageParts = true),
    BOOST(text = R.string.ai_boost, iconId = R.drawable.creation, shouldShowImageParts = true)
}
