/*
 * Keeps one process-wide MQTT client that subscribes to a per-user topic and a broadcast topic,
 * and turns each incoming JSON payload into an MqttPushMessage. Each message passes a persisted
 * seen-id check first. It is then shown through NotificationHelper, reported to PushApiService on
 * an IO coroutine, and handed to the optional listener on the main thread. connect stores the
 * application context that the message callback needs, and it captures the user id used for
 * subscriptions on the first connection and on automatic reconnects. disconnect clears the
 * listener, client and user id, then disconnects and closes the client.
 */
package com.evvorio.app.data

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * MQTT push tunnel manager.
 * Maintains a persistent MQTT connection to the broker and delivers incoming messages
 * as local notifications.
 */
object MqttPushManager {

    private const val SEEN_PREFS_NAME = "push_seen_prefs"
    private const val SEEN_KEY = "seen_message_ids"
    /**
     * Keeps at most 200 ids, oldest first, so the 201st new id evicts the earliest one.
     */
    private const val SEEN_CAPACITY = 200

    /**
     * Replaced on each fresh connect and nulled by disconnect; isConnected reads it.
     */
    private var mqttClient: MqttAsyncClient? = null
    private var currentUserId: Long? = null
    /**
     * Read by the message callback; while null, both the seen-id check and the notification are
     * skipped.
     */
    private var appContext: Context? = null

    // Optional listener, invoked on the main thread for each new message
    @Volatile private var onMessageReceived: ((MqttPushMessage) -> Unit)? = null

    /**
     * Passing null removes the listener; disconnect also clears it.
     */
    fun setOnMessageReceived(listener: ((MqttPushMessage) -> Unit)?) {
        onMessageReceived = listener
    }

    private val gson = Gson()
    /**
     * Paho runs callbacks on its own thread, so listener calls are posted onto the main looper
     * through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * SupervisorJob keeps one failed delivery report from cancelling the scope and later reports.
     */
    private val deliveryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Mark message id as seen. Returns true if this is the first delivery
     * (caller should show notification + report delivery), false if already seen.
     * Persisted in SharedPreferences; bounded to SEEN_CAPACITY entries to avoid
     * unbounded growth.
     */
    @Synchronized
    private fun markSeen(context: Context, messageId: Long): Boolean {
        return try {
            val prefs = context.getSharedPreferences(SEEN_PREFS_NAME, Context.MODE_PRIVATE)
            val raw = prefs.getString(SEEN_KEY, null) ?: ""
            // An absent or empty stored string gives an empty list, so splitting never yields a
            // lone blank id.
            val ids = if (raw.isEmpty()) mutableListOf<String>() else raw.split(',').toMutableList()
            val asStr = messageId.toString()
            // Early return leaves the stored list unchanged.
            if (ids.contains(asStr)) return false
            ids.add(asStr)
            // Trims from the front, for example 200 stored plus one new id makes 201, so index 0
            // is removed.
            while (ids.size > SEEN_CAPACITY) ids.removeAt(0)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putString(SEEN_KEY, ids.joinToString(",")).apply()
            true
        } catch (e: Exception) {
            // On storage failure, do not block delivery — err on the side of showing
            AppLogger.e("[Push] seen-id store failed, treating as new", e)
            true
        }
    }

    /**
     * Connect to MQTT broker and subscribe to user-specific + broadcast topics.
     */
    fun connect(context: Context, userId: Long) {
        // Stored even when the early return below is taken; applicationContext outlives any
        // Activity passed in.
        appContext = context.applicationContext
        currentUserId = userId
        // The live client keeps the topics of the user id it was created with, even though
        // currentUserId is updated above.
        if (mqttClient?.isConnected == true) {
            AppLogger.d("[Push] MQTT already connected, skipping")
            return
        }

        // Close any stale client before reconnecting
        mqttClient?.let {
            AppLogger.d("[Push] MQTT closing stale client before reconnect")
            // close(true) forces closure; errors are ignored because the client is discarded
            // anyway.
            try { it.close(true) } catch (_: Exception) {}
            mqttClient = null
        }

        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // take(8) keeps at most the first eight characters of the device id.
        val clientId = "evvorio_android_${userId}_${androidId!!.take(8)}"

        AppLogger.d("[Push] MQTT connecting — broker=${AppConfig.MQTT_BROKER_URL}, clientId=$clientId")

        try {
            // QoS state for in-flight messages lives only in memory and is lost with the process.
            val client = MqttAsyncClient(AppConfig.MQTT_BROKER_URL, clientId, MemoryPersistence())
            // Set before the handshake finishes, so isConnected is still false; a second connect
            // call in that window closes this client as stale.
            mqttClient = client

            client.setCallback(object : MqttCallbackExtended {
                override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                    // The first connection subscribes in onSuccess below; only automatic
                    // reconnects subscribe here, which the clean session requires.
                    if (reconnect) {
                        AppLogger.d("[Push] MQTT reconnected ✓ — re-subscribing topics")
                        subscribeTopics(client, userId)
                    }
                }

                override fun connectionLost(cause: Throwable?) {
                    AppLogger.w("[Push] MQTT connectionLost — ${cause?.message}")
                }

                override fun messageArrived(topic: String, message: MqttMessage) {
                    val payload = String(message.payload)
                    AppLogger.d("[Push] MQTT messageArrived — topic=$topic, payload=${payload.take(200)}")
                    try {
                        // Malformed JSON throws into the catch below, so the message is logged and
                        // dropped.
                        val pushMessage = gson.fromJson(payload, MqttPushMessage::class.java)
                        // Skip ids that were already delivered
                        val ctx = appContext
                        // A QoS 1 redelivery of an already seen id returns here, with no second
                        // notification or report.
                        if (ctx != null && !markSeen(ctx, pushMessage.id)) {
                            AppLogger.d("[Push] MQTT duplicate skipped — id=${pushMessage.id}")
                            return
                        }
                        // Show notification via system tray
                        ctx?.let { NotificationHelper.show(it, pushMessage) }
                        // Report delivery back to server in background
                        deliveryScope.launch { PushApiService.reportDelivered(pushMessage.id) }
                        // The listener is read when the posted block runs, so one cleared by
                        // disconnect in the meantime is not invoked.
                        mainHandler.post { onMessageReceived?.invoke(pushMessage) }
                    } catch (e: Exception) {
                        AppLogger.e("[Push] MQTT message parse failed", e)
                    }
                }

                override fun deliveryComplete(token: IMqttDeliveryToken?) {}
            })

            // With a clean session, the broker keeps no subscriptions or queued messages between
            // connections. Keep-alive is 60 s and the connect timeout is 10 s. Automatic reconnect
            // leads to connectComplete with reconnect set to true.
            val options = MqttConnectOptions().apply {
                isCleanSession = true
                keepAliveInterval = 60
                connectionTimeout = 10
                isAutomaticReconnect = true
            }

            // Asynchronous; a failed first connect is only logged and not retried.
            client.connect(options, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    AppLogger.d("[Push] MQTT connected ✓")
                    subscribeTopics(client, userId)
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    AppLogger.e("[Push] MQTT connect failed — ${exception?.message}")
                }
            })
        } catch (e: Exception) {
            AppLogger.e("[Push] MQTT connect exception", e)
        }
    }

    private fun subscribeTopics(client: MqttAsyncClient, userId: Long) {
        val topics = arrayOf(
            "push/user/$userId",
            "push/broadcast"
        )
        // One QoS value per topic, by position. At-least-once delivery can repeat a message, and
        // markSeen filters those repeats.
        val qos = intArrayOf(1, 1)
        try {
            client.subscribe(topics, qos, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    AppLogger.d("[Push] MQTT subscribed — topics=${topics.joinToString()}")
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    AppLogger.e("[Push] MQTT subscribe failed — ${exception?.message}")
                }
            })
        } catch (e: Exception) {
            AppLogger.e("[Push] MQTT subscribe exception", e)
        }
    }

    /**
     * Disconnect from the MQTT broker and release resources.
     */
    fun disconnect() {
        // Cleared first so posted messages handled after this point reach no UI listener.
        onMessageReceived = null
        val client = mqttClient
        // Cleared before the blocking calls, so a connect made during shutdown builds a fresh
        // client.
        mqttClient = null
        currentUserId = null
        if (client == null) return
        try {
            if (client.isConnected) {
                AppLogger.d("[Push] MQTT disconnecting...")
                // Blocks the calling thread for up to 3000 ms; a timeout lands in the catch, and
                // close still runs.
                client.disconnect().waitForCompletion(3000)
            }
        } catch (e: Exception) {
            AppLogger.e("[Push] MQTT disconnect exception", e)
        }
        // Runs even if disconnect threw.
        try { client.close(true) } catch (e: Exception) {
            AppLogger.e("[Push] MQTT close exception", e)
        }
        AppLogger.d("[Push] MQTT disconnected ✓")
    }

    /**
     * False while a connection is still in progress and after disconnect.
     */
    val isConnected: Boolean
        get() = mqttClient?.isConnected == true
}
