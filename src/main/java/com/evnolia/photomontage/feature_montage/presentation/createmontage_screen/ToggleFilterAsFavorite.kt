/*
 * Adds a filter to the saved favourites list, or removes it if one with the same code is already
 * there. The read, the change and the write all happen inside one updateData call, and the
 * settings copy returned by the lambda becomes the new stored value.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import com.evnolia.photomontage.feature_montage.domain.models.FilterModel
import com.evnolia.photomontage.feature_montage.domain.models.UserSettings
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.toggleFilterAsFavorite(activity: MainActivity, filter: FilterModel) {
    val dataStore = activity.dataStore()
    dataStore.updateData { userSettings: UserSettings ->
        val filters = userSettings.favoritesFilters
        // A new list is built so the list held by the current settings is never changed in place.
        val newList = ArrayList<FilterModel>()
        newList.addAll(filters)
        LogUtility.log(this, "Filter toggling -> $filter")
        // Matching uses code only, so a stored entry with other field values still counts as the
        // same filter. Every entry with that code is removed.
        if (filters.any { it.code == filter.code }) {
            newList.removeAll { it.code == filter.code }
        }
        else {
            newList.add(filter)
        }
        LogUtility.log(this, "New filters list -> $newList")
        userSettings.copy(
            favoritesFilters = newList
        )
    }
}
