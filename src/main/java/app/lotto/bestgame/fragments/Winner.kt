/*
 * Two possible outcomes: the player wins or the bot wins.
 */
package app.lotto.bestgame.fragments

enum class Winner {
    PLAYER, BOT
}
