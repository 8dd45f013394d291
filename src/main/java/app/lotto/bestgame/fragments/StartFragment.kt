/*
 * Shows the start menu: four entries hand a screen object to the router, and the mode entry opens
 * a modal dialog for choosing the game mode. That dialog's spinner reads the current mode from the
 * injected SharedData and writes each new pick back to it. Spinner positions are matched to
 * GameType.values() by index, so the modeTitle string array has to list its titles in the same
 * order as the enum constants.
 */
package app.lotto.bestgame.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import app.lotto.bestgame.R
import app.lotto.bestgame.Screens
import app.lotto.bestgame.SharedData
import org.koin.android.ext.android.inject

class StartFragment : BaseFragment() {

    /**
     * Koin's inject() resolves this lazily, so SharedData is looked up on first use rather than
     * when the fragment is built.
     */
    private val sharedPreference: SharedData by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_start, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.start_game).setOnClickListener {
            router.navigateTo(Screens.GameScreen())
        }
        view.findViewById<TextView>(R.id.statistics).setOnClickListener {
            router.navigateTo(Screens.StatisticsScreen())
        }
        view.findViewById<TextView>(R.id.settings).setOnClickListener {
            router.navigateTo(Screens.SettingsScreen())
        }
        view.findViewById<TextView>(R.id.rules).setOnClickListener {
            router.navigateTo(Screens.RulesScreen())
        }
        view.findViewById<TextView>(R.id.mode).setOnClickListener {
            selectGameMode()
        }
    }

    private fun selectGameMode(){
        val curGame = sharedPreference.gameMode
        // Inflated with no parent because the dialog, not this fragment's hierarchy, becomes the
        // view's container.
        val selectModeLayout = LayoutInflater.from(requireContext()).inflate(R.layout.select_mode_layout, null)
        val builder = AlertDialog.Builder(requireContext(), R.style.DialogStyle)
        builder.setView(selectModeLayout)
        // With cancelling turned off, back presses and outside taps do not close the dialog, so
        // the OK button is its only way out.
        builder.setCancelable(false)
        val dialog = builder.show()
        selectModeLayout.findViewById<Button>(R.id.btOk).setOnClickListener {
            dialog.dismiss()
        }
        val spinnerView = selectModeLayout.findViewById<AppCompatSpinner>(R.id.game_mode_spinner)
        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.dropdown_layout,
            resources.getStringArray(R.array.modeTitle)
        )
        adapter.setDropDownViewResource(R.layout.dropdown_layout)
        spinnerView.adapter = adapter
        // The enum's index doubles as the spinner row; for example, the second GameType constant
        // preselects the second modeTitle entry.
        val position = GameType.values().indexOf(curGame)
        spinnerView.setSelection(position)
        // The listener is attached after setSelection, but the spinner can still report the
        // initial selection once laid out, which just writes the current mode back.
        spinnerView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each pick is saved at once, so OK only dismisses and there is no step that
                // reverts the choice.
                sharedPreference.gameMode = GameType.values()[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    }

    override val TAG: String = "StartFragment"
}
