package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair

/**
 * A singleton null content type function for LazyRow when no special content types are needed.
 *
 * Used as the `contentType` parameter in [androidx.compose.foundation.lazy.LazyRow]; every item
 * gets a null content type.
 */
val NullContentType = { _: Any -> null }
