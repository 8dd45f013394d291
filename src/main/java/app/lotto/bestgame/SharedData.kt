/*
 * Stores app settings and per-mode game statistics in the default SharedPreferences and exposes
 * each as a property. Every setter writes with apply(), which updates the in-memory value at once
 * and saves to disk in the background. The game, win and lose counters are keyed by the current
 * gameMode, so changing gameMode changes which counters those properties read and write.
 * getGameCount, getWinCount and getLoseCount read any mode without switching.
 */
package app.lotto.bestgame

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.preference.PreferenceManager
import app.lotto.bestgame.fragments.GameType
import app.lotto.bestgame.fragments.VoiceType

class SharedData(private val context: Context) {
    private val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * When nothing is saved, the first read stores LocaleHelper's current locale, so later reads
     * keep returning it even if the device locale changes. On that first read the debug log shows
     * null.
     */
    var language: String
        get() {
            val lang = sp.getString("lang", null)
            val curLang = LocaleHelper.getLocale(context)
            if (lang == null) {
                sp.edit().putString("lang", curLang).apply()
                Log.d(TAG, " Save lang = $curLang")
            }
            Log.d(TAG, "current lang = $lang")
            return lang ?: curLang
        }
        set(value) {
            sp.edit().putString("lang", value).apply()
        }

    // voice
    var voiceType: VoiceType
        get() {
            // valueOf throws if the stored text is not a VoiceType name; with no entry, the
            // default is WOMAN.
            return VoiceType.valueOf(sp.getString("voice", VoiceType.WOMAN.name)!!)
        }
        set(value) {
            sp.edit().putString("voice", value.name).apply()
        }

    var buyApplication: Boolean
        get() {
            return sp.getBoolean("buyApplication", false)
        }
        set(value) {
            sp.edit().putBoolean("buyApplication", value).apply()
        }
    var gameCount: Int
        get() {
            // For example, with gameMode USUAL this reads the key "gameCountUSUAL", and a missing
            // key gives 0.
            return sp.getInt("gameCount${gameMode.name}", 0)
        }
        set(value) {
            sp.edit().putInt("gameCount${gameMode.name}", value).apply()
        }

    fun getGameCount(type: GameType): Int {
        return sp.getInt("gameCount${type.name}", 0)
    }

    var gameMode: GameType
        get() {
            return GameType.valueOf(sp.getString("gameMode", GameType.USUAL.name)!!)
        }
        set(value) {
            sp.edit().putString("gameMode", value.name).apply()
        }

    var winCount: Int
        get() {
            return sp.getInt("winCount${gameMode.name}", 0)
        }
        set(value) {
            sp.edit().putInt("winCount${gameMode.name}", value).apply()
        }

    fun getWinCount(type: GameType): Int {
        return sp.getInt("winCount${type.name}", 0)
    }

    var loseCount: Int
        get() {
            return sp.getInt("loseCount${gameMode.name}", 0)
        }
        set(value) {
            sp.edit().putInt("loseCount${gameMode.name}", value).apply()
        }

    fun getLoseCount(type: GameType): Int {
        return sp.getInt("loseCount${type.name}", 0)
    }

    var firstStart: Boolean
        get() {
            return sp.getBoolean("firstStart", true)
        }
        set(value) {
            sp.edit().putBoolean("firstStart", value).apply()
        }

    companion object{
        private const val TAG = "SharedPreferences"
    }
}
