/** Stands in for the app's API server: its MQTT broker, a real Moquette broker on this machine. */
package com.evvorio.stubs

import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.netty.buffer.Unpooled
import io.netty.handler.codec.mqtt.MqttMessageBuilders
import io.netty.handler.codec.mqtt.MqttQoS
import java.util.Properties

/** A Moquette broker on 127.0.0.1, anonymous, in memory, no telemetry. [publish] sends the push messages. */
class StubBroker private constructor(private val server: Server) {

    /** The port the broker listens on. */
    val port: Int get() = server.port

    fun stop() = server.stopServer()

    /** Publishes [payload] (UTF-8) on [topic] at QoS 1 to the clients subscribed to it, not retained. */
    fun publish(topic: String, payload: String) {
        val message = MqttMessageBuilders.publish()
            .topicName(topic)
            .qos(MqttQoS.AT_LEAST_ONCE)
            .retained(false)
            .payload(Unpooled.copiedBuffer(payload, Charsets.UTF_8))
            .build()
        server.internalPublish(message, "stand-in")
    }

    companion object {
        /** Starts a broker on [port] (0 = a free one). */
        fun start(port: Int = 0): StubBroker {
            val props = Properties().apply {
                setProperty("host", "127.0.0.1")
                setProperty("port", port.toString())
                setProperty("websocket_port", "disabled")
                setProperty("allow_anonymous", "true")
                setProperty("persistence_enabled", "false")
                setProperty("telemetry_enabled", "false")
            }
            val server = Server()
            server.startServer(MemoryConfig(props))
            return StubBroker(server)
        }
    }
}
