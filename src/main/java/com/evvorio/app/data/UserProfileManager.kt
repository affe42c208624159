/*
 * Keeps one user profile as JSON under a single key in encrypted SharedPreferences. Every access
 * first opens the encrypted store and migrates any data from the plain preferences file, so
 * callers need no setup call. Save and clear report failures as false, and load returns null when
 * the profile is absent or unreadable.
 */
package com.evvorio.app.data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import java.time.LocalTime

/**
 * 用户信息状态管理器
 * 管理本地保存的用户信息
 */
object UserProfileManager {
    /**
     * This file is only read as the migration source; profile writes in this object go to the
     * encrypted file.
     */
    private const val PLAIN_PREFS_NAME = "user_profile_prefs"
    private const val ENCRYPTED_PREFS_NAME = "user_profile_prefs_encrypted"
    private const val KEY_USER_PROFILE = "user_profile_json"

    // 使用加密存储
    private fun getEncryptedPrefs(context: Context): SharedPreferences {
        val encrypted = SecureStorageHelper.createEncryptedPrefs(context, ENCRYPTED_PREFS_NAME)
        // 执行迁移
        SecureStorageHelper.migrateFromPlainToEncrypted(context, PLAIN_PREFS_NAME, encrypted)
        return encrypted
    }

    /**
     * Pretty printing only adds whitespace to the stored JSON; parsing is unaffected.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * 保存用户信息（同时更新时间戳）
     * @return 是否保存成功
     */
    fun saveProfile(profile: UserProfile, context: Context): Boolean {
        return try {
            // Whatever updatedAt the caller passes is replaced with the current time in
            // milliseconds.
            val profileToSave = profile.copy(
                updatedAt = System.currentTimeMillis()
            )

            val json = gson.toJson(profileToSave)
            getEncryptedPrefs(context).edit()
                .putString(KEY_USER_PROFILE, json)
                .apply()
            // apply() queues the write, so true means the edit was accepted, not that it reached
            // disk.
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 读取用户信息
     * @return UserProfile对象，如果不存在则返回null
     */
    fun loadProfile(context: Context): UserProfile? {
        return try {
            val json = getEncryptedPrefs(context).getString(KEY_USER_PROFILE, null)
            if (json != null) {
                gson.fromJson(json, UserProfile::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 检查是否已有用户信息
     */
    fun hasProfile(context: Context): Boolean {
        // This only checks that the key exists, so stored JSON that loadProfile cannot parse still
        // counts as a profile.
        return getEncryptedPrefs(context).getString(KEY_USER_PROFILE, null) != null
    }

    /**
     * 清除用户信息
     * @return 是否清除成功
     */
    fun clearProfile(context: Context): Boolean {
        return try {
            getEncryptedPrefs(context).edit().remove(KEY_USER_PROFILE).apply()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 创建新用户信息
     */
    fun createProfile(
        name: String,
        gender: Gender,
        birthDate: LocalDate?,
        birthTime: LocalTime?,
        province: String?,
        city: String?,
        locationConfirmed: Boolean = false
    ): UserProfile {
        // Builds the object only; nothing is stored until saveProfile. A birthTime of 08:30 gives
        // hour 8 and minute 30, and a null birthTime leaves both null; a null province or city
        // becomes an empty string.
        return UserProfile(
            name = name,
            gender = gender.name,
            birthYear = birthDate?.year,
            birthMonth = birthDate?.monthValue,
            birthDay = birthDate?.dayOfMonth,
            birthHour = birthTime?.hour,
            birthMinute = birthTime?.minute,
            province = province ?: "",
            city = city ?: "",
            locationConfirmed = locationConfirmed
        )
    }

}
