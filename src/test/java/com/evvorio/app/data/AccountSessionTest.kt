/*
 * Checks how the session behaves against the stub server: an expired or nearly expired token gets
 * refreshed, a failed refresh leaves the token alone, and logout tears the session down.
 * StandInRule provides the stub and keystore for each test and clears the token and MQTT
 * connection afterwards. Several tests change the stub's token lifetime before login and then
 * raise it again. This makes the issued token short-lived while the refreshed one is not.
 */
package com.evvorio.app.data

import android.provider.Settings
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvorio.app.App
import com.evvorio.app.StandInRule
import com.evvorio.stubs.push
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

/** The session behind the account screens: token refresh by AuthInterceptor, and logout. */
@RunWith(AndroidJUnit4::class)
class AccountSessionTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun expiredTokenIsRefreshedAndTheCallRetried() {
        // With a one-second lifetime, the token has expired on the server by the time the 1.5 s
        // sleep ends.
        standIn.server.tokenLifetimeSeconds = 1
        val auth = AuthService.register("qiuyu", "qiuyu@example.com", "Qiuyu2024").getOrThrow()
        // Kept without its lifetime, so only the stand-in knows it has expired: the call goes out and gets the 401.
        TokenManager.saveToken(auth.token, auth.user, standIn.context)
        TokenManager.saveRefreshToken(standIn.context, auth.refreshToken!!)
        Thread.sleep(1500)
        // Raising the lifetime again keeps the refreshed token from expiring during the retried
        // call.
        standIn.server.tokenLifetimeSeconds = 7200

        // The call returns the same user only if the interceptor caught the 401, refreshed, and
        // retried with the new token.
        assertEquals(auth.user.id, AuthService.getMe(standIn.context).getOrThrow().id)
        assertNotEquals(auth.token, TokenManager.getToken(standIn.context))
    }

    @Test
    fun tokenAboutToExpireIsRefreshedBeforeTheCall() {
        // Login stores the 60-second lifetime, so TokenManager already counts the token as
        // expiring soon when the next call goes out.
        standIn.server.tokenLifetimeSeconds = 60
        standIn.login("qiuyu")
        val old = TokenManager.getToken(standIn.context)
        standIn.server.tokenLifetimeSeconds = 7200

        var account: PointsAccountData? = null
        // The assertion right after this line relies on the callback having run before
        // `getMyAccount` returns.
        PointsApiService.getMyAccount { account = it }
        assertNotNull(account)
        assertNotEquals(old, TokenManager.getToken(standIn.context))
        assertFalse(TokenManager.isTokenExpiringSoon(standIn.context))
    }

    @Test
    fun aServerErrorOnRefreshKeepsTheSession() {
        standIn.login("qiuyu")
        val token = TokenManager.getToken(standIn.context)
        // This server answers every path with 503 and no body, because -1 means no response body.
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
            start()
        }
        try {
            // The refresh request goes to the failing server, while the saved token stays the one
            // from the stub.
            System.setProperty(AppConfig.API_BASE_PROPERTY, "http://127.0.0.1:${down.address.port}")
            assertTrue(AuthService.refreshToken(standIn.context).isFailure)
        } finally {
            down.stop(0)
            // The base is restored so that StandInRule.after and the rest of the test reach the
            // stub again.
            System.setProperty(AppConfig.API_BASE_PROPERTY, standIn.server.url)
        }
        // A server error on refresh is not treated as an auth failure, so the stored token
        // survives.
        assertEquals(token, TokenManager.getToken(standIn.context))
    }

    @Test
    fun logoutClearsTheToken() {
        val app = standIn.context as App
        // A fixed ANDROID_ID gives the device an identifier before login starts push registration.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5be1c07a9d2f4e63")
        standIn.login("qiuyu")
        app.onUserLoggedIn()
        waitFor { MqttPushManager.isConnected }

        // `onUserLoggedOut` is a suspend function, so it runs blocking here before the logout
        // call.
        runBlocking { app.onUserLoggedOut() }
        AuthService.logout(standIn.context)
        assertNull(TokenManager.getToken(standIn.context))
        assertFalse(MqttPushManager.isConnected)
        // The stub's push state is locked while it is read because the stub's request threads
        // change it. An empty device list shows the device was unregistered.
        assertTrue(synchronized(standIn.server.push) { standIn.server.push.devices.isEmpty() })
    }

    private fun waitFor(condition: () -> Boolean) {
        // The test polls for up to 30 seconds. On timeout, the failure message includes everything
        // the app logged under its tag.
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) {
                "timed out; the app logged: " + ShadowLog.getLogsForTag("Evvorio").joinToString { "${it.msg} ${it.throwable ?: ""}" }
            }
            Thread.sleep(100)
        }
    }
}
