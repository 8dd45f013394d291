/*
 * Maps each app screen to its fragment for Cicerone navigation. Each SupportAppScreen subclass
 * creates a new fragment every time getFragment is called, so the router, not these classes,
 * decides when a screen is shown or replaced.
 */
package app.lotto.bestgame

import androidx.fragment.app.Fragment
import app.lotto.bestgame.fragments.GameFragment
import app.lotto.bestgame.fragments.LanguageFragment
import app.lotto.bestgame.fragments.RulesFragment
import app.lotto.bestgame.fragments.SettingsFragment
import app.lotto.bestgame.fragments.StartFragment
import app.lotto.bestgame.fragments.StatisticsFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * The screens are nested classes rather than objects, so callers construct one instance per
 * navigation command.
 */
object Screens {
    class StartScreen : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return StartFragment()
        }
    }

    class GameScreen : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return GameFragment()
        }
    }

    class SettingsScreen : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return SettingsFragment()
        }
    }

    class RulesScreen : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return RulesFragment()
        }
    }

    class StatisticsScreen : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return StatisticsFragment()
        }
    }

    class LanguageScreen : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return LanguageFragment()
        }
    }
}
