/*
 * Settings screen: it fills the shared header, opens a privacy document in another app, and binds
 * two spinners, voice and language, to stored preferences. Each spinner shows a title array, while
 * a parallel value array, matched by position, holds what gets saved. The stored value first picks
 * the starting item, then a listener writes each new choice back. A language change is also
 * reported to the host.
 */
package app.lotto.bestgame.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import app.lotto.bestgame.ActivityCallback
import app.lotto.bestgame.R
import app.lotto.bestgame.SharedData
import org.koin.android.ext.android.inject

class SettingsFragment : BaseFragment() {

    private val sharedPreference by inject<SharedData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.title).text = resources.getString(R.string.settings)
        view.findViewById<ImageView>(R.id.back).apply {
            setOnClickListener {
                router.exit()
            }
        }
        // Hands the document link to whatever app handles an ACTION_VIEW intent for it.
        view.findViewById<TextView>(R.id.gdpr).apply {
            setOnClickListener {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://docs.google.com/document/d/DOCUMENT_ID/edit")
                    )
                )
            }
        }

        // voiceTitle supplies labels only. Its entries must line up one-to-one with voiceValues,
        // since the item at position n is saved as voiceValues[n].
        val adapter = ArrayAdapter(
            requireContext(), R.layout.dropdown_settings,
            resources.getStringArray(R.array.voiceTitle)
        )
        adapter.setDropDownViewResource(R.layout.dropdown_settings)
        view.findViewById<AppCompatSpinner>(R.id.voice_spinner).apply {
            this.adapter = adapter
        }

        val values = resources.getStringArray(R.array.voiceValues).toList()
        view.findViewById<AppCompatSpinner>(R.id.voice_spinner).apply {
            // Maps the stored VoiceType name back to a position. If no entry equals it,
            // indexOfFirst yields -1, and that value is passed on.
            setSelection(values.indexOfFirst { it == sharedPreference.voiceType.name })
        }

        view.findViewById<AppCompatSpinner>(R.id.voice_spinner).apply {
            this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // valueOf throws IllegalArgumentException unless the chosen string exactly
                    // equals a VoiceType constant name, so each voiceValues entry must be one.
                    sharedPreference.voiceType = VoiceType.valueOf(resources.getStringArray(R.array.voiceValues)[position])
                }
            }
        }

        val adapterLang = ArrayAdapter(
            requireContext(), R.layout.dropdown_settings,
            resources.getStringArray(R.array.language)
        )
        adapterLang.setDropDownViewResource(R.layout.dropdown_settings)
        view.findViewById<AppCompatSpinner>(R.id.lang_spinner).apply {
            this.adapter = adapterLang
        }

        val valuesLang = resources.getStringArray(R.array.languageValues).toList()
        view.findViewById<AppCompatSpinner>(R.id.lang_spinner).apply {
            // Same lookup for the language code; a code not listed in languageValues gives -1.
            setSelection(valuesLang.indexOfFirst { it == sharedPreference.language })
        }

        view.findViewById<AppCompatSpinner>(R.id.lang_spinner).apply {
            this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The code is saved before the host hears of it, so an ActivityCallback host
                    // finds the new value already stored. Other hosts get only the saved
                    // preference.
                    val lang = resources.getStringArray(R.array.languageValues)[position]
                    sharedPreference.language = lang
                    if (activity is ActivityCallback) {
                        (activity as ActivityCallback).localeChanged(lang)
                    }
                }
            }
        }
    }

    override val TAG: String = "SettingsFragment"

}
