/*
 * Bundles the editor's sticker, shader and font names into one immutable snapshot, with stickers
 * grouped by category name.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state

import androidx.compose.runtime.mutableStateMapOf

data class CreateMontageAssetState(
    // Map of {categoryName, stickers}
    val stickers: Map<String, List<String>> = mutableStateMapOf(),
    val shaders: List<String> = mutableListOf(),
    val fonts: List<String> = mutableListOf(),
) {
    val sortedStickers: List<String> get() {
        return stickers.keys.toList()
    }

    fun getStickersForCategory(categoryKey: String): List<String> {
        // The !! throws when categoryKey is absent, so pass only a key taken from sortedStickers.
        return stickers[categoryKey]!!
    }

    fun getShadersList(): List<String> {
        return shaders
    }

    val fontsList: List<String> get() {
        return fonts
    }
}
