/*
 * Launches the activity the manifest names as launcher for the package, inside the manifest's
 * Application, and checks which fragment fills fragment_container: the language screen on a first
 * start, the start menu once firstStart is false.
 */
package app.lotto.bestgame

import app.lotto.bestgame.fragments.LanguageFragment
import app.lotto.bestgame.fragments.StartFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start: the manifest's launcher activity in the manifest's Application (README's start). */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun firstStartShowsLanguageThenStartMenu() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric builds the Application class the manifest declares.
        assertTrue(app is App)
        assertTrue(launch() is LanguageFragment)

        SharedData(app).firstStart = false
        assertTrue(launch() is StartFragment)
    }

    private fun launch(): Any? {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher class must be a MainActivity subclass; asSubclass throws otherwise.
        val activityClass = Class.forName(intent.component!!.className).asSubclass(MainActivity::class.java)
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        val screen = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        // Printed for reading the run only; nothing checks it.
        println("${app.javaClass.simpleName} started ${activityClass.simpleName}: it shows ${screen?.javaClass?.simpleName}")
        return screen
    }
}
