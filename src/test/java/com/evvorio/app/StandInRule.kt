package com.evvorio.app

import android.content.Context
import com.evvorio.app.data.AppConfig
import com.evvorio.app.data.AuthService
import com.evvorio.app.data.FakeAndroidKeyStoreRule
import com.evvorio.app.data.MqttPushManager
import com.evvorio.app.data.TokenManager
import com.evvorio.app.data.UserSimpleInfo
import com.evvorio.stubs.StubServer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * For one test: the in-memory AndroidKeyStore, the stand-in server and its broker started on free
 * ports of this machine, and AppConfig pointed at them.
 */
class StandInRule : ExternalResource() {
    private val keyStore = FakeAndroidKeyStoreRule()
    lateinit var server: StubServer
        private set

    val context: Context get() = RuntimeEnvironment.getApplication()

    public override fun before() {
        keyStore.before()
        server = StubServer.start(port = 0, mqttPort = 0)
        System.setProperty(AppConfig.API_BASE_PROPERTY, server.url)
        System.setProperty(AppConfig.MQTT_BROKER_PROPERTY, server.mqttUrl)
    }

    public override fun after() {
        // No client of this test's broker is left to reconnect during the next test.
        MqttPushManager.disconnect()
        TokenManager.clearToken(context)
        server.stop()
        System.clearProperty(AppConfig.API_BASE_PROPERTY)
        System.clearProperty(AppConfig.MQTT_BROKER_PROPERTY)
        keyStore.after()
    }

    /** Registers [username] on the stand-in and keeps its token as the login screen does. */
    fun login(username: String = "tester", password: String = "Secret123"): UserSimpleInfo {
        val auth = AuthService.register(username, "$username@example.com", password, username).getOrThrow()
        TokenManager.saveToken(auth.token, auth.user, context, auth.expiresIn)
        auth.refreshToken?.let { TokenManager.saveRefreshToken(context, it) }
        return auth.user
    }
}
