/*
 * Walks the menus from a set-up MainActivity, clicking views and idling the main looper so
 * fragment changes settle before each check. The current screen is the fragment in
 * fragment_container, and ad and analytics effects are read from the stubs' log tags. Each test
 * writes SharedData before building the activity, which reads it while starting, and stops Koin
 * afterwards.
 */
package app.lotto.bestgame

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import app.lotto.bestgame.fragments.GameFragment
import app.lotto.bestgame.fragments.GameType
import app.lotto.bestgame.fragments.RulesFragment
import app.lotto.bestgame.fragments.SettingsFragment
import app.lotto.bestgame.fragments.StartFragment
import app.lotto.bestgame.fragments.StatisticsFragment
import app.lotto.bestgame.fragments.VoiceType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The menu screens, each reached through MainActivity as a person would. */
@RunWith(RobolectricTestRunner::class)
class MenuTest {

    private val sp = SharedData(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = stopKoin()

    /**
     * firstStart decides which screen opens: true gives the language choice.
     */
    private fun start(firstStart: Boolean = false): ActivityController<MainActivity> {
        sp.firstStart = firstStart
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(view: View) {
        view.performClick()
        idle()
    }

    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.fragment_container)

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun adsShown() = ShadowLog.getLogsForTag("Ads").map { it.msg }.filter { it.startsWith("shown") }

    @Test
    fun languageChoiceShowsStartMenuInThatLanguage() {
        val controller = start(firstStart = true)
        // Picking Russian saves it and clears firstStart, and the start menu then shows in
        // Russian.
        click(controller.get().findViewById(R.id.ru))

        assertEquals("ru", sp.language)
        assertFalse(sp.firstStart)
        val activity = controller.get()
        assertTrue(activity.screen() is StartFragment)
        assertEquals("Начать игру", activity.text(R.id.start_game))
    }

    @Test
    fun startMenuOpensEachScreenAndBackReturns() {
        val activity = start().get()
        val screens = mapOf(
            R.id.start_game to GameFragment::class.java, R.id.statistics to StatisticsFragment::class.java,
            R.id.settings to SettingsFragment::class.java, R.id.rules to RulesFragment::class.java
        )
        // System back must pop each screen to the start menu.
        for ((button, screen) in screens) {
            click(activity.findViewById(button))
            assertEquals(screen, activity.screen()!!.javaClass)
            activity.onBackPressed()
            idle()
            assertTrue(activity.screen() is StartFragment)
        }
        // The same three screens also offer their own back button; the game screen is left out.
        for (button in listOf(R.id.statistics, R.id.settings, R.id.rules)) {
            click(activity.findViewById(button))
            click(activity.findViewById(R.id.back))
            assertTrue(activity.screen() is StartFragment)
        }
        // Each screen reports itself when opened; the analytics stub logs the Bundle's text, hence
        // the fragment= match.
        val logged = ShadowLog.getLogsForTag("FirebaseAnalytics").joinToString { it.msg }
        for (tag in listOf("StartFragment", "GameFragment", "StatisticsFragment", "SettingsFragment", "RulesFragment")) {
            assertTrue(logged, logged.contains("Info Bundle[{fragment=$tag"))
        }

        // Back on the start menu has nothing to pop and finishes the activity.
        activity.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun modeDialogSavesThePickedMode() {
        val activity = start().get()
        click(activity.findViewById(R.id.mode))
        val dialog = ShadowDialog.getLatestDialog()
        val spinner = dialog.findViewById<Spinner>(R.id.game_mode_spinner)
        // The spinner offers the modes in GameType order, so position equals ordinal.
        assertEquals(listOf("Usual", "PvP"), (0..1).map { spinner.adapter.getItem(it) })
        assertEquals(0, spinner.selectedItemPosition)

        // Selecting saves at once, before OK is tapped.
        spinner.setSelection(GameType.PVP.ordinal)
        idle()
        assertEquals(GameType.PVP, sp.gameMode)
        click(dialog.findViewById(R.id.btOk))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun statisticsShowsEachModeAndAsksForItsAd() {
        sp.gameMode = GameType.USUAL
        sp.gameCount = 3
        sp.winCount = 2
        sp.loseCount = 1
        val activity = start().get()
        click(activity.findViewById(R.id.statistics))

        assertEquals("Statistics", activity.text(R.id.title))
        // Win percent is wins times 100 over games, truncated: 2 of 3 gives 66.
        assertEquals(listOf("Usual", "3", "2", "1", "66"),
            listOf(R.id.game_mode_usual, R.id.game_count_usual, R.id.win_count_usual, R.id.lose_count_usual,
                R.id.win_percent_usual).map { activity.text(it) })
        // With no PvP games the percent shows 0 rather than failing on zero games.
        assertEquals(listOf("PvP", "0", "0"),
            listOf(R.id.game_mode_pvp, R.id.game_count_pvp, R.id.win_percent_pvp).map { activity.text(it) })
        // The statistics screen shows the unit ending 2.
        assertEquals(listOf("shown ca-app-pub-0000000000000000/0000000002"), adsShown())
    }

    @Test
    fun settingsSaveVoiceAndSwitchLanguageWithoutLoop() {
        val controller = start()
        val activity = controller.get()
        click(activity.findViewById(R.id.settings))
        // Opening settings must leave the activity in place; only a changed language recreates it.
        assertSame(activity, controller.get())
        assertEquals("Settings", activity.text(R.id.title))

        val voice = activity.findViewById<Spinner>(R.id.voice_spinner)
        // Woman is the default voice; spinner positions follow VoiceType order.
        assertEquals(VoiceType.WOMAN.ordinal, voice.selectedItemPosition)
        voice.setSelection(VoiceType.MAN.ordinal)
        idle()
        assertEquals(VoiceType.MAN, sp.voiceType)

        click(activity.findViewById(R.id.gdpr))
        // The GDPR button opens an https page through ACTION_VIEW.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https", intent.data!!.scheme)

        val lang = activity.findViewById<Spinner>(R.id.lang_spinner)
        assertEquals("English", lang.selectedItem)
        // Position 0 is Russian: choosing it saves ru and a new activity instance shows the start
        // menu in Russian.
        lang.setSelection(0)
        idle()
        assertEquals("ru", sp.language)
        assertNotSame(activity, controller.get())
        assertEquals("Начать игру", controller.get().text(R.id.start_game))
    }

    @Test
    fun rulesShowTheirTextAndAskForTheirAd() {
        val activity = start().get()
        click(activity.findViewById(R.id.rules))

        assertEquals("Rules", activity.text(R.id.title))
        val found = ArrayList<View>()
        // The rules text must appear in exactly one view.
        activity.window.decorView.findViewsWithText(found, activity.getString(R.string.rules_text), View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, found.size)
        // Rules show the unit ending 1.
        assertEquals(listOf("shown ca-app-pub-0000000000000000/0000000001"), adsShown())
    }
}
