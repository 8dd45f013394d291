/*
 * Two game modes, USUAL and PVP; declaration order fixes their ordinals.
 */
package app.lotto.bestgame.fragments

enum class GameType {
    USUAL,
    PVP
}
