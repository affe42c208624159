/*
 * Fetches a user's points account, transaction history and level from the points REST endpoints.
 * Each method builds a GET request under one base path, runs it synchronously on the shared
 * client, unwraps the envelope with Gson and passes the payload to its callback. An HTTP failure,
 * empty body, non-200 envelope code or any exception reaches the callback as null.
 */
package com.evvorio.app.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Request

object PointsApiService {
    private val gson = Gson()
    /**
     * Rebuilt on each call, so the base path is re-read every time.
     */
    private fun getBaseUrl(): String = "${AppConfig.API_BASE_URL}/api/v1/points"

    fun getMyAccount(callback: (PointsAccountData?) -> Unit) {
        val request = Request.Builder().url("${getBaseUrl()}/my").get().build()
        try {
            // execute() blocks the calling thread until the response arrives; use closes the
            // response even when parsing throws.
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    // The anonymous TypeToken subclass keeps the generic argument that erasure
                    // would drop, so Gson builds a PointsAccountData payload rather than a map.
                    val type = object : TypeToken<PointsApiResponse<PointsAccountData>>() {}.type
                    val result: PointsApiResponse<PointsAccountData> = gson.fromJson(body, type)
                    // A missing code counts as success: null or 200 passes data through, while a
                    // code of 401 yields null.
                    callback(if (result.code == null || result.code == 200) result.data else null)
                } else callback(null)
            }
        } catch (e: Exception) {
            // Network and parse errors both end here, so callers see only null.
            AppLogger.e("PointsApi getMyAccount failed", e)
            callback(null)
        }
    }

    /**
     * Requests one page, five entries by default, and passes on only its content list, dropping
     * the paging fields.
     */
    fun getTransactions(page: Int = 0, size: Int = 5, callback: (List<PointsTransactionData>?) -> Unit) {
        val request = Request.Builder().url("${getBaseUrl()}/my/transactions?page=$page&size=$size").get().build()
        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val type = object : TypeToken<PointsApiResponse<PointsPageData>>() {}.type
                    val result: PointsApiResponse<PointsPageData> = gson.fromJson(body, type)
                    // The safe call covers a payload Gson leaves null when the envelope has no
                    // data field.
                    callback(if (result.code == null || result.code == 200) result.data?.content else null)
                } else callback(null)
            }
        } catch (e: Exception) {
            AppLogger.e("PointsApi getTransactions failed", e)
            callback(null)
        }
    }

    /** 获取完整交易列表（分页） */
    fun getTransactionsPaged(page: Int = 0, size: Int = 15, callback: (PointsPageData?) -> Unit) {
        // Same endpoint as getTransactions, but returns the whole page object so callers can
        // request further pages.
        val request = Request.Builder().url("${getBaseUrl()}/my/transactions?page=$page&size=$size").get().build()
        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val type = object : TypeToken<PointsApiResponse<PointsPageData>>() {}.type
                    val result: PointsApiResponse<PointsPageData> = gson.fromJson(body, type)
                    callback(if (result.code == null || result.code == 200) result.data else null)
                } else callback(null)
            }
        } catch (e: Exception) {
            AppLogger.e("PointsApi getTransactionsPaged failed", e)
            callback(null)
        }
    }

    /** 获取等级信息 */
    fun getMyLevel(callback: (PointsLevelData?) -> Unit) {
        val request = Request.Builder().url("${getBaseUrl()}/my/level").get().build()
        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val type = object : TypeToken<PointsApiResponse<PointsLevelData>>() {}.type
                    val result: PointsApiResponse<PointsLevelData> = gson.fromJson(body, type)
                    callback(if (result.code == null || result.code == 200) result.data else null)
                } else callback(null)
            }
        } catch (e: Exception) {
            AppLogger.e("PointsApi getMyLevel failed", e)
            callback(null)
        }
    }
}
