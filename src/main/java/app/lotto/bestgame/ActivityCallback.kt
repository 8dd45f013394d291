/*
 * Hooks for reporting a locale change and for requesting three kinds of banner.
 */
package app.lotto.bestgame

interface ActivityCallback {
    fun localeChanged(lang: String)
    fun showBannerRules()
    fun showBannerStatistics()
    fun showBannerGameEnd()
}
