package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import com.evnolia.photomontage.feature_montage.presentation.MainActivity

/**
 * Stores count + 1 as the usage count of the given premium mode.
 */
internal suspend fun canProceedWithPremiumEdits(activity: MainActivity, premiumMode: PremiumMode, count: Int) {
    // Only the counter for this mode changes. The stored count is replaced, not incremented: a
    // count of 3 stores 4.
    activity.dataStore().updateData { value ->
        when (premiumMode) {
            PremiumMode.DENOISE -> value.copy(denoiseEdits = count + 1)
            // Any mode other than DENOISE or BOOST counts toward eraseEdits.
            PremiumMode.BOOST -> value.copy(autoBoostEdits = count + 1)
            else -> value.copy(eraseEdits = count + 1)
        }
    }
}
