/*
 * One push payload decoded from MQTT JSON; its id drives deduplication and delivery reports.
 */
package com.evvorio.app.data

data class MqttPushMessage(
    val id: Long,
    val title: String,
    val content: String,
    val type: String,
    val priority: String = "NORMAL",
    val actionUrl: String? = null,
    val timestamp: Long = 0
)
