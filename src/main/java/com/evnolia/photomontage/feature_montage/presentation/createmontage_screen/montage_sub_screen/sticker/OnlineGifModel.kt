/*
 * Holds an online GIF's id, its url and a preview string.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

data class OnlineGifModel(
    val id: String,
    val url: String,
    val preview: String
)
