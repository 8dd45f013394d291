/*
 * Lets a screen handle back presses and report if handled.
 */
package app.lotto.bestgame.fragments

interface BackButtonListener {
    fun onBackPressed(): Boolean
}
