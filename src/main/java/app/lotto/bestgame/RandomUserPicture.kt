/*
 * Gson model that maps the picture's "large" field to imageUrl.
 */
package app.lotto.bestgame

import com.google.gson.annotations.SerializedName

data class RandomUserPicture(
    @SerializedName("large") val imageUrl: String
)
