/*
 * Reads the stored language on every attach and wraps the context through LocaleHelper before
 * AppCompat sees it.
 */
package app.lotto.bestgame

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

/**
 * Applies the saved language to the activity's context, so a recreated activity shows it.
 */
open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, SharedData(newBase).language))
    }
}
