/*
 * Holds Tenor search state: the query, trending and search result lists, their paging cursor
 * pairs, loading and display flags, and the previous query.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

/**
 * All fields are var and the lists are mutable, and copy() is shallow, so a copy shares the same
 * list objects unless they are replaced.
 */
data class TenorSearchState(
    var tenorSearch: String = "",
    var trendingGifs: ArrayList<OnlineGifModel> = arrayListOf(),
    var searchingGifs: ArrayList<OnlineGifModel> = arrayListOf(),
    var nextSearchIndex: Pair<String, String> = Pair("", ""),
    var nextTrendingIndex: Pair<String, String> = Pair("", ""),
    var loading: Boolean = false,
    var previousSearch: String = "",
    var searchingStickers: Boolean = true,
    var showingTrending: Boolean = true,
    var refreshResultView: Boolean = false
)
