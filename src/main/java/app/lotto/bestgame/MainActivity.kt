/*
 * Hosts the app's single fragment container and ties together navigation, in-app purchase state
 * and three interstitial ads. onCreate connects the billing client, which on success loads product
 * details and checks existing purchases. It then starts loading each ad and picks the root screen.
 * A purchase runs from buy() through onPurchasesUpdated and handlePurchase to acknowledgement and
 * buyCompleted, which stores the flag in SharedData. The in-memory applicationBuy flag gates every
 * ad path: once it is true, nothing is loaded or shown. Billing queries go through
 * startBillingServiceConnectionIfNeeded, so they run only on a ready connection.
 */
package app.lotto.bestgame

import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.fragment.app.Fragment

import app.lotto.bestgame.fragments.BackButtonListener

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

import org.koin.android.ext.android.inject

import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Router
import ru.terrakok.cicerone.android.support.SupportAppNavigator

/**
 * Fragments reach the ad and locale hooks through ActivityCallback, and the billing client reports
 * purchase updates and acknowledgements back to this activity through the two listener interfaces.
 */
class MainActivity : BaseActivity(), ActivityCallback,
    PurchasesUpdatedListener,
    AcknowledgePurchaseResponseListener {

    companion object {
        const val TAG = "MainActivity"
    }

    /**
     * Both are injected through Koin. The router issues screen commands, and the holder has this
     * activity's navigator attached only between onResume and onPause.
     */
    private val navigationHolder: NavigatorHolder by inject()
    private val router: Router by inject()
    internal val sp: SharedData by inject()

    /**
     * Replaces fragments inside R.id.fragment_container whenever the router issues a command while
     * this navigator is attached.
     */
    private val navigator = SupportAppNavigator(this, R.id.fragment_container)

    /**
     * Filled asynchronously by loadSkuDetailList and empty until that query succeeds; while it is
     * empty, buy() does nothing.
     */
    internal var skuDetailList = listOf<SkuDetails>()

    internal lateinit var billingClient: BillingClient
    /**
     * Starts as true, so no ad can load before onCreate copies the stored flag from sp. While it
     * is true, every ad method and buy() return early.
     */
    internal var applicationBuy: Boolean = true


    private lateinit var interstitialAdRules: InterstitialAd
    /**
     * Counts load failures. The listener retries only while the count is below 2, so at most three
     * loads run in a row until showBannerRules resets the count to 0.
     */
    private var rulesFailedCount = 0

    private lateinit var interstitialAdStatistics: InterstitialAd
    private var statisticsLoadFailedCount = 0

    private lateinit var interstitialAdGameEnded: InterstitialAd
    private var gameEndLoadFailedCount = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this, getString(R.string.ads_app_key))
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(listOf("B3EEABB8EE11C2BE770B684D95219ECB", "A477258462C21250EB45E0DEAA5D57F0")).build()
        MobileAds.setRequestConfiguration(configuration)

        // The listener is this activity, so results of buy() arrive in onPurchasesUpdated.
        billingClient = BillingClient
            .newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d(
                    TAG, "onBillingSetupFinished response code "
                            + billingResult.responseCode + " message "
                            + billingResult.debugMessage
                )
                // Only a successful setup triggers the product query and the purchase check. A
                // failed setup is not retried here; later calls through
                // startBillingServiceConnectionIfNeeded open a new connection.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    loadSkuDetailList()
                    checkPurchase()
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected")
            }
        })
        // Runs before any ad is created, so createInterstitialBanner skips loading for a stored
        // buyer. The billing setup above finishes asynchronously, so checkPurchase may set the
        // flag only later.
        applicationBuy = sp.buyApplication

        interstitialAdRules = InterstitialAd(this)
        interstitialAdRules.adListener = object : AdListener() {
            // Reloading after close keeps a fresh ad ready for the next showBannerRules call.
            override fun onAdClosed() {
                Log.d(TAG, "Rules ad closed")
                createInterstitialBanner(interstitialAdRules)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.e(TAG, "Rules ad load failed. Error Code $errorCode")
                // Example: failures seen with counts 0 and 1 each start a retry; the third
                // failure, seen with count 2, stops. The count still rises each time.
                if (rulesFailedCount < 2)
                    createInterstitialBanner(interstitialAdRules)
                rulesFailedCount++
            }
        }
        interstitialAdRules.adUnitId = "ca-app-pub-0000000000000000/0000000001"
        createInterstitialBanner(interstitialAdRules)
        // Rules interstitial ad id

        interstitialAdStatistics = InterstitialAd(this)
        // Uses the same reload-on-close and two-retry scheme as the rules ad, with its own
        // counter.
        interstitialAdStatistics.adListener = object : AdListener() {
            override fun onAdClosed() {
                Log.d(TAG, "Statistics ad closed")
                createInterstitialBanner(interstitialAdStatistics)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.e(TAG, "Failed load statistics ad. Error code $errorCode")
                if (statisticsLoadFailedCount < 2)
                    createInterstitialBanner(interstitialAdStatistics)
                statisticsLoadFailedCount++
            }
        }
        interstitialAdStatistics.adUnitId = "ca-app-pub-0000000000000000/0000000002"
        createInterstitialBanner(interstitialAdStatistics)
        // Statistics interstitial ad id

        interstitialAdGameEnded = InterstitialAd(this)
        // Uses the same reload-on-close and two-retry scheme as the rules ad, with its own
        // counter.
        interstitialAdGameEnded.adListener = object : AdListener() {
            override fun onAdClosed() {
                Log.d(TAG, "GameEnd ad closed")
                createInterstitialBanner(interstitialAdGameEnded)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.e(TAG, "Failed load gameEnd ad. Error code $errorCode")
                if (gameEndLoadFailedCount < 2)
                    createInterstitialBanner(interstitialAdGameEnded)
                gameEndLoadFailedCount++
            }
        }
        interstitialAdGameEnded.adUnitId = "ca-app-pub-0000000000000000/0000000003"
        createInterstitialBanner(interstitialAdGameEnded)
        // Game ended interstitial ad id


        if (sp.firstStart) router.newRootScreen(Screens.LanguageScreen())
        else router.newRootScreen(Screens.StartScreen())
    }

    /**
     * Starts an asynchronous load unless applicationBuy is true, so after a purchase is detected
     * ads stop refreshing.
     */
    private fun createInterstitialBanner(interstitialAd: InterstitialAd) {
        if (applicationBuy) return

        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * Resetting the counter gives a fresh retry budget. If the ad is not loaded yet, nothing is
     * shown this time, and a load starts for the next call.
     */
    override fun showBannerRules() {
        if (applicationBuy) return

        rulesFailedCount = 0
        if (interstitialAdRules.isLoaded) {
            interstitialAdRules.show()
        } else {
            createInterstitialBanner(interstitialAdRules)
            Log.d(TAG, "The interstitial wasn't loaded yet.")
        }
    }

    override fun showBannerGameEnd() {
        if (applicationBuy) return

        gameEndLoadFailedCount = 0
        if (interstitialAdGameEnded.isLoaded) {
            interstitialAdGameEnded.show()
        } else {
            createInterstitialBanner(interstitialAdGameEnded)
            Log.d(TAG, "The interstitial wasn't loaded yet.")
        }
    }

    override fun showBannerStatistics() {
        if (applicationBuy) return

        statisticsLoadFailedCount = 0
        if (interstitialAdStatistics.isLoaded) {
            interstitialAdStatistics.show()
        } else {
            createInterstitialBanner(interstitialAdStatistics)
            Log.d(TAG, "The interstitial wasn't loaded yet.")
        }
    }

    /**
     * Returns early for the current language to avoid a needless rebuild. Otherwise recreate()
     * runs onCreate again so resources use the new locale.
     */
    override fun localeChanged(lang: String) {
        if (lang == LocaleHelper.currentLang) return
        LocaleHelper.setLocale(this, lang)
        this.recreate()
    }

    /**
     * Detaching before the pause keeps the router from touching a paused activity. Cicerone holds
     * the commands issued meanwhile until setNavigator runs in onResume.
     */
    override fun onPause() {
        navigationHolder.removeNavigator()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Purchases are rechecked on every resume, including the return from the billing screen.
        checkPurchase()
        navigationHolder.setNavigator(navigator)
    }

    /**
     * Gives the visible fragment the first chance to handle back. If its onBackPressed returns
     * true, the event is consumed.
     */
    override fun onBackPressed() {
        val fragmentById: Fragment? =
            supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragmentById != null && fragmentById is BackButtonListener && fragmentById.onBackPressed())
            return
        super.onBackPressed()
    }

    /**
     * Only the first product detail is offered, and it requires that loadSkuDetailList has already
     * succeeded. The outcome arrives later in onPurchasesUpdated.
     */
    fun buy() {
        if (applicationBuy) return
        if (skuDetailList.isNotEmpty()) {
            val billingFlowParams =
                BillingFlowParams.newBuilder().setSkuDetails(skuDetailList[0]).build()
            val result = billingClient.launchBillingFlow(this, billingFlowParams)
            Log.d(TAG, "Buy Result ${result.responseCode}, ${result.debugMessage}")
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.i(
            TAG, "onPurchasesUpdated "
                    + billingResult.responseCode + " message "
                    + billingResult.debugMessage
        )
        // Any non-OK code, including a user cancel, shows debugMessage when it is non-empty. On
        // OK, each purchase is handled in turn, and a null list is ignored.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            if (!billingResult.debugMessage.isNullOrEmpty()) {
                Toast.makeText(this, billingResult.debugMessage, Toast.LENGTH_LONG).show()
            }
        } else if (purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        }
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        Log.i(
            TAG, "onAcknowledgePurchaseResponse " + billingResult.responseCode + " message "
                    + billingResult.debugMessage
        )
        // Only a successful acknowledgement marks the app as bought.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            buyCompleted()
        }
    }

    fun loadSkuDetailList() {
        // The single in-app product ID queried; skuDetailList is replaced only when the response
        // is OK.
        val skuList = listOf("vtoroibanner")
        val runnable = Runnable {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build()
            billingClient.querySkuDetailsAsync(params) { billingResult,  skuDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "querySkuDetailsAsync, responseCode: ${billingResult.responseCode} message ${billingResult.debugMessage}")
                    Log.d(TAG, "querySkuDetailsAsync, sku list: $skuDetailsList")
                    skuDetailList = skuDetailsList
                } else {
                    Log.d(TAG, "Can't querySkuDetailsAsync, responseCode: ${billingResult.responseCode} message ${billingResult.debugMessage}")
                }
            }
        }
        startBillingServiceConnectionIfNeeded(runnable)
    }

    /**
     * Only the PURCHASED state counts, so pending purchases are skipped until a later update.
     * Unacknowledged purchases are acknowledged first, and buyCompleted then runs from
     * onAcknowledgePurchaseResponse; already-acknowledged ones complete immediately.
     */
    private fun handlePurchase(purchase: Purchase) {
        Log.i(TAG, "handlePurchase " + purchase.isAcknowledged)
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this)
            } else {
                buyCompleted()
            }
        }
    }

    /**
     * Stores the flag but leaves applicationBuy unchanged, so ads keep showing until checkPurchase
     * or the next onCreate reads the stored value.
     */
    private fun buyCompleted() {
        sp.buyApplication = true
        Toast.makeText(this, R.string.buy_complited, Toast.LENGTH_LONG).show()
    }

    /**
     * Runs two independent checks, cached purchases and purchase history. Either one returning a
     * non-empty list sets both the stored and in-memory flags. Neither check ever clears them.
     */
    fun checkPurchase() {
        val runnable = Runnable {
            val result: Purchase.PurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            Log.i(TAG, "purchasesResult code " + result.responseCode + " message " + result.billingResult.debugMessage)
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "purchasesResult list " + result.purchasesList)
                val purchasesList = result.purchasesList
                // A null or empty list leaves both flags as they were.
                if (!purchasesList.isNullOrEmpty()) {
                    sp.buyApplication = true
                    applicationBuy = true
                }
            }
        }
        startBillingServiceConnectionIfNeeded(runnable)

        val runnable2 = Runnable {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { billingResult, purchasesHistoryList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchasesHistoryList != null) {
                    Log.i(TAG, "purchasesHistoryResult list " + purchasesHistoryList)
                    val purchasesList = purchasesHistoryList
                    if (!purchasesList.isNullOrEmpty()) {
                        sp.buyApplication = true
                        applicationBuy = true
                    }
                }
            }
        }
        startBillingServiceConnectionIfNeeded(runnable2)
    }

    /**
     * Runs the task at once when the client is ready. Otherwise it opens a new connection and runs
     * the task only on an OK setup; a failed setup drops the task. The two tasks in checkPurchase
     * may each open their own connection.
     */
    private fun startBillingServiceConnectionIfNeeded(executeOnSuccess: Runnable) {
        if (billingClient.isReady) {
            executeOnSuccess.run()
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.i(
                            TAG,
                            "onBillingSetupFinished() response code ${billingResult.responseCode}" +
                                    " message  ${billingResult.debugMessage}"
                        )
                        executeOnSuccess.run()
                    } else {
                        Log.w(
                            TAG,
                            "onBillingSetupFinished() error code: ${billingResult.responseCode}" +
                                    " message  ${billingResult.debugMessage}"
                        )
                    }
                }

                override fun onBillingServiceDisconnected() {
                    Log.w(
                        TAG,
                        "onBillingServiceDisconnected()"
                    )
                }
            })
        }
    }
}
