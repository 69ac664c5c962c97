/*
 * Singleton () -> Unit callback, usable wherever a plain lambda is expected; invoking it calls
 * selectOffer(false).
 */
package com.evnolia.photomontage.feature_montage.presentation.dialog

import com.evnolia.photomontage.feature_montage.utility.UserSubscriptionUtility

internal object ProDialogSelectOfferFalse: () -> Unit {

    override operator fun invoke() {
        UserSubscriptionUtility.getInstance().selectOffer(false)
    }
}
