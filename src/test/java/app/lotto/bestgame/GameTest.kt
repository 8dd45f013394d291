/*
 * Plays games under Robolectric with Rx io work run inline, so each click plus a short looper idle
 * settles a whole turn before the next check. A ShadowMediaPlayer create listener records every
 * player, giving the clips played in order, and the showing result dialog ends each game loop.
 * Checks cover the deal, the draw, the player's and bots' marks, spoken numbers, SharedData
 * counters and the end-of-game ad.
 */
package app.lotto.bestgame

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.lotto.bestgame.fragments.GameType
import app.lotto.bestgame.fragments.StartFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** A game against the bots, from the start menu through GameFragment, as a person plays it. */
@RunWith(RobolectricTestRunner::class)
class GameTest {

    private val sp = SharedData(RuntimeEnvironment.getApplication())
    private val players = mutableListOf<ShadowMediaPlayer>()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Runs Rx io work on the calling thread, so it finishes inside the click that starts it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Gives every media source default info; ShadowMediaPlayer needs it before it will prepare
        // or play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        sp.firstStart = false
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        stopKoin()
    }

    /**
     * Moves the main looper's clock 50 ms, so tasks posted with up to that delay run as well.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun click(view: View) {
        view.performClick()
        idle()
    }

    private fun openGame() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(activity.findViewById(R.id.start_game))
    }

    private fun card(id: Int) = activity.findViewById<RecyclerView>(id)

    private fun cells(id: Int) = (card(id).adapter as LotoAdapter).dataSet

    private fun current() = activity.findViewById<TextView>(R.id.barrel_current).text.toString().toInt()

    private fun playedClips() = players.map { activity.resources.getResourceEntryName(it.sourceResId) }

    /** Taps the cell of [card] that holds [number]; false when the card lacks it. */
    private fun tap(card: Int, number: Int): Boolean {
        // Looks the position up by value; values are unique within a card.
        val position = cells(card).indexOfFirst { it.value == number }
        if (position == -1) return false
        // A position that is not laid out has no holder and fails here.
        click(card(card).findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.valueTV))
        return true
    }

    /** Draws barrels and marks each on the player's cards until the result dialog shows. */
    private fun playToTheEnd(): List<Int> {
        val drawn = mutableListOf<Int>()
        click(activity.findViewById(R.id.startBtn))
        while (!resultShown()) {
            val number = current()
            // Each number may come once per game, within 1 to 50.
            assertFalse("$number drawn twice", number in drawn)
            assertTrue(number in 1..50)
            drawn.add(number)
            // Bots mark by themselves: every drawn number they hold must already be selected.
            for (bot in listOf(R.id.botOneCardOne, R.id.botOneCardTwo, R.id.botTwoCardOne, R.id.botTwoCardTwo)) {
                assertTrue(cells(bot).filter { it.value in drawn }.all { it.isSelected })
            }
            // map taps both cards before any checks, so a number on both cards gets marked on
            // both.
            val marked = listOf(R.id.myCardOne, R.id.myCardTwo).map { tap(it, number) }.any { it }
            // A successful mark plays the barrel clip.
            if (marked) assertEquals("barrel", playedClips().last())
            // A mark can end the game, so no further barrel is asked for.
            if (resultShown()) break
            click(activity.findViewById(R.id.barrel_current))
            if (!resultShown()) {
                // After a new draw the previous number shows in barrel_last.
                assertEquals(number.toString(), activity.findViewById<TextView>(R.id.barrel_last).text.toString())
            }
        }
        return drawn
    }

    private fun resultShown() = ShadowDialog.getLatestDialog()?.isShowing == true

    private fun result() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.resultGameTitle).text.toString()

    @Test
    fun wholeGameFromTheStartMenu() {
        openGame()
        val cards = listOf(R.id.myCardOne, R.id.myCardTwo, R.id.botOneCardOne, R.id.botOneCardTwo,
            R.id.botTwoCardOne, R.id.botTwoCardTwo)
        for (card in cards) {
            val cells = cells(card)
            assertEquals(25, cells.size)
            val numbers = cells.mapNotNull { it.value }
            assertEquals(15, numbers.toSet().size)
            // Each row of five holds three numbers and two blanks.
            for (line in 0..4) assertEquals(3, (0..4).count { cells[line * 5 + it].value != null })
            cells.forEachIndexed { index, cell ->
                val column = index % 5
                // Column 0 takes 1..9, columns 1 to 3 take their tens (column 2: 20..29), and
                // column 4 takes 40..50.
                val range = if (column == 0) 1..9 else if (column == 4) 40..50 else column * 10..column * 10 + 9
                cell.value?.let { assertTrue("$it in column $column", it in range) }
            }
        }
        val cell = card(R.id.myCardOne).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.valueTV)
        // Cell text must be 17 sp: pixel size over scaledDensity.
        assertEquals(17f, cell.textSize / activity.resources.displayMetrics.scaledDensity, 0.01f)
        val before = cells(R.id.myCardOne).map { it.value } + cells(R.id.myCardTwo).map { it.value }
        click(activity.findViewById(R.id.updateBtn))
        // updateBtn must deal new numbers to the player's cards.
        assertNotEquals(before, cells(R.id.myCardOne).map { it.value } + cells(R.id.myCardTwo).map { it.value })

        val drawn = playToTheEnd()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.start_box).visibility)
        // One woman_en clip per drawn number, in draw order, with the default voice and language.
        assertEquals(drawn.map { "woman_en_$it" }, playedClips().filter { it.startsWith("woman") })
        val won = result() == "You won!"
        assertTrue(result(), won || result() == "Player 1 won" || result() == "Player 2 won")
        // One game, counted as a win or a loss by the dialog's title.
        assertEquals(listOf(1, if (won) 1 else 0, if (won) 0 else 1), listOf(sp.gameCount, sp.winCount, sp.loseCount))

        click(ShadowDialog.getLatestDialog().findViewById(R.id.btOk))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is StartFragment)
        // Closing the result goes back to the start menu and shows the game-end unit.
        assertEquals(listOf("shown ca-app-pub-0000000000000000/0000000003"),
            ShadowLog.getLogsForTag("Ads").map { it.msg }.filter { it.startsWith("shown") })
    }

    @Test
    fun playerMarksOnlyTheCurrentOrPreviousBarrel() {
        openGame()
        click(activity.findViewById(R.id.startBtn))
        // Draws until the current barrel is on the first card; one more draw makes it the previous
        // one.
        while (cells(R.id.myCardOne).none { it.value == current() }) click(activity.findViewById(R.id.barrel_current))
        val previous = current()
        click(activity.findViewById(R.id.barrel_current))
        // A number on the card that is neither the current nor the previous barrel.
        val other = cells(R.id.myCardOne).first { it.value != null && it.value != previous && it.value != current() }

        tap(R.id.myCardOne, other.value!!)
        assertFalse(other.isSelected)
        tap(R.id.myCardOne, previous)
        assertTrue(cells(R.id.myCardOne).first { it.value == previous }.isSelected)
    }

    @Test
    fun pvpGameNamesTwoBotsAndCountsOnceInItsMode() {
        sp.gameMode = GameType.PVP
        openGame()
        val names = listOf(R.id.playerOne, R.id.playerTwo).map { activity.findViewById<TextView>(it).text.toString() }
        assertTrue(Names.names.containsAll(names))
        assertNotEquals(names[0], names[1])

        playToTheEnd()
        // A tap after the game ends must not count a second game.
        click(activity.findViewById(R.id.barrel_current))
        assertEquals(1, sp.getGameCount(GameType.PVP))
        assertEquals(1, sp.getWinCount(GameType.PVP) + sp.getLoseCount(GameType.PVP))
        assertEquals(0, sp.getGameCount(GameType.USUAL))
    }
}
