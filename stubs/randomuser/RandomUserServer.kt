// Stand-in for the random-user web service, which can't be reached here: a small HTTP server on
// loopback, started by whoever uses it. GET /api/1.2 answers `results` users made at random, each
// with the fields that `inc` names (login: a username, picture: a large-picture address).
package randomuser

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.random.Random

class RandomUserServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The address to hand to the client, with Retrofit's trailing slash. */
    val baseUrl: String
        get() = "http://${server.address.hostString}:${server.address.port}/"

    init {
        server.createContext("/api/1.2") { exchange ->
            val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val count = query["results"]?.toIntOrNull() ?: 1
            val fields = query["inc"]?.split(",") ?: listOf("login", "picture")
            val users = List(count) { randomUser(fields) }
            // Sends only results; the real service adds an info object with seed, count, page and
            // version.
            val body = Gson().toJson(mapOf("results" to users)).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    private fun randomUser(fields: List<String>): Map<String, Any> {
        val user = mutableMapOf<String, Any>()
        if ("login" in fields) {
            val letters = (1..Random.nextInt(5, 10)).map { ('a'..'z').random() }.joinToString("")
            user["login"] = mapOf("username" to letters + Random.nextInt(100, 1000))
        }
        if ("picture" in fields) {
            // Gives only large; the real service adds medium and thumbnail addresses.
            user["picture"] = mapOf("large" to "${baseUrl}api/portraits/${Random.nextInt(100)}.jpg")
        }
        return user
    }

    override fun close() = server.stop(0)
}
