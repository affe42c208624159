package com.evvorio.app.data

/**
 * A device registered for push (GET /push/devices/list), as sent by [DeviceRegisterRequest].
 */
data class PushDevice(
    val deviceToken: String,
    val platform: String,
    val deviceModel: String?,
    val appVersion: String?
)
