/*
 * The cutting selection state: NONE after clearing or reset, and CUT_IMAGE once a cut starts.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

enum class FilterImageProprietySection {
    NONE,
    CUT_IMAGE,
    CHANGING_SELECTED
}
