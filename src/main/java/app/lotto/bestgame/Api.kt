/*
 * Retrofit endpoint for random users, by default one user with only login and picture fields; HTTP
 * error statuses arrive inside Response rather than as Single errors.
 */
package app.lotto.bestgame

import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface Api {
    @GET("api/1.2")
    fun getRandomData(@Query("results") resultCount: Int = 1,
                      @Query("inc") inc: String = "login,picture"):
            Single<Response<ResponseResult>>
}
