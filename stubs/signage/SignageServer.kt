// Stand-in for the signage server, which can't be had here: a small HTTPS server on this machine
// (port 443 of 127.0.0.1; stubs/hosts maps the app's server host names to it, and the test JVM
// trusts its certificate from stubs/tls.sh). It answers the calls that the app makes, with real
// state: the codes it issued, tokens with an expiry that it checks, the content assigned to the
// player (read from a folder that the run gives: content.json and the media files it names),
// pending actions, alerts shown and actions completed.
package signage

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class SignageServer(private val contentDir: File?, port: Int = 443) {
    /** Where media files are served; content.json may write {{media}} for it. */
    val mediaBase = "https://media.signage-host.example/media"

    class Player(val code: String, val authCode: String, val identifier: String)
    class Token(val code: String, val expiry: Long)

    val players = LinkedHashMap<String, Player>()
    val accessTokens = HashMap<String, Token>()
    val refreshTokens = HashMap<String, String>()
    /** Codes whose login the server refuses. */
    val refusedCodes = HashSet<String>()
    /** Seconds an access token lives. */
    var tokenSeconds = 3600L
    val reports = CopyOnWriteArrayList<JsonObject>()
    val pendingActions = CopyOnWriteArrayList<JsonObject>()
    val completedActions = CopyOnWriteArrayList<String>()
    val alertsShown = CopyOnWriteArrayList<String>()
    val mediaRequests = CopyOnWriteArrayList<String>()

    private val server: HttpsServer = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(File(System.getProperty("project.dir", "."), "target/stub-tls.p12")).use { keys.load(it, PASSWORD) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASSWORD) }
        val tls = SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) }
        server.httpsConfigurator = HttpsConfigurator(tls)
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        readContent()?.get("actions")?.jsonArray?.forEach { pendingActions.add(it.jsonObject) }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The content assigned to the player, as the run gave it, with pending actions added. */
    fun content(): JsonObject {
        val given = readContent() ?: JsonObject(emptyMap())
        return JsonObject(given + ("actions" to JsonArray(pendingActions.toList())))
    }

    private fun readContent(): JsonObject? {
        val file = contentDir?.let { File(it, "content.json") }?.takeIf { it.exists() } ?: return null
        return Json.parseToJsonElement(file.readText().replace("{{media}}", mediaBase)).jsonObject
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().decodeToString()
        when {
            path == "/player/register" -> register(exchange, Json.parseToJsonElement(body).jsonObject)
            path == "/device/playerlogin" -> login(exchange, Json.parseToJsonElement(body).jsonObject)
            path == "/connect/token" -> refresh(exchange, form(body))
            path.startsWith("/media/") -> media(exchange, path.removePrefix("/media/"))
            else -> {
                bearer(exchange) ?: return reply(exchange, 401, "")
                when {
                    path == "/player/info" -> {
                        reports.add(Json.parseToJsonElement(body).jsonObject)
                        reply(exchange, 200, content().toString())
                    }
                    path == "/player/contentlist" -> reply(exchange, 200, buildJsonObject {
                        put("ids", JsonArray(contentIds().map { JsonPrimitive(it) }))
                    }.toString())
                    path.startsWith("/player/alert/shown/") -> {
                        alertsShown.add(path.substringAfterLast('/'))
                        reply(exchange, 200, "")
                    }
                    path.startsWith("/player/action/complete/") -> {
                        val id = path.substringAfterLast('/')
                        completedActions.add(id)
                        pendingActions.removeIf { it["id"]?.jsonPrimitive?.content == id }
                        reply(exchange, 200, "")
                    }
                    else -> reply(exchange, 404, "")
                }
            }
        }
    }

    private fun register(exchange: HttpExchange, request: JsonObject) {
        val identifier = request["identifier"]?.jsonPrimitive?.content ?: return reply(exchange, 400, "")
        var code: String
        do code = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("") while (code in players)
        val player = Player(code, UUID.randomUUID().toString(), identifier)
        players[code] = player
        reply(exchange, 200, buildJsonObject { put("code", player.code); put("authcode", player.authCode) }.toString())
    }

    private fun login(exchange: HttpExchange, request: JsonObject) {
        val code = request["code"]?.jsonPrimitive?.content
        val player = players[code]
        if (player == null || code in refusedCodes || player.authCode != request["authcode"]?.jsonPrimitive?.content) {
            return reply(exchange, 401, "")
        }
        issueTokens(exchange, player.code)
    }

    private fun refresh(exchange: HttpExchange, form: Map<String, String>) {
        val code = refreshTokens[form["refresh_token"]]
        if (form["grant_type"] != "refresh_token" || code == null || code in refusedCodes) {
            return reply(exchange, 400, """{"error":"invalid_grant"}""")
        }
        refreshTokens.remove(form["refresh_token"])
        issueTokens(exchange, code)
    }

    private fun issueTokens(exchange: HttpExchange, code: String) {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = Token(code, System.currentTimeMillis() + tokenSeconds * 1000)
        refreshTokens[refresh] = code
        reply(exchange, 200, buildJsonObject {
            put("access_token", access); put("refresh_token", refresh)
            put("expires_in", tokenSeconds); put("token_type", "Bearer")
        }.toString())
    }

    /** The player whose unexpired access token the call carries. */
    private fun bearer(exchange: HttpExchange): Player? {
        val token = accessTokens[exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")] ?: return null
        return players[token.code]?.takeIf { System.currentTimeMillis() < token.expiry }
    }

    private fun media(exchange: HttpExchange, name: String) {
        mediaRequests.add(name)
        val file = contentDir?.let { File(it, name) }?.takeIf { it.isFile } ?: return reply(exchange, 404, "")
        if (name.endsWith(".json")) return reply(exchange, 200, file.readText().replace("{{media}}", mediaBase))
        exchange.sendResponseHeaders(200, file.length())
        file.inputStream().use { it.copyTo(exchange.responseBody) }
    }

    /** The ids of every item that the content names. */
    private fun contentIds(): List<String> {
        val content = content()
        val lists = listOfNotNull(content["items"], content["defaults"]?.jsonObject?.get("items"))
        return lists.flatMap { it.jsonArray }.mapNotNull { (it as? JsonObject)?.get("id")?.jsonPrimitive?.content }
    }

    private fun form(body: String): Map<String, String> = body.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun reply(exchange: HttpExchange, status: Int, text: String) {
        val bytes = text.encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private companion object {
        val PASSWORD = "changeit".toCharArray()
    }
}
