/*
 * Fills the statistics screen from counts kept in the injected SharedData. For the usual and PVP
 * modes it shows games, wins and losses, plus a win percentage derived from wins and games. The
 * mode labels come from the same modeTitle array the start menu's spinner uses. The back arrow
 * leaves through the router.
 */
package app.lotto.bestgame.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.lotto.bestgame.ActivityCallback
import app.lotto.bestgame.R
import app.lotto.bestgame.SharedData
import org.koin.android.ext.android.inject

class StatisticsFragment : BaseFragment() {
    private val sharedPreference: SharedData by inject()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_statistics, container, false)
    }

    override val TAG: String = "StatisticsFragment"

    @SuppressLint("ResourceType")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The banner is shown only when the hosting activity implements ActivityCallback;
        // otherwise that step is skipped silently.
        val activity = getActivity()
        if (activity is ActivityCallback)
            activity.showBannerStatistics()
        val gameCount = sharedPreference.getGameCount(GameType.USUAL)
        val gameCountPvp = sharedPreference.getGameCount(GameType.PVP)
        view.findViewById<TextView>(R.id.game_count_usual).text = gameCount.toString()
        view.findViewById<TextView>(R.id.game_count_pvp).text = gameCountPvp.toString()

        val winCountUsual = sharedPreference.getWinCount(GameType.USUAL)
        val winCountPvp = sharedPreference.getWinCount(GameType.PVP)

        view.findViewById<TextView>(R.id.win_count_usual).text = winCountUsual.toString()
        view.findViewById<TextView>(R.id.win_count_pvp).text = winCountPvp.toString()

        view.findViewById<TextView>(R.id.lose_count_usual).text = sharedPreference.getLoseCount(GameType.USUAL).toString()
        view.findViewById<TextView>(R.id.lose_count_pvp).text = sharedPreference.getLoseCount(GameType.PVP).toString()
        // Index 1 labels the PVP column and index 0 the usual column, so the modeTitle array must
        // keep that order.
        view.findViewById<TextView>(R.id.game_mode_pvp).text = resources.getStringArray(R.array.modeTitle)[1]
        view.findViewById<TextView>(R.id.game_mode_usual).text = resources.getStringArray(R.array.modeTitle)[0]

        // The guard avoids dividing by zero games and shows "0" instead. Otherwise wins are
        // divided as a float and scaled, then truncated: 3 wins in 7 games gives 42.857, shown as
        // 42.
        if(gameCount != 0){
            val percent = (winCountUsual.toFloat() / gameCount * 100.0).toInt()
            view.findViewById<TextView>(R.id.win_percent_usual).text = percent.toString()
        } else view.findViewById<TextView>(R.id.win_percent_usual).text = "0"

        if(gameCountPvp != 0){
            val percent = (winCountPvp.toFloat() / gameCountPvp * 100.0).toInt()
            view.findViewById<TextView>(R.id.win_percent_pvp).text = percent.toString()
        } else view.findViewById<TextView>(R.id.win_percent_pvp).text = "0"

        view.findViewById<TextView>(R.id.title).text = resources.getString(R.string.statistics)
        // router.exit() returns to the screen that opened this one.
        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            router.exit()
        }
    }
}
