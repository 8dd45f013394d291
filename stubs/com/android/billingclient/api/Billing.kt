// Stand-in for the billing service (com.android.billingclient.api), which is not rebuilt here.
// It answers unpaid: no purchases, no history, and a billing flow ends in onPurchasesUpdated
// with BILLING_UNAVAILABLE. Only a test's own call to recordPurchase records a purchase.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int, val debugMessage: String = "")

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>)
}

fun interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(billingResult: BillingResult, purchases: List<Purchase>?)
}

/**
 * Holds only the sku; the real SkuDetails is built from the product's JSON.
 */
data class SkuDetails(val sku: String)

class SkuDetailsParams(val skusList: List<String>, val type: String) {
    class Builder {
        private var skus = listOf<String>()
        private var type = BillingClient.SkuType.INAPP

        fun setSkusList(skus: List<String>) = apply { this.skus = skus }

        fun setType(type: String) = apply { this.type = type }

        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails?) {
    class Builder {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }

        fun build() = BillingFlowParams(skuDetails)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }

        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

data class Purchase(val sku: String, val purchaseToken: String) {
    val purchaseState = PurchaseState.PURCHASED
    var isAcknowledged = false
        internal set

    object PurchaseState {
        const val PURCHASED = 1
    }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>?) {
        val responseCode get() = billingResult.responseCode
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val purchases = mutableListOf<Purchase>()
    private val ok = BillingResult(BillingResponseCode.OK)

    var isReady = false
        private set

    /**
     * Reports OK at once on the caller's thread; the real client reports later, once its service
     * connects.
     */
    fun startConnection(stateListener: BillingClientStateListener) {
        isReady = true
        stateListener.onBillingSetupFinished(ok)
    }

    /**
     * Answers OK at once with one entry per asked sku, whatever the type; the real client asks
     * Google Play and leaves out unknown products.
     */
    fun querySkuDetailsAsync(params: SkuDetailsParams, detailsListener: SkuDetailsResponseListener) {
        detailsListener.onSkuDetailsResponse(ok, params.skusList.map { SkuDetails(it) })
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        listener.onPurchasesUpdated(
            BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Purchases are not available"), null
        )
        return ok
    }

    /** Called by tests only: records a purchase of [sku] and reports it, as a paid flow would. */
    fun recordPurchase(sku: String) {
        val purchase = Purchase(sku, "$sku-${purchases.size + 1}")
        purchases.add(purchase)
        listener.onPurchasesUpdated(ok, mutableListOf(purchase))
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, ackListener: AcknowledgePurchaseResponseListener) {
        val owned = purchases.filter { it.purchaseToken == params.purchaseToken }
        owned.forEach { it.isAcknowledged = true }
        ackListener.onAcknowledgePurchaseResponse(
            if (owned.isEmpty()) BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned") else ok
        )
    }

    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(ok, purchases.toList())

    fun queryPurchaseHistoryAsync(skuType: String, historyListener: PurchaseHistoryResponseListener) {
        historyListener.onPurchaseHistoryResponse(ok, purchases.toList())
    }

    object BillingResponseCode {
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_NOT_OWNED = 7
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        /**
         * Does nothing here; the real builder switches on pending-purchase support.
         */
        fun enablePendingPurchases() = this

        fun build() = BillingClient(listener!!)
    }

    companion object {
        fun newBuilder(context: Context) = Builder(context)
    }
}
