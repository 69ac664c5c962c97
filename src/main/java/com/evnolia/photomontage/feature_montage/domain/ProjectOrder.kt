/*
 * Two sort keys, title or date, as singleton objects.
 */
package com.evnolia.photomontage.feature_montage.domain

sealed class ProjectOrder {
    object Title : ProjectOrder()
    object Date : ProjectOrder()
}
