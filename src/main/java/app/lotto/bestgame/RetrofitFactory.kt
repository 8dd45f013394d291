package app.lotto.bestgame

import com.google.gson.Gson
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    /**
     * Retrofit requires the trailing slash. The relative path "api/1.2" resolves beneath it.
     * The system property "randomuser.baseUrl" points it at another service, such as a stand-in.
     */
    private const val baseUrl = "https://randomuser.me/"

    fun createRetrofit(gson: Gson): Api {
        val client: OkHttpClient = OkHttpClient.Builder()
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("randomuser.baseUrl", baseUrl))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(
                RxJava2CallAdapterFactory.createWithScheduler(
                    Schedulers.io()
                )
            )
            .build()
        return retrofit.create(Api::class.java)
    }
}
