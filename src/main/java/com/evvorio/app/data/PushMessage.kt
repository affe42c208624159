package com.evvorio.app.data

/**
 * A push message as the push server keeps it (GET /push/messages, /push/messages/{id}); the same
 * message reaches the device over MQTT as [MqttPushMessage].
 */
data class PushMessage(
    val id: Long,
    val title: String,
    val content: String,
    val type: String? = null,
    val priority: String? = null,
    val actionUrl: String? = null,
    val isRead: Boolean = false,
    val createdAt: String? = null
)
