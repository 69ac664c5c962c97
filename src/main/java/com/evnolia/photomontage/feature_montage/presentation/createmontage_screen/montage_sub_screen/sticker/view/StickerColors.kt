package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

/**
 * Colour swatches offered for decorations, as ARGB ints; the first is the default shadow colour.
 */
fun stickerColors(): List<Int> = listOf(
    0xFF0D0D0D.toInt(), 0xFFFFFFFF.toInt(), 0xFF9E9E9E.toInt(), 0xFFF44336.toInt(),
    0xFFFF9800.toInt(), 0xFFFFEB3B.toInt(), 0xFF4CAF50.toInt(), 0xFF2196F3.toInt(),
    0xFF9C27B0.toInt(), 0xFFE91E63.toInt()
)
