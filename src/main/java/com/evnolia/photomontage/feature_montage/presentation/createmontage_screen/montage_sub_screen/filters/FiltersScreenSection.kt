/*
 * Enumerates the filters screen's top-level sections, including a NONE choice.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters

enum class FiltersScreenSection {
    NONE, FILTERS, PROPRIETY
}
