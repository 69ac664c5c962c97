/*
 * Holds the main screen's UI state in a Compose state object and keeps three of its fields in step
 * with the activity's data store. initState seeds those fields from the store. Each user-driven
 * setter writes the store first and then copies the same value into state, all on IO-dispatcher
 * coroutines. shouldRequestReview reads only the in-memory state, so it reflects the stored flag
 * only after initState's coroutine has finished.
 */
package com.evnolia.photomontage.feature_montage.presentation.main_screen

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.main_screen.views.TopFeature
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    application: Application
) : AndroidViewModel(application) {

    val state = mutableStateOf(MainActivityState())

    /**
     * Passing null clears the pro dialog; any other value shows it for that feature.
     */
    fun showProDialog(showing: RequiringProFeature?) {
        state.value = state.value.copy(showingProDialog = showing)
    }

    fun showPurchaseFragment() {
        // Raise the flag briefly so observers react once, then reset it
        CoroutineScope(Dispatchers.IO).launch {
            state.value = state.value.copy(showingPurchaseDialog = true)
            // The 100 ms pause keeps showingPurchaseDialog true long enough for observers to see it.
            delay(100L)
            state.value = state.value.copy(showingPurchaseDialog = false)
        }
    }

    fun initState(context: MainActivity) {
        CoroutineScope(Dispatchers.IO).launch {
            // Each first() call takes its own snapshot of the store, so the three fields are read
            // separately.
            state.value = state.value.copy(
                moreUsedFeature = context.dataStore().data.first().moreUsedFeature,
                reviewRequestedV3 = context.dataStore().data.first().reviewRequestedV3,
                maxSnapLimit = context.dataStore().data.first().maxSnapLimit
            )
        }
    }

    fun tappedOnFeature(activity: MainActivity, feature: TopFeature) {
        CoroutineScope(Dispatchers.IO).launch {
            // updateData finishes before state changes, so state is updated only after the write
            // succeeds; if the write throws, state keeps its old value.
            activity.dataStore().updateData { currentData ->
                currentData.copy(moreUsedFeature = feature)
            }
            state.value = state.value.copy(moreUsedFeature = feature)
        }
    }

    fun reviewPresentedToUser(activity: MainActivity) {
        CoroutineScope(Dispatchers.IO).launch {
            activity.dataStore().updateData { currentData ->
                currentData.copy(reviewRequestedV3 = true)
            }
            state.value = state.value.copy(reviewRequestedV3 = true)
        }
    }

    fun shouldRequestReview(): Boolean {
        // Comparing with false means only an explicit false asks for a review.
        return state.value.reviewRequestedV3 == false
    }

    /**
     * A null value is stored and mirrored as is.
     */
    fun updateMaxSnapshots(activity: MainActivity, value: Int?) {
        CoroutineScope(Dispatchers.IO).launch {
            activity.dataStore().updateData { currentData ->
                currentData.copy(maxSnapLimit = value)
            }
            state.value = state.value.copy(maxSnapLimit = value)
        }
    }

}
