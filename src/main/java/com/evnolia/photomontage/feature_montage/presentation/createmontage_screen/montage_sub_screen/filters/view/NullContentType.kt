/*
 * A content-type function that returns null for any item passed in.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

internal object NullContentType : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? {
        return null
    }
}
