/*
 * Runs RetrofitFactory's Api against a loopback RandomUserServer, reached through the
 * randomuser.baseUrl system property, which is set before the Api is built and cleared in finally
 * so no later test sees it.
 */
package app.lotto.bestgame

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import randomuser.RandomUserServer

/** RetrofitFactory's Api against the random-user stand-in on loopback. */
class RandomUserTest {

    @Test
    fun fetchesTheAskedNumberOfUsers() {
        RandomUserServer().use { server ->
            System.setProperty("randomuser.baseUrl", server.baseUrl)
            try {
                val api = RetrofitFactory.createRetrofit(Gson())
                // The no-argument call gives one user; passing 5 gives five.
                val one = api.getRandomData().blockingGet().body()!!.results
                val five = api.getRandomData(5).blockingGet().body()!!.results

                assertEquals(listOf(1, 5), listOf(one.size, five.size))
                for (user in one + five) {
                    assertTrue(user.login.username.isNotEmpty())
                    // Picture addresses must point back at this server.
                    assertTrue(user.picture.imageUrl.startsWith(server.baseUrl))
                }
                assertNotEquals(five[0].login.username, five[1].login.username)
            } finally {
                System.clearProperty("randomuser.baseUrl")
            }
        }
    }
}
