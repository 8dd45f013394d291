// Stand-in: the app's Cicerone 5 navigator and screen, handed on to Cicerone 7.1's androidx ones.
package ru.terrakok.cicerone.android.support

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.github.terrakok.cicerone.androidx.AppNavigator
import com.github.terrakok.cicerone.androidx.FragmentScreen

typealias SupportAppNavigator = AppNavigator

abstract class SupportAppScreen : FragmentScreen {
    abstract fun getFragment(): Fragment

    override fun createFragment(factory: FragmentFactory): Fragment = getFragment()
}
