/*
 * Builds MainActivity under Robolectric and reads the ad stub's log for which ad units load and
 * show, and SharedData's buyApplication for the purchase state that the billing stub's listener
 * sets. Each test clears firstStart so the activity opens past the language screen, and stops Koin
 * afterwards.
 */
package app.lotto.bestgame

import android.os.Looper
import com.android.billingclient.api.SkuDetails
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** MainActivity's ads and ad-free purchase, on the ad and billing stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AdsAndPurchaseTest {

    private val sp = SharedData(RuntimeEnvironment.getApplication())
    private val rules = "ca-app-pub-0000000000000000/0000000001"

    @After
    fun tearDown() = stopKoin()

    /**
     * Drops initialize lines so only load and show steps are compared.
     */
    private fun ads() = ShadowLog.getLogsForTag("Ads").map { it.msg }.filter { !it.startsWith("initialize") }

    @Test
    fun adsLoadShowAndReloadUnlessBought() {
        sp.firstStart = false
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals((1..3).map { "loaded ca-app-pub-0000000000000000/000000000$it" }, ads())

        ShadowLog.clear()
        activity.showBannerRules()
        // Each show is followed by a new load of the same unit.
        assertEquals(listOf("shown $rules", "loaded $rules"), ads())

        // A fresh activity reads the flag at creation, so with it set nothing loads or shows.
        sp.buyApplication = true
        ShadowLog.clear()
        val bought = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        bought.showBannerRules()
        bought.showBannerStatistics()
        bought.showBannerGameEnd()
        assertEquals(listOf<String>(), ads())
    }

    @Test
    fun purchaseIsUnpaidUntilTheTestRecordsOne() {
        sp.firstStart = false
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(listOf(SkuDetails("vtoroibanner")), activity.skuDetailList)

        // The stub fails every billing flow, so the flag stays false and its debug message becomes
        // the toast.
        activity.buy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Purchases are not available", ShadowToast.getTextOfLatestToast())
        assertFalse(sp.buyApplication)

        // recordPurchase reports OK with the purchase through the same listener, which sets the
        // flag at once.
        activity.billingClient.recordPurchase("vtoroibanner")
        assertTrue(sp.buyApplication)
        assertEquals(activity.getString(R.string.buy_complited), ShadowToast.getTextOfLatestToast())

        controller.pause().resume()
        ShadowLog.clear()
        activity.showBannerStatistics()
        assertEquals(listOf<String>(), ads())
    }
}
