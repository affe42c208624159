/*
 * Posts local notifications for push messages. createChannel registers the channel that show later
 * posts into, and show builds a tap action that reopens MainActivity with the message id attached.
 * On Android 8 and later, a notification sent to a channel that was never created is not
 * displayed, so createChannel must run first.
 */
package com.evvorio.app.data

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.evvorio.app.R
import com.evvorio.app.presentation.MainActivity

/**
 * 本地通知工具类：创建通知渠道、展示推送通知。
 */
object NotificationHelper {

    private const val CHANNEL_ID = "evvorio_push"
    const val EXTRA_MESSAGE_ID = "messageId"

    /**
     * 创建通知渠道。
     */
    fun createChannel(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "推送通知",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "接收运势分析和提醒通知"
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
        AppLogger.d("[Push] Notification channel created — id=$CHANNEL_ID")
    }

    /**
     * 展示一条本地通知。
     * @param context 上下文
     * @param message 推送消息（使用其 title/content/id）
     */
    fun show(context: Context, message: MqttPushMessage) {
        val intent = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front and
            // hands it the extra through onNewIntent, instead of stacking a new instance. NEW_TASK
            // allows the launch from a non-activity context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(EXTRA_MESSAGE_ID, message.id)
        }

        // The message id doubles as the request code, so each message gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id recurs, and Android 12 and
        // later require the mutability flag to be stated.
        val pendingIntent = PendingIntent.getActivity(
            context,
            message.id.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(message.title)
            .setContentText(message.content)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Using the message id as the notification id means a repeat of the same message replaces
        // the earlier notification rather than adding a second one.
        manager.notify(message.id.toInt(), notification)
        AppLogger.d("[Push] Notification shown — id=${message.id}, title=\"${message.title}\"")
    }
}
