/*
 * Holds the cut image files that have been loaded, with a loading flag that starts false and a
 * saving flag that starts true.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import java.io.File

data class CutFilesState (
    var loadedCuts: List<File> = emptyList(),
    var loading: Boolean = false,
    var savingCutImages: Boolean = true
)
