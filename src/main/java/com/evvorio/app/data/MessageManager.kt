/*
 * Stores and reads the FCM push token in encrypted shared preferences, running the
 * plain-to-encrypted migration helper on every access. Both calls catch any exception: a failed
 * save is only logged, and a failed read returns null.
 */
package com.evvorio.app.data

import android.content.Context

/**
 * FCM 推送的 token 管理
 */
object MessageManager {
    private const val PLAIN_PREFS_NAME = "message_prefs"
    private const val ENCRYPTED_PREFS_NAME = "message_prefs_encrypted"
    private const val KEY_FCM_TOKEN = "fcm_token"

    /**
     * Built anew on each call; the migration helper runs before the instance is returned, so it
     * precedes every read and write.
     */
    private fun getEncryptedPrefs(context: Context) =
        SecureStorageHelper.createEncryptedPrefs(context, ENCRYPTED_PREFS_NAME).apply {
            SecureStorageHelper.migrateFromPlainToEncrypted(context, PLAIN_PREFS_NAME, this)
        }

    /** 保存 FCM token */
    fun saveFcmToken(context: Context, token: String) {
        try { getEncryptedPrefs(context).edit().putString(KEY_FCM_TOKEN, token).apply() }
        catch (e: Exception) { e.printStackTrace() }
    }

    /** 获取 FCM token */
    fun getFcmToken(context: Context): String? {
        return try { getEncryptedPrefs(context).getString(KEY_FCM_TOKEN, null) }
        catch (e: Exception) { e.printStackTrace(); null }
    }
}
