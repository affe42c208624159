/*
 * Loads the profile cache-first, then from the network, and pushes each result into the caller's
 * Compose states. A cached copy is shown only if nothing is displayed yet. A network reply
 * replaces it and is saved under the same key.
 */
package com.evvorio.app.presentation.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.evvorio.app.data.DestinyProfileData
import com.evvorio.app.data.SemanticAnalysisApi
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 先读本地缓存，再请求网络并写回缓存，加载命格画像 */
suspend fun loadDestinyProfile(
    context: Context,
    birthDate: LocalDate,
    birthTime: LocalTime,
    gender: Gender,
    correctionLocation: String?,
    destinyProfile: MutableState<DestinyProfileData?>,
    cacheKey: String,
    isLoading: MutableState<Boolean>,
    fetchFailed: MutableState<Boolean>,
): Result<DestinyProfileData> {
    val prefs = context.getSharedPreferences("destiny_profile_cache_prefs", Context.MODE_PRIVATE)
    // 1. 尝试本地缓存
    if (destinyProfile.value == null) {
        // A missing key or unparseable JSON gives null, so the code falls through to the network.
        val cached = runCatching {
            prefs.getString(cacheKey, null)?.let { json ->
                Gson().fromJson(json, DestinyProfileData::class.java)
            }
        }.getOrNull()
        if (cached != null) {
            withContext(Dispatchers.Main) {
                destinyProfile.value = cached
                // isLoading is cleared only here; network success and failure leave it unchanged.
                isLoading.value = false
            }
        }
    }
    // 2. 网络请求
    val api = SemanticAnalysisApi
    val result = api.destinyProfile(
        birthDate = birthDate.format(DateTimeFormatter.ISO_LOCAL_DATE),
        birthTime = "${birthTime.hour.toString().padStart(2, '0')}:${birthTime.minute.toString().padStart(2, '0')}",
        gender = if (gender == Gender.MALE) "MALE" else "FEMALE",
        location = correctionLocation,
    )
    // 3. 缓存结果
    result.onSuccess { data ->
        runCatching { prefs.edit().putString(cacheKey, Gson().toJson(data)).apply() }
        withContext(Dispatchers.Main) { destinyProfile.value = data }
    }
    // 请求失败且没有可显示的缓存时才标记失败
    result.onFailure {
        withContext(Dispatchers.Main) {
            // Any profile already showing stays visible instead of an error.
            if (destinyProfile.value == null) {
                fetchFailed.value = true
            }
        }
    }
    return result
}
