/*
 * Sets up process-wide services at startup and manages push registration around login and logout.
 * Startup initializes the network client and notification channel, preloads true solar time data
 * in the background, and registers the device when a user is logged in. A successful registration
 * while the user is still logged in starts a heartbeat loop and connects MQTT using the user's id.
 * Logout cancels the heartbeat, tries to unregister the token within 3 seconds, and disconnects
 * MQTT. The heartbeatJob field is the state shared between these paths.
 */
package com.evvorio.app

import android.app.Application
import android.os.Build
import android.provider.Settings
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.MessageManager
import com.evvorio.app.data.MqttPushManager
import com.evvorio.app.data.NetworkClient
import com.evvorio.app.data.NotificationHelper
import com.evvorio.app.data.PushApiService
import com.evvorio.app.data.TokenManager
import com.evvorio.app.data.TrueSolarTimeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

open class App : Application() {

    companion object {
        /**
         * 6 × 60 × 60 × 1000 = 21,600,000 ms; the log at startHeartbeat divides by 3,600,000 and
         * prints 6.
         */
        private const val HEARTBEAT_INTERVAL_MS = 6 * 60 * 60 * 1000L // 6 hours
    }

    /**
     * SupervisorJob keeps a failing child, such as the preload, registration or heartbeat, from
     * cancelling its sibling coroutines.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the running heartbeat loop, or null when none has been started or logout cleared it.
     */
    private var heartbeatJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        NetworkClient.init(this)
        NotificationHelper.createChannel(this)

        // Pre-load true solar time data in background
        appScope.launch {
            TrueSolarTimeManager.preload(this@App)
        }

        // Register device for push notifications if logged in
        registerDeviceIfNeeded()
    }

    /**
     * Called when user logs in — register device + start heartbeat.
     */
    fun onUserLoggedIn() {
        // Runs the same login check as startup, so it does nothing unless TokenManager reports a
        // logged-in user.
        registerDeviceIfNeeded()
    }

    /**
     * Called when user logs out — stop heartbeat, unregister device from push server and disconnect MQTT.
     */
    suspend fun onUserLoggedOut() {
        AppLogger.d("[Push] User logged out — stopping heartbeat + disconnecting MQTT")
        // The heartbeat is cancelled first so no further heartbeats go out for a token that is
        // about to be unregistered.
        heartbeatJob?.cancel()
        heartbeatJob = null

        // Unregister device from push server
        val token = MessageManager.getFcmToken(this)
        if (token != null) {
            AppLogger.d("[Push] Logout — unregistering device token=${token.take(16)}...")
            // withTimeoutOrNull returns null after 3000 ms instead of throwing, and exceptions are
            // swallowed, so logout always goes on to the MQTT disconnect.
            withTimeoutOrNull(3000L) {
                withContext(Dispatchers.IO) {
                    try { PushApiService.unregisterDevice(token) {} } catch (_: Exception) {}
                }
            }
            AppLogger.d("[Push] Logout — device unregister done (or timed out)")
        }
        withContext(Dispatchers.IO) {
            MqttPushManager.disconnect()
        }
        // A heartbeat may have been started again while suspended above
        heartbeatJob?.cancel()
        heartbeatJob = null
    }

    private fun registerDeviceIfNeeded() {
        if (!TokenManager.isLoggedIn(this)) return

        // The generated token is saved, so later calls read it back from MessageManager instead of
        // building it again.
        val token = MessageManager.getFcmToken(this) ?: run {
            val simulatedToken = "simulated_${Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)}"
            // No FCM token: fall back to a persistent simulated token derived from ANDROID_ID.
            AppLogger.w("FCM token not available — using simulated token. Push notifications will NOT work until Firebase is integrated.")
            MessageManager.saveFcmToken(this, simulatedToken)
            simulatedToken
        }

        appScope.launch {
            try {
                PushApiService.registerDevice(
                    token,
                    Build.MODEL,
                    "1.0.0"
                ) { success ->
                    AppLogger.d("Device registration ${if (success) "succeeded" else "failed"}")
                    // Login is checked again because the callback can arrive after a logout has
                    // already run.
                    if (success && TokenManager.isLoggedIn(this@App)) {
                        startHeartbeat(token)
                        // Connect to MQTT push service
                        val userId = TokenManager.getUserInfo(this@App)?.id
                        // MQTT connects only when the stored user info has an id. The heartbeat is
                        // started either way.
                        if (userId != null) {
                            MqttPushManager.connect(this@App, userId)
                        }
                    } else if (success) {
                        AppLogger.d("[Push] Device registered but user logged out — skipping MQTT connect")
                    }
                }
            } catch (e: Exception) {
                AppLogger.e("Device registration error", e)
            }
        }
    }

    private fun startHeartbeat(deviceToken: String) {
        // Registration can run twice, from onCreate and from onUserLoggedIn, so the older loop is
        // cancelled to keep one tracked heartbeat.
        heartbeatJob?.cancel()
        AppLogger.d("[Push] Starting heartbeat loop (interval=${HEARTBEAT_INTERVAL_MS / 3600000}h)")
        heartbeatJob = appScope.launch {
            // Send first heartbeat immediately
            PushApiService.heartbeat(deviceToken) {}
            
            // Then send every 6 hours
            while (true) {
                // Waiting before each check means heartbeats go out at 0 h, 6 h, 12 h and so on.
                delay(HEARTBEAT_INTERVAL_MS)
                // Logout is noticed only after a wait ends. Cancelling during delay ends the
                // coroutine without reaching the final log.
                if (!TokenManager.isLoggedIn(this@App)) break
                
                try {
                    PushApiService.heartbeat(deviceToken) { }
                } catch (e: Exception) {
                    // Silent failure for heartbeats
                }
            }
            AppLogger.d("[Push] Heartbeat stopped — user logged out")
        }
    }
}
