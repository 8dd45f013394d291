/*
 * Runs one loto round between the user, who holds two cards, and two computer-controlled sides
 * with two cards each. Cards are built on an IO thread as RxJava Singles and delivered to
 * LotoAdapters on the main thread. Each tap on the current barrel draws a number from 1 to 50,
 * marks it on all four bot cards, plays a voice clip and runs checkWin; the user marks their own
 * cards by tapping. The winning side is fixed from the stored game count, and getExcludeData holds
 * back barrels so the other side does not finish first. showGameResult ends the game once, updates
 * the stored counters and returns to the start screen.
 */
package app.lotto.bestgame.fragments

import android.app.AlertDialog
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.lotto.bestgame.ActivityCallback
import app.lotto.bestgame.DataModel
import app.lotto.bestgame.LotoAdapter
import app.lotto.bestgame.Names
import app.lotto.bestgame.R
import app.lotto.bestgame.Screens
import app.lotto.bestgame.SharedData

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Random

import org.koin.android.ext.android.inject

class GameFragment : BaseFragment(), LotoAdapter.ClickListener {

    /**
     * Value of the barrel on screen now; lastDropped keeps the one before it, and itemClick
     * accepts a tap on either.
     */
    private var currentDropped: Int? = null
    private var lastDropped: Int? = null
    /**
     * Plays the voice clip for the drawn number; mediaPlayerSelect plays the short sound for a
     * user's mark. Each is released before it is replaced.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var mediaPlayerSelect: MediaPlayer? = null
    /**
     * Copied from and written back to sharedPreference. It drives whoWinner and grows by one in
     * showGameResult.
     */
    private var gameCount = 0
    /**
     * Set only by showGameResult and cleared by the start button; while true, no barrels are drawn
     * and no second result is shown.
     */
    private var gameEnded = false
    private val compositeDisposable = CompositeDisposable()
    private val sharedPreference: SharedData by inject()
    /**
     * The user's two cards, built with the adapter's default card data and sizing.
     */
    private val playerOneAdapter: LotoAdapter =
        LotoAdapter(this, barrelBackground = R.drawable.barrel_white, selectBackground = R.drawable.ic_select_item_yellow)
    private val playerTwoAdapter: LotoAdapter =
        LotoAdapter(this, barrelBackground = R.drawable.barrel_yellow, selectBackground = R.drawable.ic_select_item_yellow)
    /**
     * The four bot cards share one set of extra constructor arguments; the first bot uses white
     * drawables and the second yellow.
     */
    private val bot1OneAdapter: LotoAdapter =
        LotoAdapter(this, mutableListOf(), 5f, 2, R.drawable.barrel_white_bot, R.drawable.ic_select_item_white)
    private val bot1TwoAdapter: LotoAdapter =
        LotoAdapter(this, mutableListOf(), 5f, 2, R.drawable.barrel_white_bot, R.drawable.ic_select_item_white)
    private val bot2OneAdapter: LotoAdapter =
        LotoAdapter(this, mutableListOf(), 5f, 2, R.drawable.barrel_yellow_bot, R.drawable.ic_select_item_yellow)
    private val bot2TwoAdapter: LotoAdapter =
        LotoAdapter(this, mutableListOf(), 5f, 2, R.drawable.barrel_yellow_bot, R.drawable.ic_select_item_yellow)

    /**
     * Replaced in onViewCreated from the stored game count before any card is filled.
     */
    private var winner = Winner.BOT

    /**
     * Every barrel drawn this game. The contains checks compare newly created DataModel objects,
     * so they depend on DataModel's equality rather than on identity.
     */
    private val barrelsList = mutableListOf<DataModel>()

    /**
     * Shown as long as the mode is not PVP.
     */
    private var bot1Name = "Player 1"
    private var bot2Name = "Player 2"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_game, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        gameCount = sharedPreference.gameCount
        winner = whoWinner(gameCount)

        if (sharedPreference.gameMode == GameType.PVP) {
            // Takes two neighbouring names; at the last position the previous name is used. For
            // example, with 10 names, position 4 gives names 4 and 5, and position 9 gives names 9
            // and 8.
            val position = Random().nextInt(Names.names.size)
            bot1Name = Names.names[position]
            bot2Name = if (position == Names.names.lastIndex) {
                Names.names[position - 1]
            } else {
                Names.names[position + 1]
            }
        }

        requireView().findViewById<TextView>(R.id.playerOne).text = bot1Name
        requireView().findViewById<TextView>(R.id.playerTwo).text = bot2Name

        Log.d(TAG, "Winner $winner")
        // Adapters must be attached before cards are generated. initListener comes last because it
        // also fills the user's cards.
        initAdapters()
        initBotData()
        initListener()
    }

    override fun onDestroyView() {
        // clear rather than dispose, so the same CompositeDisposable can take new subscriptions if
        // the view is created again.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    private fun initListener() {
        // Hides the start box, shows both barrel views and draws the first barrel at once.
        requireView().findViewById<TextView>(R.id.startBtn).setOnClickListener {
            gameEnded = false
            requireView().findViewById<LinearLayout>(R.id.start_box).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.barrel_current).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.barrel_last_box).visibility =
                View.VISIBLE
            getNextValueBarrel()
        }

        requireView().findViewById<TextView>(R.id.barrel_current)
            .setOnClickListener { getNextValueBarrel() }

        // Deals the user two new cards; the bot cards are dealt only once, in initBotData.
        requireView().findViewById<TextView>(R.id.updateBtn).setOnClickListener {
            generateCardInLotto(playerOneAdapter)
            generateCardInLotto(playerTwoAdapter)
        }
        // Deals the first pair of user cards during setup.
        requireView().findViewById<TextView>(R.id.updateBtn).callOnClick()
    }

    private fun generateCardInLotto(lotoAdapter: LotoAdapter) {
        // On an error the adapter's data stays as it was.
        val disposable = generateCardData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                lotoAdapter.setData(it)
            }, {
            })
        compositeDisposable.add(disposable)
    }

    private fun initAdapters() {
        requireView().findViewById<RecyclerView>(R.id.myCardOne).adapter = playerOneAdapter
        requireView().findViewById<RecyclerView>(R.id.myCardTwo).adapter = playerTwoAdapter
        requireView().findViewById<RecyclerView>(R.id.botOneCardOne).adapter = bot1OneAdapter
        // Turned off for each bot card RecyclerView.
        requireView().findViewById<RecyclerView>(R.id.botOneCardOne).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.botOneCardTwo).adapter = bot1TwoAdapter
        requireView().findViewById<RecyclerView>(R.id.botOneCardTwo).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.botTwoCardOne).adapter = bot2OneAdapter
        requireView().findViewById<RecyclerView>(R.id.botTwoCardOne).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.botTwoCardTwo).adapter = bot2TwoAdapter
        requireView().findViewById<RecyclerView>(R.id.botTwoCardTwo).isNestedScrollingEnabled = false
    }

    private fun initBotData() {
        generateCardInLotto(bot1OneAdapter)
        generateCardInLotto(bot1TwoAdapter)
        generateCardInLotto(bot2OneAdapter)
        generateCardInLotto(bot2TwoAdapter)
    }

    // Fixed winner order: the first two games, then a repeating cycle of six
    private fun whoWinner(gameCount: Int): Winner {
        // Indexed from the third game on. Cycle positions 0–5 give player, bot, bot, player,
        // player, bot.
        val winners = listOf(
            Winner.PLAYER,
            Winner.BOT,
            Winner.BOT,
            Winner.PLAYER,
            Winner.PLAYER,
            Winner.BOT,
        )

        // Examples: gameCount 0 gives PLAYER and 1 gives BOT. gameCount 7 gives (7-2)%6 = 5, which
        // is BOT, and gameCount 8 wraps back to index 0, which is PLAYER.
        return when (gameCount - 2) {
            -2 -> Winner.PLAYER
            -1 -> Winner.BOT
            else -> winners[(gameCount - 2) % winners.size]
        }
    }

    companion object {
        /**
         * The index limits 0..4 give five lines and five columns. Three numbers go in each line,
         * so each card holds 15 numbers, the count checkWin looks for. A column never holds more
         * than four.
         */
        private const val MAX_CELL_IN_LINE = 4
        private const val MAX_LINE = 4
        private const val MAX_DIGIT_IN_LINE = 3
        private const val SECOND_LINE = 1
        private const val MAX_DIGIT_IN_COLUMN = 4
    }

    // Fills a 5x5 card column by column (each column has its own range of tens),
    // three numbers per line, then flattens it line by line
    private fun generateCardData(): Single<List<DataModel>> {
        return Single.create { emitter ->
            val listLotto = mutableListOf<MutableList<DataModel>>()
            // listLotto[x][y] uses x for the column and y for the line; every cell starts empty.
            for (i in 0..MAX_CELL_IN_LINE) {
                listLotto.add(mutableListOf<DataModel>().apply {
                    for (j in 0..MAX_CELL_IN_LINE) {
                        add(DataModel())
                    }
                })
            }
            for (line in 0..MAX_LINE) {
                var takeData = MAX_DIGIT_IN_LINE
                // On the first pass over a line, cells are taken at random. Later passes take free
                // cells from left to right until three numbers are placed.
                var isMainGenerate = true
                while (takeData > 0) {
                    for (x in 0..MAX_CELL_IN_LINE) {
                        val innerList = listLotto[x]
                        val numbersInColumn = innerList.count { it.value != null }
                        // Full columns are passed over in every pass.
                        if (numbersInColumn == MAX_DIGIT_IN_COLUMN) continue
                        val item = innerList[line]
                        val skipCell = if (SECOND_LINE == line && isMainGenerate) {
                            numbersInColumn != 0
                        } else {
                            !Random().nextBoolean() && isMainGenerate
                        }
                        if (item.value != null || skipCell) continue

                        takeData--
                        item.value = DataModel().apply {
                            value = generateInt(x)
                            while (innerList.contains(this)) {
                                value = generateInt(x)
                            }
                        }.value

                        if (takeData == 0) break
                    }
                    isMainGenerate = false
                }
            }

            val result = mutableListOf<DataModel>()
            for (y in 0..MAX_CELL_IN_LINE) {
                for (x in 0..MAX_CELL_IN_LINE) {
                    result.add(listLotto[x][y])
                }
            }

            emitter.onSuccess(result)
        }
    }

    private fun generateInt(j: Int): Int {
        // Column 0 gives 1–9. Columns 1–3 give j*10 to j*10+9, so column 2 gives 20–29. Column 4
        // gives 40–50, which matches the barrel range.
        val min = j * 10
        return when (min) {
            0 -> Random().nextInt(9) + 1
            else -> {
                min + when {
                    j >= MAX_CELL_IN_LINE -> Random().nextInt(11)
                    else -> Random().nextInt(10)
                }
            }
        }
    }

    // Barrels to hold back so that the side that is not meant to win does not finish first
    private fun getExcludeData(): List<DataModel> {
        // Numbers still unmarked on each card.
        val bot1OneExcludeList = bot1OneAdapter.dataSet.filter {
            !it.isSelected && it.value != null
        }
        val bot1TwoExcludeList = bot1TwoAdapter.dataSet.filter {
            !it.isSelected && it.value != null
        }

        val playerOneExcludeList = playerOneAdapter.dataSet.filter {
            !it.isSelected && it.value != null
        }
        val playerTwoExcludeList = playerTwoAdapter.dataSet.filter {
            !it.isSelected && it.value != null
        }
        var result = mutableListOf<DataModel>()


        val playerWinnerData = (playerOneExcludeList + playerTwoExcludeList).distinct()
        // The user's unmarked numbers that are not on the first bot's cards. When exactly one is
        // left, it is held back. For example, if the user waits on 7, 12 and 33, and bot 1 waits
        // on 12, 33 and 41, then 7 is held back. The second bot is not considered here.
        if (winner == Winner.BOT) {
            val bot1WinnerData = (bot1OneExcludeList + bot1TwoExcludeList).distinct()
            val sharedWithBot1 =
                playerWinnerData.intersect(bot1WinnerData)
            val playerWinner = playerWinnerData.filter { !sharedWithBot1.contains(it) }
            if (playerWinner.size == 1) {
                result = playerWinner.toMutableList()
            }
        } else {
            // Each bot's unmarked numbers that the user does not share. When both lists are
            // non-empty and either has exactly one entry, the first of each is held back. For
            // example, bot 1 {5} and bot 2 {22, 30} hold back 5 and 22.
            val bot2OneExcludeList = bot2OneAdapter.dataSet.filter {
                !it.isSelected && it.value != null
            }
            val bot2TwoExcludeList = bot2TwoAdapter.dataSet.filter {
                !it.isSelected && it.value != null
            }
            val bot1WinnerData = (bot1OneExcludeList + bot1TwoExcludeList).distinct()
            val bot2WinnerData = (bot2OneExcludeList + bot2TwoExcludeList).distinct()

            val sharedWithBot1 = playerWinnerData.intersect(bot1WinnerData)
            val sharedWithBot2 = playerWinnerData.intersect(bot2WinnerData)
            val bot1Winner = bot1WinnerData.filter { !sharedWithBot1.contains(it) }
            val bot2Winner = bot2WinnerData.filter { !sharedWithBot2.contains(it) }

            if ((bot1Winner.size == 1 || bot2Winner.size == 1) &&
                bot1Winner.isNotEmpty() &&
                bot2Winner.isNotEmpty()
            ) {
                result = mutableListOf<DataModel>().apply {
                    add(bot1Winner.first())
                    add(bot2Winner.first())
                }
            }
        }

        return result
    }

    /**
     * Locks on the fragment instance, the same lock showGameResult uses.
     */
    @Synchronized
    private fun getNextValueBarrel() {
        if (gameEnded) {
            return
        }
        var count = 0

        requireView().findViewById<TextView>(R.id.barrel_current).isEnabled = false

        // All 50 barrels are out with no winner. The result is passed as null, so neither the win
        // nor the loss count changes.
        if (barrelsList.size >= 50) {
            val gameOverText = getString(R.string.game_over)
            showGameResult(gameOverText, null)
            barrelsList.clear()
            return
        }

        var nextBarrel = DataModel().apply { value = Random().nextInt(50) + 1 }
        // With 49 barrels drawn, only one is left, so nothing is held back.
        val excludeBarrels = if (barrelsList.size >= (50 - 1)) listOf() else getExcludeData()

        // Held-back barrels are avoided for at most 1000 redraws; after that any barrel not yet
        // drawn is taken. Fewer than 50 are drawn here, so the loop always ends.
        while ((barrelsList.contains(nextBarrel) || (excludeBarrels.contains(nextBarrel) && count < 1000)) && !gameEnded) {
            nextBarrel = DataModel().apply { value = Random().nextInt(50) + 1 }
            count++
        }

        barrelsList.add(nextBarrel)

        // Moves the shown barrel to the last slot before the new one replaces it.
        lastDropped = currentDropped
        requireView().findViewById<TextView>(R.id.barrel_last).text =
            currentDropped?.toString() ?: ""
        currentDropped = nextBarrel.value
        requireView().findViewById<TextView>(R.id.barrel_current).text =
            currentDropped.toString()
        // Bot cards are marked automatically; the user's cards change only through itemClick.
        itemSelect(nextBarrel)

        // Stops a clip that is still playing, so voices never overlap.
        mediaPlayer?.release()
        mediaPlayer = null
        currentDropped?.let {
            mediaPlayer?.release()
            mediaPlayer = null
            // The raw resource is looked up by name, so a clip must exist for every voice,
            // language and number. create returns null when a clip can't be played, and the ?.
            // calls then skip playback.
            mediaPlayer = MediaPlayer.create(requireContext(), getAudioFile(it))
            mediaPlayer?.setOnCompletionListener {
                mediaPlayer?.release()
                mediaPlayer = null
            }
            mediaPlayer?.start()
        }

        requireView().findViewById<TextView>(R.id.barrel_current).isEnabled = true
    }

    /**
     * Marks the item on both user cards, then checks for a winner.
     */
    private fun checkClick(item: DataModel) {
        playerOneAdapter.updateData(item)
        playerTwoAdapter.updateData(item)

        checkWin()
    }

    override fun itemClick(item: DataModel) {
        // A tap counts only for the current or the previous barrel, which gives the user one draw
        // of grace.
        if (item.value == lastDropped || item.value == currentDropped) {
            item.isSelected = true
            playerOneAdapter.updateData(item)
            playerTwoAdapter.updateData(item)

            checkWin()
            mediaPlayerSelect?.release()
            mediaPlayerSelect = null
            mediaPlayerSelect = MediaPlayer.create(requireContext(), R.raw.barrel)
            mediaPlayerSelect?.setOnCompletionListener {
                mediaPlayerSelect?.release()
                mediaPlayerSelect = null
            }
            mediaPlayerSelect?.start()
        }
    }


    private fun itemSelect(item: DataModel) {
        // The drawn barrel itself is marked as selected before each bot adapter receives it.
        item.isSelected = true
        bot1OneAdapter.updateData(item)
        bot1TwoAdapter.updateData(item)
        bot2OneAdapter.updateData(item)
        bot2TwoAdapter.updateData(item)

        checkWin()
    }

    private fun checkWin() {
        // A side wins only when both of its cards have all 15 numbers marked. The user is checked
        // first, then bot 1, then bot 2, so a tie on one draw goes to the earlier side.
        if (playerOneAdapter.dataSet.count { it.isSelected } == 15) {
            if (playerTwoAdapter.dataSet.count { it.isSelected } == 15) {
                val youText = getString(R.string.win_you)
                showGameResult(youText, false)
                return
            }
        }

        if (bot1OneAdapter.dataSet.count { it.isSelected } == 15) {
            if (bot1TwoAdapter.dataSet.count { it.isSelected } == 15) {
                val youLoseText = getString(R.string.win_bot, bot1Name)

                showGameResult(youLoseText, true)

                return
            }
        }

        if (bot2OneAdapter.dataSet.count { it.isSelected } == 15) {
            if (bot2TwoAdapter.dataSet.count { it.isSelected } == 15) {
                val youLoseText = getString(R.string.win_bot, bot2Name)
                showGameResult(youLoseText, true)
                return
            }
        }
    }

    @Synchronized
    private fun showGameResult(gameResult: String, isLoses: Boolean?) {
        // checkWin can run on every mark, and the 50-barrel path can also call here, so this guard
        // makes sure counters and the dialog change only once per game.
        if (gameEnded) {
            return
        }
        gameEnded = true
        gameCount++
        sharedPreference.gameCount = gameCount
        // true counts a loss and false a win. null, used when the barrels run out, changes
        // neither.
        when (isLoses) {
            true -> {
                sharedPreference.loseCount = sharedPreference.loseCount + 1
            }

            false -> {
                sharedPreference.winCount = sharedPreference.winCount + 1
            }

            else -> {}
        }

        val resultLayout =
            LayoutInflater.from(requireContext()).inflate(R.layout.result_game_layout, null)
        val builderDialog = AlertDialog.Builder(requireContext(), R.style.DialogStyle)
        builderDialog.setView(resultLayout)
        // The dialog cannot be cancelled, so OK is the only way out. It dismisses the dialog, asks
        // an ActivityCallback host for its banner and makes the start screen the new root.
        builderDialog.setCancelable(false)
        val dialog = builderDialog.show()

        resultLayout.findViewById<Button>(R.id.btOk).setOnClickListener {
            dialog.dismiss()
            (activity as? ActivityCallback)?.showBannerGameEnd()
            router.newRootScreen(Screens.StartScreen())
        }

        resultLayout.findViewById<TextView>(R.id.resultGameTitle).text = gameResult
    }

    private fun getAudioFile(number: Int): Int {
        // Builds a raw resource name such as woman_<language>_17 for number 17. getIdentifier
        // returns 0 when no resource has that name.
        val gender = if(sharedPreference.voiceType == VoiceType.WOMAN) "woman" else "man"
        return resources.getIdentifier(
            "${gender}_${sharedPreference.language}_${number}",
            "raw",
            requireActivity().packageName
        )
    }

    /**
     * Tag used by the Log.d call in onViewCreated.
     */
    override val TAG = "GameFragment"
}
