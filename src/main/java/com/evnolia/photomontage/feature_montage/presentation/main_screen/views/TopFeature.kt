/*
 * Binds five features each to a string resource, a drawable resource and an explicit index from 0
 * to 4.
 */
package com.evnolia.photomontage.feature_montage.presentation.main_screen.views

import com.evnolia.photomontage.R

/**
 * The index matches declaration order but is stored separately, so reordering constants leaves it
 * unchanged.
 */
enum class TopFeature(val textId: Int, val imageId: Int, val index: Int) {
    ERASE(R.string.top_feature_erase, R.drawable.erase_explore_img, 0),
    BOOST(R.string.ai_boost_explore, R.drawable.boost_explore_img, 1),
    DENOISE(R.string.top_feature_denoise, R.drawable.denoise_explore_img, 2),
    FILTER(R.string.top_feature_filter, R.drawable.filters_explore_img, 3),
    DECORATION(R.string.top_feature_decoration, R.drawable.decorations_explore_img, 4)
}
