/*
 * Counterpart of ProDialogSelectOfferFalse: a singleton () -> Unit callback whose invocation calls
 * selectOffer(true).
 */
package com.evnolia.photomontage.feature_montage.presentation.dialog

import com.evnolia.photomontage.feature_montage.utility.UserSubscriptionUtility

internal object ProDialogSelectOfferTrue: () -> Unit {

    override operator fun invoke() {
        UserSubscriptionUtility.getInstance().selectOffer(true)
    }
}
