/*
 * Names which edit, if any, is being saved onto the base image.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state

enum class SavingEditsOnBase {
    NONE, CROP, REPAIR
}
