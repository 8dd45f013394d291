/*
 * Starts Koin once per process with one shared SharedData and the router and navigator holder of a
 * single Cicerone, so screens and activities resolve the same instances.
 */
package app.lotto.bestgame

import android.app.Application
import com.github.terrakok.cicerone.Cicerone
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        val cicerone = Cicerone.create()
        startKoin {
            androidContext(this@App)
            modules(module {
                single { SharedData(androidContext()) }
                single { cicerone.router }
                single { cicerone.getNavigatorHolder() }
            })
        }
    }
}
