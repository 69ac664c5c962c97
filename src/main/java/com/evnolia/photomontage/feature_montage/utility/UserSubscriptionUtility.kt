/*
 * Keeps the user's subscription status in a Compose state and drives Google Play Billing for three
 * subscription products. loadSubStats creates the BillingClient and, once connected, queries
 * current purchases, product details and purchase history. The product details fill subsDetails
 * and products, which the offer getters, price helpers and purchase launch read. Purchases from
 * the billing flow come back through onPurchasesUpdated into handlePurchase and checkSubPurchased,
 * which rewrite proState. The class is a singleton reached through getInstance, and loadSubStats
 * has to run before any method that touches the lateinit billingClient.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.mutableStateOf
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.main_screen.RequiringProFeature
import com.google.gson.Gson
import java.util.Calendar
import java.util.Currency
import java.util.TimeZone

class UserSubscriptionUtility : PurchasesUpdatedListener,
    AcknowledgePurchaseResponseListener, PurchaseHistoryResponseListener {

    companion object {

        private val instance: UserSubscriptionUtility = UserSubscriptionUtility()

        fun getInstance(): UserSubscriptionUtility {
            return instance
        }
    }

    val tag = "UserSubscriptions"
    /**
     * Every offer of every queried product, flattened into one list. canDisplaySubDetails treats
     * an empty list as not ready to show the paywall.
     */
    private val subsDetails: MutableList<ProductDetails.SubscriptionOfferDetails> = mutableListOf()
    /**
     * Kept alongside subsDetails so that an offer chosen from subsDetails can be mapped back to
     * its product when the billing flow is launched.
     */
    private val products: MutableList<ProductDetails> = mutableListOf()

    val proState = mutableStateOf(ProState())
    fun userIsPro(): Boolean {
        LogUtility.log(this, "User is pro? " + proState.value.subActive)
        return proState.value.subActive
    }

    private fun canDisplaySubDetails(): Boolean {
        return subsDetails.isNotEmpty()
    }

    /**
     * Only a purchase that is purchased and not yet acknowledged gets acknowledged, triggers
     * onPurchaseCallBack and sets proPurchased and refreshPurchasedPro. The callback runs before
     * those flags are set. Every purchase, whatever its state, is then passed to
     * checkSubPurchased.
     */
    private fun handlePurchase(purchase: Purchase) {

        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

            if (!purchase.isAcknowledged) {
                Log.d(tag, "Purchase acknowledged " + purchase.originalJson)
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), this)

                Log.d(tag, "Purchase done. Dismissing paywall...")

                onPurchaseCallBack()

                proState.value = proState.value.copy(proPurchased = true, refreshPurchasedPro = true)
            }
        }

        checkSubPurchased(purchase)

    }

    /**
     * Decides subActive from one purchase. Reading the first product id throws if the purchase
     * lists none. A non-purchased state leaves subActive false. A purchased one sets it true if
     * the id is one of the three known products, if the purchase auto-renews, or if purchase time
     * plus its period has not passed. Each call resets the flag first, so calling this for several
     * purchases in a row leaves the verdict of the last one.
     */
    private fun checkSubPurchased(
        purchase: Purchase,
    ) {
        val subId = purchase.products.first()

        // Reset before re-checking the subscription
        proState.value = proState.value.copy(subActive = false)
        Log.d(tag, purchase.toString())
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }
        when (subId) {
            "weekly_premium", "yearly_premium", "month_pro" -> {
                // Enable sub


                proState.value = proState.value.copy(subActive = true)

            }
        }

        if (purchase.isAutoRenewing) {

            proState.value = proState.value.copy(subActive = true)

        } else {
            val purchaseTime = purchase.purchaseTime
            val checkingPeriod = getPurchasePeriod(purchase.originalJson)
            if (!purchaseIsExpired(purchaseTime, checkingPeriod)) {

                proState.value = proState.value.copy(subActive = true)

            }
        }
    }

    private lateinit var billingClient: BillingClient

    private var packageName: String = "com.exampledev.photomontage"
    /**
     * Set through initAfterPurchaseCallback. handlePurchase invokes it once for each newly
     * acknowledged purchase.
     */
    var onPurchaseCallBack: () -> Unit = {}

    /**
     * Replaces billingClient on every call. The three queries run only after the connection
     * reports OK. A disconnect is only logged, and nothing here reconnects.
     */
    fun loadSubStats(context: Context) {
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(tag, "Billing client successfully set up")
                    queryPurchases()
                    queryAvailableProducts()
                    queryHistoryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d(tag, "Billing service disconnected")
            }
        })


    }


    fun queryHistoryPurchases() {
        if (!billingClient.isReady) {
            Log.e(tag, "queryHistoryPurchases: BillingClient is not ready")
            return
        }
        billingClient.queryPurchaseHistoryAsync(
            QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build(), this
        )
    }

    fun queryPurchases() {
        if (!billingClient.isReady) {
            Log.e(tag, "queryPurchases: BillingClient is not ready")
            return
        }
        // An empty list only logs and leaves proState untouched, so a subActive value set earlier
        // stays as it was.
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build()
        ) { _, purchasesList ->
            if (purchasesList.isEmpty()) {
                Log.i(tag, "No existing in app purchases found.")
            } else {
                Log.i(
                    tag, "Existing purchases: ${
                        purchasesList.toString()
                    }"
                )
                purchasesList.forEach { purchase ->
                    checkSubPurchased(purchase)
                }
            }
        }
    }

    fun canDisplayProducts(): Boolean {
        LogUtility.log(this, "Can show sub details? " + canDisplaySubDetails())
        return canDisplaySubDetails()
    }

    /**
     * Unlike the other queries, this one does not check billingClient.isReady. The callback clears
     * both lists before refilling them, so a repeated query replaces the lists rather than
     * appending. The !! expects every returned subscription product to carry offer details.
     */
    private fun queryAvailableProducts() {

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("weekly_premium")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("month_pro")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("yearly_premium")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    )
                )

        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams.build(),
        ) { _, skuDetails ->
            subsDetails.clear()
            products.clear()

            skuDetails.forEach {
                subsDetails.addAll(it.subscriptionOfferDetails!!)
                products.add(it)

            }

            Log.d(tag, "Product details -> $skuDetails")
            Log.d(tag, "Subdetails ${subsDetails.size} -> $subsDetails")
        }
    }

    /**
     * Only an OK result with a non-null list reaches handlePurchase. Cancellation and other codes
     * are just logged.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {


        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null
        ) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.i(tag, "User cancelled purchase flow.")
        } else {
            // Handle any other error codes.
            Log.i(tag, "onPurchaseUpdated error: ${billingResult.responseCode}")
        }
    }

    /**
     * Does nothing for an active subscriber. Without loaded offers it returns early; when
     * showingError is true it first re-requests product details and shows a try-later toast.
     * Otherwise it preselects the yearly offer, preferring a free trial, and asks the activity to
     * show the premium modal for the given feature.
     */
    fun launchPurchaseFlow(
        activity: MainActivity,
        showingError: Boolean = true,
        requiringFeature: RequiringProFeature
    ) {

        if (proState.value.subActive) {
            return
        }
        if (!canDisplaySubDetails()) {
            if (showingError) {
                queryAvailableProducts()
                Toast.makeText(
                    activity,
                    R.string.generic_try_later_error,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            return
        }

        proState.value =
            proState.value.copy(choosedSubscription = getYearlyOffer(getFree = true))

        activity.showPremiumModal(requiringFeature)

        if (!canDisplaySubDetails()) {
            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT)
                .show()
        }

    }

    /**
     * Looks through products for the offer whose token matches subDetails. At the first match it
     * launches the billing flow for that product and token and returns; the purchase result
     * arrives later in onPurchasesUpdated. If nothing matches, it throws NoSuchElementException,
     * with subDetails already stored as the chosen subscription.
     */
    fun showPurchaseFinalDetails(
        activity: Activity,
        subDetails: ProductDetails.SubscriptionOfferDetails
    ) {
        proState.value = proState.value.copy(choosedSubscription = subDetails)

        packageName = activity.packageName

        products.forEach {
            it.subscriptionOfferDetails!!.forEach { offer ->
                if (offer.offerToken == subDetails.offerToken) {
                    Log.i(tag, "launchPurchaseFlow for -> $it")
                    Log.i(tag, "launchPurchaseFlow for -> ${subDetails.offerToken}")

                    val productDetailsParamsList =
                        listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(it)
                                .setOfferToken(subDetails.offerToken)
                                .build()
                        )

                    val billingResult = billingClient.launchBillingFlow(
                        activity,
                        BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList).build()
                    )

                    Log.i(tag, "launchPurchaseFlow result ${billingResult}")
                    return
                }
            }
        }
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    override fun onAcknowledgePurchaseResponse(p0: BillingResult) {
        print(p0.toString())
    }

    override fun onPurchaseHistoryResponse(
        p0: BillingResult,
        purchaseHistoryRecords: MutableList<PurchaseHistoryRecord>?
    ) {

        Log.i(tag, "purchase history $purchaseHistoryRecords")

        if (purchaseHistoryRecords.isNullOrEmpty())
            return

        // Sorting ascending by purchaseTime and taking the last element picks the most recent
        // record.
        val purchaseHistory =
            purchaseHistoryRecords.sortedBy { it.purchaseTime }.last()


        val purchaseTime = purchaseHistory.purchaseTime
        val checkingPeriod = getPurchasePeriod(purchaseHistory.originalJson)

        if (purchaseIsExpired(purchaseTime, checkingPeriod) && !proState.value.subActive) {


            val purchaseDetails: Map<String, Any?> = Gson().fromJson(
                purchaseHistory.originalJson,
                MutableMap::class.java
            ) as Map<String, Any?>

            purchaseDetails["productId"].toString()


        }


    }

    /**
     * Expired means purchase time plus period is strictly before now, where now is the device
     * clock plus the default time zone offset. With purchaseTime 1000 and period 500, a current
     * value of 2000 gives 1500 < 2000, so true. A current value of exactly 1500 gives false.
     */
    private fun purchaseIsExpired(purchaseTime: Long, checkingPeriod: Long): Boolean {
        val purchaseTimeWithPeriod = purchaseTime + checkingPeriod

        val currentServerTime =
            Calendar.getInstance().timeInMillis + TimeZone.getDefault()
            .getOffset(Calendar.getInstance().timeInMillis)

        Log.e(tag, "$purchaseTimeWithPeriod $currentServerTime")

        if (purchaseTimeWithPeriod < currentServerTime) {
            return true
        }

        return false
    }

    /**
     * Parses the purchase JSON with Gson and picks a period by its productId. Only the two listed
     * ids get their own constants. Any other id, a missing productId or a parse failure falls
     * through to the same value returned for the weekly id.
     */
    private fun getPurchasePeriod(originalJson: String): Long {
        Log.d("getPurchasePeriod", originalJson)
        try {
            val purchaseDetails: Map<String, Any?> = Gson().fromJson(
                originalJson,
                MutableMap::class.java
            ) as Map<String, Any?>

            when (purchaseDetails["productId"].toString()) {
                "com.exampledev.photomontage.yearly_pro" -> {
                    return 31449600000L
                }
                "com.exampledev.photomontage.weekly_pro" -> {
                    return 604800000L
                }
            }
        } catch (_: Exception) {
        }
        return 604800000L
    }

    /**
     * Filters offers by isFreeTrial. When trials are wanted but none exist, it falls back to the
     * paid offers. The result is therefore empty only when subsDetails has no offer of the
     * requested kind and, for getFree, no paid offer either.
     */
    private fun getAvailableSubs(getFree: Boolean = true): List<ProductDetails.SubscriptionOfferDetails> {
        val result = subsDetails.filter {

            if (getFree) {
                it.isFreeTrial
            } else {
                !it.isFreeTrial
            }
        }

        LogUtility.log(this, "Available subs -> ${result.map { it.basePlanId }}")

        if (getFree && result.isEmpty()) {
            return subsDetails.filter { !it.isFreeTrial }
        }

        return result
    }

    /**
     * Matches on base plan id, not product id. With getFree it prefers a trial offer and falls
     * back to the paid one. It returns null if subsDetails holds no offer on that base plan, for
     * example before product details have loaded.
     */
    fun getWeeklyOffer(getFree: Boolean): ProductDetails.SubscriptionOfferDetails? {
        var result: ProductDetails.SubscriptionOfferDetails? = null

        if (getFree) {
            result =
                subsDetails
                    .firstOrNull { it.basePlanId == "weekly-premium" && it.isFreeTrial }
        }

        if (result == null) {
            result =
                subsDetails
                    .firstOrNull { it.basePlanId == "weekly-premium" && !it.isFreeTrial }

        }

        return result
    }

    /**
     * Same selection as getWeeklyOffer, applied to the yearly base plan. launchPurchaseFlow and
     * yearlyOfferPerWeekPrice call it with getFree true, and yearlySalePercentage with false.
     */
    fun getYearlyOffer(getFree: Boolean): ProductDetails.SubscriptionOfferDetails? {
        var result: ProductDetails.SubscriptionOfferDetails? = null


        if (getFree) {
            result =
                subsDetails
                    .firstOrNull { it.basePlanId == "yearly-premium" && it.isFreeTrial }
        }

        if (result == null) {

            result =
                subsDetails
                    .firstOrNull { it.basePlanId == "yearly-premium" && !it.isFreeTrial }
        }


        return result
    }

    /**
     * Both branches ask for a trial first, so the chosen subscription falls back to the paid offer
     * only when that plan has no trial.
     */
    fun selectOffer(weekly: Boolean = true) {
        if (weekly) {
            proState.value = proState.value.copy(choosedSubscription = getWeeklyOffer(true))
        } else {
            proState.value = proState.value.copy(choosedSubscription = getYearlyOffer(true))
        }
    }

    fun initAfterPurchaseCallback(callback: () -> Unit) {
        onPurchaseCallBack = callback
    }

    /**
     * Compares the first pricing phase of the paid yearly and weekly offers, and returns null if
     * either is missing. Example: a yearly price of 52,000,000 micros over 52 weeks is 1,000,000
     * per week. Against a weekly price of 2,000,000 that is 50 percent, so the saving is 100 - 50
     * = 50. The final toInt drops any fraction, so 49.8 becomes 49.
     */
    val yearlySalePercentage: Int? get() {
        val yearlyPrice =
            getYearlyOffer(false)?.pricingPhases?.pricingPhaseList?.first()
        val weeklyPrice =
            getWeeklyOffer(false)?.pricingPhases?.pricingPhaseList?.first()

        if (yearlyPrice == null || weeklyPrice == null) {
            return null
        }

        var n = 52
        var yearlyPricePerWeek =
            yearlyPrice.priceAmountMicros / n.toFloat()
        var weeklyPricePerYear =
            yearlyPricePerWeek / weeklyPrice.priceAmountMicros * 100
        var percentageOfSaving = 100f - weeklyPricePerYear

        return percentageOfSaving.toInt()
    }

    /**
     * Uses the last pricing phase of the yearly offer, trial preferred; the !! throws if no yearly
     * offer is loaded. The currency code is replaced by its symbol when Currency recognises it,
     * and kept otherwise. The micros are divided by 12,000,000, passed through roundToDigits(2)
     * and followed by a trailing space.
     */
    val yearlyOfferPerWeekPrice: String get() {

        val yearlyPrice =
            getYearlyOffer(true)?.pricingPhases?.pricingPhaseList?.last()

        var currencySymbol = yearlyPrice!!.priceCurrencyCode


        try {
            currencySymbol = Currency.getInstance(currencySymbol).symbol
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return "$currencySymbol${(yearlyPrice.priceAmountMicros / 12000000f).roundToDigits(2)} "
    }
}

/**
 * A null offerId counts as not a trial. Otherwise the id must contain free or trial as a
 * substring.
 */
val ProductDetails.SubscriptionOfferDetails.isFreeTrial get() = (this.offerId ?: "").contains("free") || (this.offerId ?: "").contains("trial")

/**
 * Falls back to the base plan id when offerId is null, then checks for the substring weekly.
 */
val ProductDetails.SubscriptionOfferDetails.isWeekly get() = (this.offerId ?: this.basePlanId).contains("weekly")
