/*
 * Language picker: tapping either option saves its code, clears the first-start flag and recreates
 * the host activity. The two handlers differ only in the code they write.
 */
package app.lotto.bestgame.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.lotto.bestgame.R
import app.lotto.bestgame.SharedData
import org.koin.android.ext.android.inject

class LanguageFragment : BaseFragment() {

    private val sharedPreference by inject<SharedData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_language, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<LinearLayout>(R.id.ru).setOnClickListener {
            sharedPreference.language = "ru"
            sharedPreference.firstStart = false
            // The safe call skips the restart when the fragment has no activity, yet both
            // preference writes above have already happened.
            activity?.recreate()
        }

        view.findViewById<LinearLayout>(R.id.en).setOnClickListener {
            sharedPreference.language = "en"
            sharedPreference.firstStart = false
            activity?.recreate()
        }
    }

    override val TAG = "LanguageFragment"
}
