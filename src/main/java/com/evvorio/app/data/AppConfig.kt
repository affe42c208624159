package com.evvorio.app.data

/**
 * 统一 API 配置
 */
object AppConfig {
    const val API_BASE_URL = "http://203.0.113.10:8080"
    const val MQTT_BROKER_URL = "tcp://203.0.113.10:1883"
}
