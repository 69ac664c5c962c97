/*
 * Shows the Play in-app review flow at most when the view model allows it. It first requests
 * review info, then launches the flow on the activity, and records in the view model that it was
 * shown once the flow completes.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.content.Context
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.main_screen.MainViewModel
import com.google.android.play.core.review.ReviewManagerFactory

object ReviewUtility {
    fun requestReview(context: Context, mainViewModel: MainViewModel) {
        // The view model decides whether a review is due, so repeated calls do nothing after it is
        // recorded.
        if (!mainViewModel.shouldRequestReview()) {
            LogUtility.log(this, "Review request already presented to user, doing nothing")
            return
        }

        val manager = ReviewManagerFactory.create(context)
        val reviewInfoTask = manager.requestReviewFlow()
        reviewInfoTask.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                LogUtility.log(this, "Review request presented to user!")
                val reviewInfo = task.result
                // The cast needs the context to be a MainActivity; any other context throws here
                // inside the listener.
                val flow = manager.launchReviewFlow(context as MainActivity, reviewInfo)
                flow.addOnCompleteListener {
                    LogUtility.log(this, "Done")
                    try {
                        // This is only reached after the flow completes, so a failed info request
                        // records nothing and a later call tries again. Errors while recording are
                        // only printed.
                        mainViewModel.reviewPresentedToUser(context)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            } else {
                LogUtility.log(this, "Error while requesting review...")
            }
        }
    }
}
