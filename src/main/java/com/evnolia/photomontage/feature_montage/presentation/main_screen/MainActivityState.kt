package com.evnolia.photomontage.feature_montage.presentation.main_screen

import com.evnolia.photomontage.feature_montage.presentation.main_screen.views.TopFeature

/**
 * Immutable screen state; change it through copy(). Defaults mean no dialog shown, ERASE as top
 * feature, maxSnapLimit unset.
 */
data class MainActivityState(
    /**
     * If null the PRO dialog is not displayed, else it contains the type of feature requiring PRO
     */
    val showingProDialog: RequiringProFeature? = null,
    /**
     * If true, the purchase dialog is displayed
     */
    val showingPurchaseDialog: Boolean = false,

    val moreUsedFeature: TopFeature = TopFeature.ERASE,
    val reviewRequestedV3: Boolean = false,
    val maxSnapLimit: Int? = null,
)
