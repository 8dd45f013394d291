/*
 * Gson model for one user entry, keeping only its login and picture.
 */
package app.lotto.bestgame

import com.google.gson.annotations.SerializedName

data class RandomUser(
    @SerializedName("login") val login: RandomUserLogin,
    @SerializedName("picture") val picture: RandomUserPicture
)
