/*
 * isSelected lies outside the constructor, so copy() always yields an unmarked model.
 */
package app.lotto.bestgame

/**
 * A card cell or a drawn barrel. Equal when the values are equal, whatever the mark.
 */
data class DataModel(var value: Int? = null) {
    var isSelected: Boolean = false
}
