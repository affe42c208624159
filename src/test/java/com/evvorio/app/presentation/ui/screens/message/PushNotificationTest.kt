/*
 * Tests the push path end to end with App as the application. The test registers a user and saves
 * the token, calls onUserLoggedIn, and waits for MqttPushManager to connect. It then has the
 * StubServer publish a message. It passes when a notification titled with the message shows, the
 * server records a delivery time, and a device entry carries the user's id. tearDown disconnects
 * MQTT before stopping the server so the client is not left talking to a closed broker.
 */
package com.evvorio.app.presentation.ui.screens.message

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.App
import com.evvorio.app.data.AppConfig
import com.evvorio.app.data.AuthService
import com.evvorio.app.data.FakeAndroidKeyStoreRule
import com.evvorio.app.data.MqttPushManager
import com.evvorio.app.data.TokenManager
import com.evvorio.stubs.StubServer
import com.evvorio.stubs.push
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Push end to end: after login App registers the device and MqttPushManager subscribes on the
 * stand-in's broker; a message the stand-in publishes becomes a notification and is reported
 * delivered. The application is made lazily, after the keystore stand-in is in place.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = App::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PushNotificationTest {
    @get:Rule
    val keyStore = FakeAndroidKeyStoreRule()

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        System.setProperty(AppConfig.API_BASE_PROPERTY, server.url)
        System.setProperty(AppConfig.MQTT_BROKER_PROPERTY, server.mqttUrl)
    }

    @After
    fun tearDown() {
        MqttPushManager.disconnect()
        TokenManager.clearToken(ApplicationProvider.getApplicationContext())
        server.stop()
        System.clearProperty(AppConfig.API_BASE_PROPERTY)
        System.clearProperty(AppConfig.MQTT_BROKER_PROPERTY)
    }

    @Test
    fun publishedMessageBecomesNotificationAfterLogin() {
        val app = ApplicationProvider.getApplicationContext<App>()
        // Gives the device a fixed ANDROID_ID before login.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9f3a61c2d4e5b7a8")
        val auth = AuthService.register("lin", "lin@example.com", "Ink2024pass").getOrThrow()
        TokenManager.saveToken(auth.token, auth.user, app, auth.expiresIn)
        app.onUserLoggedIn()

        // Polls until connected, for up to 30 seconds.
        waitFor { MqttPushManager.isConnected }
        // The subscriptions are sent once the connection is acknowledged.
        Thread.sleep(1000)
        val body = """{"userId":${auth.user.id},"title":"今日运势","content":"宜出行，忌争执"}"""
        val request = Request.Builder().url("${server.url}/api/v1/stub/push")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        // Only the side effect matters; close releases the response without reading it.
        OkHttpClient().newCall(request).execute().close()

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        waitFor {
            // shadowOf gives Robolectric's record of the notifications posted, matched here by
            // EXTRA_TITLE.
            shadowOf(manager).allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "今日运势" }
        }
        // single requires exactly one push on the server, and deliveredAt turns non-null once
        // delivery has been reported back.
        waitFor { synchronized(server.push) { server.push.pushes.single().deliveredAt != null } }
        // The server's device registrations must include one for this user.
        assertTrue(synchronized(server.push) { server.push.devices.values.any { it["userId"] == auth.user.id } })
    }

    /**
     * A polling loop used in place of compose's waitUntil: it checks every 100 ms and fails with
     * "timed out" after 30 seconds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(100)
        }
    }
}
