/*
 * Holds the state of one GIF download: the tapped GIF, whether it is still downloading, and its
 * decoded drawable with a chosen frame.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import pl.droidsonroids.gif.GifDrawable

/**
 * Defaults mean no download yet: no drawable, frame index zero, and a GIF model made of three
 * empty strings.
 */
data class TenorGifDownloadState(
    val tappedGif: OnlineGifModel = OnlineGifModel("","",""),
    val downloading: Boolean = false,
    val selectedGifDrawable: GifDrawable? = null,
    val selectedFrameIndex: Int = 0
)
