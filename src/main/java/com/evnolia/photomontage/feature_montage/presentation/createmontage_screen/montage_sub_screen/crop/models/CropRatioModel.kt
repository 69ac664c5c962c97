package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.models

import android.util.SizeF
import com.evnolia.photomontage.R

/**
 * Crop ratio presets shown by CropRatioSelectorView. CUSTOM, ORIGINAL and RESET have no fixed
 * ratio (SizeF(0, 0)): the crop rect then follows the base image's own width and height.
 */
enum class CropRatioModel(
    val ratio: SizeF,
    val textId: Int,
    val iconId: Int = R.drawable.crop_square_fill0_wght400_grad0_opsz24
) {
    RESET(SizeF(0f, 0f), R.string.reset, R.drawable.restore),
    CUSTOM(SizeF(0f, 0f), R.string.custom, R.drawable.crop_free_fill0_wght400_grad0_opsz24),
    ORIGINAL(SizeF(0f, 0f), R.string.original),
    RATIO_1_1(SizeF(1f, 1f), R.string.crop_1_1),
    RATIO_4_5(SizeF(4f, 5f), R.string.crop_4_5),
    RATIO_5_4(SizeF(5f, 4f), R.string.crop_5_4),
    RATIO_3_4(SizeF(3f, 4f), R.string.crop_3_4),
    RATIO_4_3(SizeF(4f, 3f), R.string.crop_4_3),
    RATIO_2_3(SizeF(2f, 3f), R.string.crop_2_3),
    RATIO_3_2(SizeF(3f, 2f), R.string.crop_3_2),
    RATIO_9_16(SizeF(9f, 16f), R.string.crop_9_16),
    RATIO_16_9(SizeF(16f, 9f), R.string.crop_16_9)
}
