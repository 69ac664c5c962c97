/*
 * Sticker screen state, built through companion factories that set only the section and leave
 * every other field at its default. The section is a val, while the flags and the bitmap thumbnail
 * are vars.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import android.graphics.Bitmap

data class StickerScreenState(
    val section: StickerScreenSection = StickerScreenSection.NONE,
    var refreshingFilters : Boolean = false,
    var currentBitmapThumb: Bitmap? = null,
    var userInteractingWithView: Boolean = false
){
    /**
     * Prints only the section name with a leading space, leaving the other fields out of logs.
     */
    override fun toString(): String {
        return " ${section.name}"
    }
    companion object{
        /**
         * Gives the same state as editImage(), since both use EDIT_IMAGE.
         */
        fun editSticker() = StickerScreenState(StickerScreenSection.EDIT_IMAGE)
        fun addSticker() = StickerScreenState(StickerScreenSection.ADD_STICKER)
        fun addImage() = StickerScreenState(StickerScreenSection.ADD_IMAGE)
        fun editImage() = StickerScreenState(StickerScreenSection.EDIT_IMAGE)
        fun textSticker() = StickerScreenState(StickerScreenSection.TEXT)
        fun shapeSticker() = StickerScreenState(StickerScreenSection.SHAPES)
        fun editLevels() = StickerScreenState(StickerScreenSection.LEVELS)
    }
}
