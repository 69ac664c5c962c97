/*
 * Lists where a sticker can come from, plus no source.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

enum class AddStickerStep {
    NONE,
    TENOR,
    LOCAL_ASSET
}
