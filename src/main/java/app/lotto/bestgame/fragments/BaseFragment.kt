/*
 * Base for app screens: it injects the shared Router, exits through it on a back press, and logs
 * an "Info" analytics event with the subclass TAG and the current time each time its view is
 * created. Subclasses must supply TAG and keep calling super.onViewCreated, or the event is not
 * logged.
 */
package app.lotto.bestgame.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.android.ext.android.inject
import ru.terrakok.cicerone.Router

abstract class BaseFragment : Fragment(), BackButtonListener {

    val router by inject<Router>()

    /**
     * Always reports the press as handled, after asking the router to leave this screen.
     */
    override fun onBackPressed(): Boolean {
        router.exit()
        return true
    }

    abstract val TAG: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = Bundle()
        bundle.putString("fragment", TAG)
        bundle.putLong("open_time", System.currentTimeMillis())
        FirebaseAnalytics.getInstance(requireContext()).logEvent("Info", bundle)
    }
}
