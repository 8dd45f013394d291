/*
 * Two voice options: MAN and WOMAN.
 */
package app.lotto.bestgame.fragments

enum class VoiceType {
    MAN, WOMAN
}
