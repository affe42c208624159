/**
 * Stands in for the app's API server: push (/push devices, preferences, messages) and the in-app inbox
 * (/messages/my); POST /stub/push and /stub/inbox, which only the stand-in has, create a message.
 */
package com.evvorio.stubs

import com.evvorio.stubs.StubServer.Companion.ok

/** A push message, with the fields of the app's PushMessage; [userId] owns it. */
class PushMessage(
    val id: Long,
    @Transient val userId: Long,
    val title: String,
    val content: String,
    val type: String,
    val priority: String,
    val actionUrl: String?,
    val createdAt: String
) {
    var isRead = false
    var deliveredAt: String? = null
}

/** An in-app message, with the fields of the app's UserMessage; [userId] owns it. */
class InboxMessage(
    val id: Long,
    @Transient val userId: Long,
    val title: String,
    val content: String,
    val summary: String?,
    val type: String,
    val actionUrl: String?,
    val createdAt: String
) {
    var status = "UNREAD"
    var readTime: String? = null
}

/** The devices, preferences, push messages and inbox messages of every user, in memory. */
class PushStore {
    val devices = HashMap<String, MutableMap<String, Any?>>()
    val preferences = HashMap<Long, MutableMap<String, Any?>>()
    val pushes = mutableListOf<PushMessage>()
    val inbox = mutableListOf<InboxMessage>()
    var nextId = 1L
}

/** The push store of [StubServer]. */
val StubServer.push: PushStore get() = state(PushStore::class) { PushStore() }

/** /push/... and /messages/my/..., each user seeing only their own devices, preferences and messages. */
object PushArea : StubArea {
    /** The preference fields that PUT /push/preferences may change, with the defaults of a new user. */
    private val PREFERENCE_DEFAULTS = linkedMapOf<String, Any?>(
        "dailyFortuneEnabled" to true, "dailyFortuneTime" to "07:00", "liuchenReminderEnabled" to true,
        "dayunChangeEnabled" to true, "favorableDirectionEnabled" to true, "dailySignEnabled" to true,
        "dailySignTime" to "09:00", "quietHoursStart" to "22:00", "quietHoursEnd" to "07:00",
        "timezone" to "Asia/Shanghai"
    )
    private val TIME = Regex("^([01]\\d|2[0-3]):[0-5]\\d$")

    override fun install(server: StubServer) {
        val store = server.push
        server.post("/push/devices/register") { call ->
            val token = call.required("deviceToken")
            synchronized(store) {
                store.devices[token] = linkedMapOf(
                    "deviceToken" to token, "userId" to call.user, "platform" to (call.str("platform") ?: "ANDROID"),
                    "deviceModel" to call.str("deviceModel"), "appVersion" to call.str("appVersion"),
                    "lastActiveAt" to StubServer.now()
                )
            }
            ok(null, "设备注册成功")
        }
        server.delete("/push/devices/unregister") { call ->
            synchronized(store) { store.device(call).let { store.devices.remove(it["deviceToken"]) } }
            ok(null, "设备已注销")
        }
        server.post("/push/devices/heartbeat") { call ->
            synchronized(store) { store.device(call)["lastActiveAt"] = StubServer.now() }
            ok(null)
        }
        server.get("/push/preferences") { call -> ok(synchronized(store) { store.prefs(call.user) }) }
        server.put("/push/preferences") { call ->
            val changes = PREFERENCE_DEFAULTS.keys.filter { call.body.has(it) && !call.body.get(it).isJsonNull }
            for (key in changes) {
                val value = call.body.get(key)
                val valid = if (PREFERENCE_DEFAULTS[key] is Boolean) value.isJsonPrimitive && value.asJsonPrimitive.isBoolean
                else key == "timezone" && java.time.ZoneId.getAvailableZoneIds().contains(value.asString) ||
                    TIME.matches(value.asString)
                if (!valid) throw StubError(400, "参数 $key 不正确")
            }
            val prefs = synchronized(store) {
                store.prefs(call.user).also { prefs ->
                    changes.forEach { key ->
                        val value = call.body.get(key)
                        prefs[key] = if (PREFERENCE_DEFAULTS[key] is Boolean) value.asBoolean else value.asString
                    }
                }
            }
            ok(prefs, "偏好已更新")
        }

        // unread-count before {id}: the first route of the right method wins.
        server.get("/push/messages/unread-count") { call ->
            ok(mapOf("unreadCount" to synchronized(store) { store.pushes.count { it.userId == call.user && !it.isRead } }))
        }
        server.get("/push/messages") { call ->
            page(call, synchronized(store) { store.pushes.filter { it.userId == call.user } })
        }
        server.get("/push/messages/{id}") { call -> ok(synchronized(store) { store.pushOf(call) }) }
        server.put("/push/messages/read-all") { call ->
            synchronized(store) { store.pushes.filter { it.userId == call.user }.forEach { it.isRead = true } }
            ok(null)
        }
        server.put("/push/messages/{id}/read") { call ->
            synchronized(store) { store.pushOf(call).isRead = true }
            ok(null)
        }
        server.post("/push/messages/{id}/delivered") { call ->
            synchronized(store) { store.pushOf(call).deliveredAt = StubServer.now() }
            ok(null)
        }
        server.delete("/push/messages/{id}") { call ->
            synchronized(store) { store.pushes.remove(store.pushOf(call)) }
            ok(null, "删除成功")
        }

        server.get("/messages/my") { call -> page(call, synchronized(store) { store.inbox.filter { it.userId == call.user } }) }
        server.get("/messages/my/unread/count") { call ->
            ok(mapOf("count" to synchronized(store) { store.inbox.count { it.userId == call.user && it.status == "UNREAD" } }))
        }
        server.post("/messages/my/read-all") { call ->
            synchronized(store) { store.inbox.filter { it.userId == call.user }.forEach { it.read() } }
            ok(null)
        }
        server.post("/messages/my/{id}/read") { call ->
            synchronized(store) { store.inboxOf(call).read() }
            ok(null)
        }
        server.delete("/messages/my/{id}") { call ->
            synchronized(store) { store.inbox.remove(store.inboxOf(call)) }
            ok(null, "删除成功")
        }

        // The stand-in's own way to send: the real server sends on its own schedule.
        server.post("/stub/push", auth = false) { call ->
            val userId = recipient(server, call)
            val message = synchronized(store) {
                PushMessage(
                    store.nextId++, userId, call.required("title"), call.required("content"), call.str("type") ?: "SYSTEM",
                    call.str("priority") ?: "NORMAL", call.str("actionUrl"), StubServer.now()
                ).also { store.pushes += it }
            }
            val payload = linkedMapOf(
                "id" to message.id, "title" to message.title, "content" to message.content, "type" to message.type,
                "priority" to message.priority, "actionUrl" to message.actionUrl, "timestamp" to System.currentTimeMillis()
            )
            server.broker.publish("push/user/$userId", StubServer.gson.toJson(payload))
            ok(message)
        }
        server.post("/stub/inbox", auth = false) { call ->
            val userId = recipient(server, call)
            ok(synchronized(store) {
                InboxMessage(
                    store.nextId++, userId, call.required("title"), call.required("content"), call.str("summary"),
                    call.str("type") ?: "SYSTEM", call.str("actionUrl"), StubServer.now()
                ).also { store.inbox += it }
            })
        }
    }

    /** The body's `userId`, which must name an account. */
    private fun recipient(server: StubServer, call: StubCall): Long {
        val userId = call.required("userId").toLongOrNull() ?: throw StubError(400, "参数 userId 不正确")
        return server.accounts.byId(userId)?.id ?: throw StubError(404, "用户不存在")
    }

    /** Page `page` of `size` of [items], newest first. */
    private fun page(call: StubCall, items: List<Any>): StubReply {
        val page = call.intParam("page", 0)
        val size = call.intParam("size", 20)
        if (page < 0 || size !in 1..100) throw StubError(400, "分页参数不正确")
        val newest = items.asReversed()
        return ok(
            linkedMapOf(
                "content" to newest.drop(page * size).take(size), "totalElements" to newest.size,
                "totalPages" to (newest.size + size - 1) / size, "number" to page, "size" to size
            )
        )
    }

    private fun PushStore.device(call: StubCall): MutableMap<String, Any?> =
        devices[call.query["deviceToken"]]?.takeIf { it["userId"] == call.user } ?: throw StubError(404, "设备未注册")

    private fun PushStore.prefs(userId: Long): MutableMap<String, Any?> =
        preferences.getOrPut(userId) { (linkedMapOf<String, Any?>("userId" to userId) + PREFERENCE_DEFAULTS).toMutableMap() }

    private fun PushStore.pushOf(call: StubCall): PushMessage =
        pushes.firstOrNull { it.id == call.pathParams["id"]?.toLongOrNull() && it.userId == call.user }
            ?: throw StubError(404, "消息不存在")

    private fun PushStore.inboxOf(call: StubCall): InboxMessage =
        inbox.firstOrNull { it.id == call.pathParams["id"]?.toLongOrNull() && it.userId == call.user }
            ?: throw StubError(404, "消息不存在")

    private fun InboxMessage.read() {
        if (status == "UNREAD") {
            status = "READ"
            readTime = StubServer.now()
        }
    }
}
