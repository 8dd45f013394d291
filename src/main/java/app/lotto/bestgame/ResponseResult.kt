/*
 * Top-level Gson model: the results array of users returned by the API.
 */
package app.lotto.bestgame

import com.google.gson.annotations.SerializedName

data class ResponseResult(
    @SerializedName("results") val results: List<RandomUser>
)
