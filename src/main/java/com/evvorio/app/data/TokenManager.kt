package com.evvorio.app.data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

object TokenManager {

    private const val PLAIN_PREFS_NAME = "auth_prefs"           // 旧版预存储（迁移用）
    private const val ENCRYPTED_PREFS_NAME = "auth_prefs_encrypted"
    private const val KEY_TOKEN = "jwt_token"
    private const val KEY_USER_INFO = "user_info_json"
    private const val KEY_EXPIRES_AT = "jwt_expires_at"
    private const val KEY_REFRESH_TOKEN = "refresh_token"
    private const val KEY_TOKEN_OBTAINED_AT = "token_obtained_at"

    private val gson = Gson()

    /**
     * Volatile so the unlocked first check in getEncryptedPrefs sees a fully published instance.
     */
    @Volatile
    private var cachedPrefs: SharedPreferences? = null

    private fun getEncryptedPrefs(context: Context): SharedPreferences {
        cachedPrefs?.let { return it }
        // The second check under the lock makes sure prefs are created and migrated only once.
        synchronized(this) {
            cachedPrefs?.let { return it }
            val prefs = SecureStorageHelper.createEncryptedPrefs(context, ENCRYPTED_PREFS_NAME)
            // Migrates before caching, so no caller reads the encrypted store before the old
            // values are copied.
            SecureStorageHelper.migrateFromPlainToEncrypted(context, PLAIN_PREFS_NAME, prefs)
            cachedPrefs = prefs
            return prefs
        }
    }

    /** Persist JWT token and user info; optionally compute expiry from [expiresIn] seconds. */
    fun saveToken(
        token: String,
        userInfo: UserSimpleInfo,
        context: Context,
        expiresIn: Long? = null
    ) {
        // Seconds to millis: an expiresIn of 3600 gives now + 3,600,000.
        val expiresAtMillis = expiresIn?.let {
            System.currentTimeMillis() + it * 1000
        }
        val nowMillis = System.currentTimeMillis()
        val prefs = getEncryptedPrefs(context)
        val editor = prefs.edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_USER_INFO, gson.toJson(userInfo))

        if (expiresAtMillis != null) {
            editor.putLong(KEY_EXPIRES_AT, expiresAtMillis)
            editor.putLong(KEY_TOKEN_OBTAINED_AT, nowMillis)
        } else {
            // Without an expiry, the old values are dropped so a previous token's expiry isn't
            // applied to this one.
            editor.remove(KEY_EXPIRES_AT)
            editor.remove(KEY_TOKEN_OBTAINED_AT)
        }

        // apply() writes to disk asynchronously; later reads see the new values right away.
        editor.apply()
    }

    /** Get the current JWT token, or null if not saved. */
    fun getToken(context: Context): String? {
        return getEncryptedPrefs(context).getString(KEY_TOKEN, null)
    }

    /** Get the saved user info, or null if not saved. */
    fun getUserInfo(context: Context): UserSimpleInfo? {
        val json = getEncryptedPrefs(context).getString(KEY_USER_INFO, null)
            ?: return null
        return try {
            gson.fromJson(json, UserSimpleInfo::class.java)
        } catch (_: Exception) {
            null
        }
    }

    /** Clear all saved auth data: token, user info, expiry, refresh token and obtained time. */
    fun clearToken(context: Context) {
        // Unlike saveToken, this also removes the refresh token.
        getEncryptedPrefs(context)
            .edit()
            .remove(KEY_TOKEN)
            .remove(KEY_USER_INFO)
            .remove(KEY_EXPIRES_AT)
            .remove(KEY_REFRESH_TOKEN)
            .remove(KEY_TOKEN_OBTAINED_AT)
            .apply()
    }

    /** Check if the stored JWT token has expired. Returns false if no expiry timestamp is saved. */
    fun isTokenExpired(context: Context): Boolean {
        val expiresAt = getEncryptedPrefs(context).getLong(KEY_EXPIRES_AT, -1L)
        // -1 marks no saved expiry, so such a token never counts as expired.
        if (expiresAt == -1L) return false
        return System.currentTimeMillis() >= expiresAt
    }

    /** Check if user is currently logged in (token exists AND not expired). */
    fun isLoggedIn(context: Context): Boolean {
        return getToken(context) != null && !isTokenExpired(context)
    }

    /** Save refresh token. */
    fun saveRefreshToken(context: Context, refreshToken: String) {
        getEncryptedPrefs(context).edit()
            .putString(KEY_REFRESH_TOKEN, refreshToken)
            .apply()
    }

    /** Get the stored refresh token, or null. */
    fun getRefreshToken(context: Context): String? =
        getEncryptedPrefs(context).getString(KEY_REFRESH_TOKEN, null)

    /** Get the time the token was obtained, or -1 if not saved. */
    fun getTokenObtainedAt(context: Context): Long =
        getEncryptedPrefs(context).getLong(KEY_TOKEN_OBTAINED_AT, -1L)

    /** Returns true if the token expires within 5 minutes. Returns false if no expiry timestamp is saved. */
    fun isTokenExpiringSoon(context: Context): Boolean {
        val expiresAt = getEncryptedPrefs(context).getLong(KEY_EXPIRES_AT, -1L)
        if (expiresAt == -1L) return false
        // The window is 300,000 ms: with expiresAt 1,000,000 this is true from 700,000.
        return System.currentTimeMillis() >= expiresAt - 5 * 60 * 1000 // 5 min
    }

    /** True if a refresh token is present. */
    fun hasRefreshToken(context: Context): Boolean =
        getRefreshToken(context) != null
}
