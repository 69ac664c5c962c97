/*
 * Holds the purchase and subscription state for the pro screen, and reads the free trial length
 * out of the chosen subscription offer.
 */
package com.evnolia.photomontage.feature_montage.utility

import com.android.billingclient.api.ProductDetails

data class ProState(
    val refreshPurchasedPro: Boolean = false,
    val choosedSubscription: ProductDetails.SubscriptionOfferDetails? = null,
    val proPurchased: Boolean = false,
    val subActive: Boolean = false
){
    /**
     * Reads the ISO 8601 billing period of the first pricing phase. "P7D" gives "7", and a period
     * without days, like "P1W", gives "". It throws when no subscription is chosen.
     */
    val freeDaysForChosen: String get() {
        val phases = choosedSubscription!!.pricingPhases.pricingPhaseList
        val first = phases.first().billingPeriod

        if(first.contains("D")) {
            val res = first.substringBeforeLast("D").substringAfterLast("P")
            return res
        }
        return ""
    }
}
