/*
 * Gson model holding just the username from a user's login object.
 */
package app.lotto.bestgame

import com.google.gson.annotations.SerializedName

data class RandomUserLogin(
    @SerializedName("username") val username: String
)
