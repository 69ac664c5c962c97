/*
 * Holds the user's filter favorites, adjustment and review flags, and per-feature edit counters as
 * one kotlinx-serializable value; every field has a default, so decoding tolerates absent keys.
 */
package com.evnolia.photomontage.feature_montage.domain.models

import com.evnolia.photomontage.feature_montage.presentation.main_screen.views.TopFeature
import kotlinx.serialization.Serializable

/**
 * As an immutable data class it changes through copy(), so bumping one counter such as eraseEdits
 * keeps all other fields intact.
 */
@Serializable
data class UserSettings(
    val favoritesFilters: List<FilterModel> = mutableListOf(),
    val savingCutImages: Boolean = true,
    val savedAdjustProprieties: AdjustProprietiesModel? = null,
    val eraseEdits: Int = 0,
    val denoiseEdits: Int = 0,
    val autoBoostEdits: Int = 0,
    val moreUsedFeature: TopFeature = TopFeature.ERASE,
    val reviewRequested: Boolean = false,
    val maxSnapLimit: Int? = 5,
    val reviewRequestedV2: Boolean = false,
    val reviewRequestedV3: Boolean = false
)
