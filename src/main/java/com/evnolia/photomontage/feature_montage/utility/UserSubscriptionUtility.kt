package com.evnolia.photomontage.feature_montage.utility

import com.android.billingclient.api.ProductDetails

/**
 * A null offerId matches neither word.
 */
val ProductDetails.SubscriptionOfferDetails.isFreeTrial get() = (this.offerId ?: "").contains("free") || (this.offerId ?: "").contains("trial")

/**
 * Without an offerId, the base plan id is checked.
 */
val ProductDetails.SubscriptionOfferDetails.isWeekly get() = (this.offerId ?: this.basePlanId).contains("weekly")
