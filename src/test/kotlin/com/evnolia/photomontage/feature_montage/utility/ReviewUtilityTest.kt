package com.evnolia.photomontage.feature_montage.utility

import android.content.Intent
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.feature_montage.data.data_source.dataStore
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The review request of MainActivity.onPostResume through the real Play In-App Review library. Without a Play Store
 * the library fails the request ("Play Store app is either not installed..."), so the review is never presented and
 * reviewRequestedV3 stays false: only the request itself can be seen, in the library's log.
 */
@RunWith(RobolectricTestRunner::class)
class ReviewUtilityTest {

    private fun reviewRequests() = ShadowLog.getLogsForTag("PlayCore").count { "requestInAppReview" in it.msg }

    /** Starts the app with [eraseEdits] counted and [reviewed] stored; returns its controller after the start-up delays. */
    private fun start(eraseEdits: Int, reviewed: Boolean) = run {
        // An activity of an earlier test may still be in its start-up delays (1.4 s, then 1 s before its request).
        TestSupport.settle(3000)
        ShadowLog.clear()
        var stored = false
        CoroutineScope(Dispatchers.IO).launch {
            TestSupport.context.dataStore.updateData { it.copy(eraseEdits = eraseEdits, denoiseEdits = 0, autoBoostEdits = 0, reviewRequestedV3 = reviewed) }
            stored = true
        }
        TestSupport.awaitUntil { stored }
        TestSupport.resetComposeDispatcher()
        Robolectric.buildActivity(MainActivity::class.java, Intent(TestSupport.context, MainActivity::class.java)).setup().also { TestSupport.settle(4000) }
    }

    @Test
    fun countedEditsRequestAReviewOnceAfterStart() {
        val app = start(eraseEdits = 1, reviewed = false)
        assertEquals(1, reviewRequests())
        app.pause().resume()
        TestSupport.settle(4000)
        assertEquals(1, reviewRequests())
    }

    @Test
    fun noRequestOnceAReviewWasPresented() {
        start(eraseEdits = 1, reviewed = true)
        assertEquals(0, reviewRequests())
    }
}
