/*
 * Lists the property sub-section choices: none, all, or image sections.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters

enum class FiltersPropertySubSection {
    NONE, ALL, IMAGE_SECTIONS
}
