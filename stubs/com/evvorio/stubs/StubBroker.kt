/** Stands in for the app's API server: its MQTT broker, a real Moquette broker on this machine. */
package com.evvorio.stubs

import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import java.util.Properties

/** A Moquette broker on 127.0.0.1, anonymous, in memory, no telemetry. Publishing comes with the push endpoints. */
class StubBroker private constructor(private val server: Server) {

    /** The port the broker listens on. */
    val port: Int get() = server.port

    fun stop() = server.stopServer()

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
