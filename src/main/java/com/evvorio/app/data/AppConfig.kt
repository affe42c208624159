package com.evvorio.app.data

import com.evvorio.app.BuildConfig

/**
 * 统一 API 配置
 *
 * The system properties [API_BASE_PROPERTY] and [MQTT_BROKER_PROPERTY] point the app at another server (e.g. the
 * stand-in on this machine); without them BuildConfig's values apply. Read on every access, so they may be set
 * after this class is loaded.
 */
object AppConfig {
    const val API_BASE_PROPERTY = "evvorio.api.base"
    const val MQTT_BROKER_PROPERTY = "evvorio.mqtt.broker"
    val API_BASE_URL: String get() = System.getProperty(API_BASE_PROPERTY) ?: BuildConfig.API_BASE_URL
    val MQTT_BROKER_URL: String get() = System.getProperty(MQTT_BROKER_PROPERTY) ?: BuildConfig.MQTT_BROKER_URL
}
