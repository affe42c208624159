/*
 * Gson maps each field to a JSON key that matches its own name.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * The platform field is "ANDROID" unless the caller passes another value.
 */
data class DeviceRegisterRequest(
    @SerializedName("deviceToken")
    val deviceToken: String,

    @SerializedName("platform")
    val platform: String = "ANDROID",

    @SerializedName("deviceModel")
    val deviceModel: String,

    @SerializedName("appVersion")
    val appVersion: String
)
