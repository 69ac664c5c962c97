/*
 * Immutable download state holding the tapped item, an in-progress flag and the resulting Uri,
 * which defaults to null.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import android.net.Uri

data class PixabayDownloadState(
    val tappedGif: OnlinePixabayModel = OnlinePixabayModel("", "", ""),
    val downloading: Boolean = false,
    val downloadedUri: Uri? = null
)
