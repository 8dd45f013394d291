/*
 * Rules screen: when its view is created it asks the host for the rules banner, sets the shared
 * header title to the rules string, and makes the header back arrow leave through the router, as a
 * back press does.
 */
package app.lotto.bestgame.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.lotto.bestgame.ActivityCallback
import app.lotto.bestgame.R

class RulesFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_rules, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hosts that do not implement ActivityCallback simply get no banner, and the check avoids
        // a failed cast.
        if (activity is ActivityCallback) {
            (activity as ActivityCallback).showBannerRules()
        }

        view.findViewById<TextView>(R.id.title).text = resources.getString(R.string.rules)
        view.findViewById<ImageView>(R.id.back).apply {
            setOnClickListener {
                router.exit()
            }
        }
    }

    override val TAG: String = "RulesFragment"
}
