// Stand-in for the ad service (com.google.android.gms.ads), which is not rebuilt here: an ad
// loads at once, and a loaded ad shows and closes. Each step is logged under the tag "Ads".
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

object MobileAds {
    fun initialize(context: Context, appId: String) {
        Log.i("Ads", "initialize $appId")
    }

    /**
     * Ignores the configuration; the real MobileAds applies it, test device ids included, to later
     * requests.
     */
    fun setRequestConfiguration(configuration: RequestConfiguration) {}
}

class RequestConfiguration private constructor() {
    class Builder {
        fun setTestDeviceIds(ids: List<String>) = this

        fun build() = RequestConfiguration()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdClosed() {}

    open fun onAdFailedToLoad(errorCode: Int) {}
}

class InterstitialAd(context: Context) {
    var adListener = AdListener()
    var adUnitId = ""
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
        Log.i("Ads", "loaded $adUnitId")
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        Log.i("Ads", "shown $adUnitId")
        adListener.onAdClosed()
    }
}
