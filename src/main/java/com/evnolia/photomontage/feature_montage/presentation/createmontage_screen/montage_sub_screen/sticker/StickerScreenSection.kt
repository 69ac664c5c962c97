/*
 * Screen sections; editingOverlay is true only for EDIT_IMAGE, TEXT, SHAPES and LEVELS.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

enum class StickerScreenSection(val editingOverlay: Boolean = false) {
    NONE(), ADD_STICKER(), ADD_IMAGE(), EDIT_IMAGE(true),
    TEXT(true), SHAPES(true), LEVELS(true)
}
