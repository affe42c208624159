/** Stands in for the app's API server: the core (routing, JSON envelope, Bearer/JWT auth) of the in-memory stand-in. */
package com.evvorio.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.reflect.KClass

/**
 * One group of endpoints of the stand-in (accounts, points, ...). [install] registers its routes on the server;
 * a new group is one more object added to [StubServer.AREAS].
 */
fun interface StubArea {
    fun install(server: StubServer)
}

/** A failure answered as `{code, message, data: null}` with HTTP [status]; throw it from any handler. */
class StubError(val status: Int, override val message: String, val code: Int = status) : RuntimeException(message)

/** A reply: HTTP [status] and a body that Gson writes as JSON, or a ByteArray sent as it is with [contentType]. */
class StubReply(val status: Int, val body: Any?, val contentType: String = "application/json; charset=utf-8")

/** A reply body written to the client as it is made (e.g. server-sent events), in chunks. */
class StubStream(val write: (java.io.OutputStream) -> Unit)

/** One request as a handler sees it: path parameters, query, JSON body and the authenticated user. */
class StubCall(
    val exchange: HttpExchange,
    val pathParams: Map<String, String>,
    val query: Map<String, String>,
    private val rawBody: String,
    val userId: Long?
) {
    /** The request body as a JSON object (empty when there is no body). */
    val body: JsonObject by lazy {
        if (rawBody.isBlank()) JsonObject() else runCatching { JsonParser.parseString(rawBody).asJsonObject }
            .getOrElse { throw StubError(400, "请求体不是合法的 JSON") }
    }

    /** The id of the Bearer token's user; routes with auth = true always have one. */
    val user: Long get() = userId ?: throw StubError(401, "未登录")

    /** A string field of the body, or null when absent, null or blank. */
    fun str(name: String): String? =
        body.get(name)?.takeUnless { it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }

    /** A string field of the body that must be present. */
    fun required(name: String): String = str(name) ?: throw StubError(400, "缺少参数 $name")

    /** An integer query parameter, [default] when absent. */
    fun intParam(name: String, default: Int): Int =
        query[name]?.let { it.toIntOrNull() ?: throw StubError(400, "参数 $name 不是整数") } ?: default
}

private class Route(
    val method: String,
    val segments: List<String>,
    val auth: Boolean,
    val handler: (StubCall) -> StubReply
) {
    /** Path parameters when [path] matches, else null. `{name}` segments match any one segment. */
    fun match(path: List<String>): Map<String, String>? {
        if (path.size != segments.size) return null
        val params = mutableMapOf<String, String>()
        for ((pattern, actual) in segments.zip(path)) {
            if (pattern.startsWith("{") && pattern.endsWith("}")) {
                params[pattern.substring(1, pattern.length - 1)] = actual
            } else if (pattern != actual) {
                return null
            }
        }
        return params
    }
}

/**
 * The stand-in server: a JDK [HttpServer] on this machine's loopback address that answers under `/api/v1`, plus a
 * real MQTT broker ([StubBroker]). All state is in memory and lives as long as the server.
 *
 * [tokenLifetimeSeconds] is the access token's lifetime (`expiresIn`); tests may shorten it, even while the server
 * runs, to make tokens expire.
 */
class StubServer private constructor(
    private val http: HttpServer,
    private val executor: ExecutorService,
    val broker: StubBroker,
    @Volatile var tokenLifetimeSeconds: Long,
    @Volatile var refreshLifetimeSeconds: Long
) {
    private val routes = mutableListOf<Route>()
    private val states = ConcurrentHashMap<KClass<*>, Any>()
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }

    /** The port the HTTP server listens on. */
    val port: Int get() = http.address.port

    /** The base URL, without `/api/v1`, as AppConfig.API_BASE_URL has it. */
    val url: String get() = "http://127.0.0.1:$port"

    /** The broker URL, as AppConfig.MQTT_BROKER_URL has it. */
    val mqttUrl: String get() = "tcp://127.0.0.1:${broker.port}"

    /** Shared state of the areas, one instance per class, made by [create] on first use. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> state(type: KClass<T>, create: () -> T): T = states.computeIfAbsent(type) { create() } as T

    /** Registers a route; [path] is relative to `/api/v1` and may hold `{name}` segments. */
    fun route(method: String, path: String, auth: Boolean = true, handler: (StubCall) -> StubReply) {
        synchronized(routes) { routes += Route(method, segments(path), auth, handler) }
    }

    fun get(path: String, auth: Boolean = true, handler: (StubCall) -> StubReply) = route("GET", path, auth, handler)
    fun post(path: String, auth: Boolean = true, handler: (StubCall) -> StubReply) = route("POST", path, auth, handler)
    fun put(path: String, auth: Boolean = true, handler: (StubCall) -> StubReply) = route("PUT", path, auth, handler)
    fun delete(path: String, auth: Boolean = true, handler: (StubCall) -> StubReply) =
        route("DELETE", path, auth, handler)

    /** Stops the HTTP server and the broker. */
    fun stop() {
        http.stop(0)
        executor.shutdownNow()
        broker.stop()
    }

    /** Signs a JWT (HS256) for [userId] of type [type] ("access" or "refresh") that lives [lifetimeSeconds]. */
    fun issueToken(userId: Long, type: String, lifetimeSeconds: Long): String {
        val now = System.currentTimeMillis() / 1000
        val header = b64(gson.toJson(mapOf("alg" to "HS256", "typ" to "JWT")).toByteArray())
        val claims = mapOf(
            "sub" to userId.toString(), "typ" to type, "iat" to now, "exp" to now + lifetimeSeconds,
            "jti" to UUID.randomUUID().toString()
        )
        val payload = b64(gson.toJson(claims).toByteArray())
        return "$header.$payload.${b64(sign("$header.$payload"))}"
    }

    /**
     * Checks a token's format, signature, type and expiry and returns its user id; on failure throws [JwtFailure]
     * with the JWT error code (401001 expired ... 401005 missing).
     */
    fun verifyToken(token: String?, type: String): Long {
        if (token.isNullOrBlank()) throw JwtFailure(401005, "Token缺失")
        val parts = token.split(".")
        if (parts.size != 3) throw JwtFailure(401003, "Token格式错误")
        val (header, claims) = runCatching {
            JsonParser.parseString(String(unb64(parts[0]))).asJsonObject to
                JsonParser.parseString(String(unb64(parts[1]))).asJsonObject
        }.getOrElse { throw JwtFailure(401003, "Token格式错误") }
        if (header.get("alg")?.asString != "HS256") throw JwtFailure(401004, "Token类型不支持")
        val expected = sign("${parts[0]}.${parts[1]}")
        val given = runCatching { unb64(parts[2]) }.getOrElse { throw JwtFailure(401002, "Token签名无效") }
        if (!MessageDigest.isEqual(expected, given)) throw JwtFailure(401002, "Token签名无效")
        if (claims.get("typ")?.asString != type) throw JwtFailure(401004, "Token类型不支持")
        val exp = claims.get("exp")?.asLong ?: throw JwtFailure(401003, "Token格式错误")
        if (System.currentTimeMillis() / 1000 >= exp) throw JwtFailure(401001, "Token已过期")
        return claims.get("sub")?.asString?.toLongOrNull() ?: throw JwtFailure(401003, "Token格式错误")
    }

    /** A failed token check; answered as the JWT error body with HTTP 401. */
    class JwtFailure(val code: Int, override val message: String) : RuntimeException(message)

    private fun sign(data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(data.toByteArray())

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val reply = try {
            dispatch(exchange, path)
        } catch (e: StubError) {
            StubReply(e.status, envelope(e.code, e.message, null))
        } catch (e: JwtFailure) {
            jwtError(e, path)
        } catch (e: Exception) {
            e.printStackTrace()
            StubReply(500, envelope(500, "服务器内部错误: ${e.message}", null))
        }
        val stream = reply.body as? StubStream
        if (stream != null) {
            exchange.responseHeaders.set("Content-Type", reply.contentType)
            exchange.sendResponseHeaders(reply.status, 0)
            exchange.responseBody.use { stream.write(it) }
            return
        }
        val bytes = reply.body as? ByteArray ?: gson.toJson(reply.body).toByteArray()
        exchange.responseHeaders.set("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(exchange: HttpExchange, path: String): StubReply {
        if (!path.startsWith(PREFIX)) throw StubError(404, "接口不存在")
        val segments = segments(path.removePrefix(PREFIX))
        val candidates = synchronized(routes) { routes.mapNotNull { r -> r.match(segments)?.let { r to it } } }
        if (candidates.isEmpty()) throw StubError(404, "接口不存在")
        val (route, params) = candidates.firstOrNull { it.first.method == exchange.requestMethod }
            ?: throw StubError(405, "不支持的请求方法")
        val userId = if (route.auth) {
            val header = exchange.requestHeaders.getFirst("Authorization")
            val token = header?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
            verifyToken(token, "access")
        } else {
            null
        }
        val body = exchange.requestBody.use { String(it.readBytes(), Charsets.UTF_8) }
        return route.handler(StubCall(exchange, params, query(exchange.requestURI.rawQuery), body, userId))
    }

    private fun jwtError(e: JwtFailure, path: String) = StubReply(
        401,
        mapOf(
            "success" to false, "code" to e.code, "message" to e.message, "suggestion" to "请重新登录",
            "timestamp" to System.currentTimeMillis(), "path" to path
        )
    )

    companion object {
        /** Path prefix of every endpoint. */
        const val PREFIX = "/api/v1"

        /** The endpoint groups every server installs; later groups are added here. */
        val AREAS: List<StubArea> = listOf(
            AccountsArea, PointsArea, PushArea, FortuneArea, MoonArea, XiuArea, SticksAndCastsArea, QimenArea,
            DateSelectionArea, HehunArea, KarmaArea, DivinationArea, QimenNowArea, BaziArea, FamilyArea, ProfileChartArea
        )

        /** Gson as the stand-in writes JSON: nulls kept, as the envelope has `data: null`. */
        val gson: Gson = GsonBuilder().serializeNulls().create()

        /**
         * Starts the server on [port] of 127.0.0.1 (0 = a free one) and the broker on [mqttPort] (0 = a free one).
         */
        fun start(
            port: Int = 0,
            mqttPort: Int = 0,
            tokenLifetimeSeconds: Long = 7200,
            refreshLifetimeSeconds: Long = 30L * 24 * 3600
        ): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-http").apply { isDaemon = true } }
            http.executor = executor
            val broker = StubBroker.start(mqttPort)
            val server = StubServer(http, executor, broker, tokenLifetimeSeconds, refreshLifetimeSeconds)
            AREAS.forEach { it.install(server) }
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }

        /** `{code, message, data}` plus any [extra] top-level fields and a timestamp. */
        fun envelope(code: Int, message: String, data: Any?, extra: Map<String, Any?> = emptyMap()): Map<String, Any?> =
            linkedMapOf<String, Any?>("code" to code, "message" to message, "data" to data) + extra +
                ("timestamp" to now())

        /** A 200 reply in the envelope with code 200. */
        fun ok(data: Any?, message: String = "success", extra: Map<String, Any?> = emptyMap()) =
            StubReply(200, envelope(200, message, data, extra))

        /** Local date-time to the second, as the server writes `createdAt` and the like. */
        fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))

        private fun segments(path: String) = path.split("/").filter { it.isNotEmpty() }

        private fun query(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }
            .associate { kv ->
                val (k, v) = (kv.split("=", limit = 2) + "").take(2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }

        private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        private fun unb64(text: String) = Base64.getUrlDecoder().decode(text)
    }
}

/**
 * Starts the stand-in from the command line: `StubServerKt [port] [mqttPort]`, or the system properties
 * `evvorio.stub.port` and `evvorio.stub.mqttPort` (defaults 8080 and 1883; 0 = a free port);
 * `evvorio.stub.tokenLifetime` sets the access token's lifetime in seconds (default 7200).
 */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: System.getProperty("evvorio.stub.port", "8080").toInt()
    val mqttPort = args.getOrNull(1)?.toInt() ?: System.getProperty("evvorio.stub.mqttPort", "1883").toInt()
    val lifetime = System.getProperty("evvorio.stub.tokenLifetime", "7200").toLong()
    val server = StubServer.start(port, mqttPort, lifetime)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("Stand-in API server: ${server.url}${StubServer.PREFIX}  MQTT broker: ${server.mqttUrl}")
    println("Point the app at it: -Devvorio.api.base=${server.url} -Devvorio.mqtt.broker=${server.mqttUrl}")
    Thread.currentThread().join()
}
