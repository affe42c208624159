package com.evvorio.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Encrypted SharedPreferences for tokens, profiles, history and push tokens, and the one-time move
 * of values from the plain files that older versions wrote.
 */
object SecureStorageHelper {

    /**
     * Opens (creating if needed) the encrypted prefs file [name]. Keys are encrypted with
     * AES256-SIV and values with AES256-GCM under a master key kept in the Android Keystore.
     */
    fun createEncryptedPrefs(context: Context, name: String): SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            name,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * Copies every value of the plain prefs file [plainName] into [encrypted], then empties the
     * plain file. Does nothing when the plain file holds nothing.
     */
    fun migrateFromPlainToEncrypted(context: Context, plainName: String, encrypted: SharedPreferences) {
        val plain = context.getSharedPreferences(plainName, Context.MODE_PRIVATE)
        val values = plain.all
        if (values.isEmpty()) return
        val editor = encrypted.edit()
        for ((key, value) in values) {
            @Suppress("UNCHECKED_CAST")
            when (value) {
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Set<*> -> editor.putStringSet(key, value as Set<String>)
            }
        }
        // The plain copy is cleared only after the encrypted write has succeeded.
        if (editor.commit()) {
            plain.edit().clear().commit()
        }
    }
}
