/*
 * Models the filters screen's state as a data class that combines a top-level section, a property
 * sub-section, a cutting-image selection and saved edit defaults. The companion factories build
 * fixed section combinations from the constructor defaults, so each result has refreshFilters
 * false and a null thumbBitmap and savedImageEditDefault. Changing one field while keeping the
 * rest goes through copy().
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters

import android.graphics.Bitmap
import com.evnolia.photomontage.feature_montage.domain.models.AdjustProprietiesModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view.FilterImageProprietySection

data class FiltersScreenState(
    val section: FiltersScreenSection = FiltersScreenSection.NONE,
    val propertySubSection: FiltersPropertySubSection = FiltersPropertySubSection.NONE,
    var refreshFilters: Boolean = false,
    var thumbBitmap: Bitmap? = null,
    val savedImageEditDefault: AdjustProprietiesModel? = null,
    val cuttingImageSelection: FilterImageProprietySection = FilterImageProprietySection.NONE,
    ){
    /**
     * This is true only when savedImageEditDefault is non-null, so every factory below yields
     * false.
     */
    fun hasSavedImageEdits(): Boolean {
        return savedImageEditDefault != null
    }

    companion object {
        fun empty(): FiltersScreenState {
            return FiltersScreenState()
        }
        fun filters(): FiltersScreenState {
            return FiltersScreenState(section = FiltersScreenSection.FILTERS)
        }
        fun propriety(): FiltersScreenState {
            return FiltersScreenState(section = FiltersScreenSection.PROPRIETY)
        }
        fun proprietyAllSection(): FiltersScreenState {
            return FiltersScreenState(section = FiltersScreenSection.PROPRIETY, propertySubSection = FiltersPropertySubSection.ALL)
        }
        fun proprietyImageSection(): FiltersScreenState {
            return FiltersScreenState(section = FiltersScreenSection.PROPRIETY, propertySubSection = FiltersPropertySubSection.IMAGE_SECTIONS)
        }
        /**
         * This is the only factory that sets cuttingImageSelection; the others leave it NONE.
         */
        fun proprietyImageSectionSelected(): FiltersScreenState {
            return FiltersScreenState(section = FiltersScreenSection.PROPRIETY, propertySubSection = FiltersPropertySubSection.IMAGE_SECTIONS, cuttingImageSelection = FilterImageProprietySection.CHANGING_SELECTED)
        }
    }
}
