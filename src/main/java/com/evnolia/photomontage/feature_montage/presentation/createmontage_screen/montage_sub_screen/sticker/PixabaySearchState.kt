/*
 * Mutable search state with separate trending and search result lists, each with its own
 * next-index pair starting as ("0", ""); copy() is shallow, so copies share the same list
 * instances.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

data class PixabaySearchState(
    var tenorSearch: String = "",
    var trendingGifs: ArrayList<OnlinePixabayModel> = arrayListOf(),
    var searchingGifs: ArrayList<OnlinePixabayModel> = arrayListOf(),
    var nextSearchIndex: Pair<String, String> = Pair("0", ""),
    var nextTrendingIndex: Pair<String, String> = Pair("0", ""),
    var loading: Boolean = false,
    var previousSearch: String = "",
    var searchingPhotos: Boolean = true,
    var showingTrending: Boolean = true,
    var refreshResultView: Boolean = false
)
