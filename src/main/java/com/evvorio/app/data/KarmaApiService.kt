/*
 * Wraps the karma REST endpoints under the configured API base URL and turns each server reply
 * into a Kotlin value handed to a callback. Every method follows the same path: build an OkHttp
 * request, run it synchronously on the shared NetworkClient.client, unwrap the JSON envelope with
 * the shared Gson instance, then call the callback. HTTP failures, missing bodies, envelope codes
 * other than 200 and exceptions all become null, an empty list or false, and only exceptions are
 * logged. The object holds no mutable state, so its methods can be called in any order.
 */
package com.evvorio.app.data

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 功德系统 API 服务
 */
object KarmaApiService {

    /**
     * A single Gson instance serves every method, both to serialise request bodies and to decode
     * response envelopes.
     */
    private val gson = Gson()

    /**
     * Content type attached to each POST body, used by recordAction, createVow and saveReflection.
     */
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * A getter rather than a stored value, so AppConfig.API_BASE_URL is read again on each
     * request; with base B, getActions calls B/api/v1/karma/actions.
     */
    private val baseUrl: String
        get() = "${AppConfig.API_BASE_URL}/api/v1/karma"

    /**
     * Fetches the action list; like every method here, the result reaches the caller only through
     * the callback.
     */
    fun getActions(callback: (KarmaActionListResponse?) -> Unit) {
        val request = Request.Builder()
            .url("$baseUrl/actions")
            .get()
            .build()

        // execute() blocks the calling thread, so the callback runs before getActions returns; use
        // closes the response even if parsing throws.
        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                // A 2xx status alone is not enough; a readable body is also required, otherwise
                // the callback gets null.
                if (response.isSuccessful && body != null) {
                    // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson
                    // fills data with a KarmaActionListResponse instead of a generic map.
                    val wrapper = gson.fromJson<ApiResponse<KarmaActionListResponse>>(
                        body,
                        object : TypeToken<ApiResponse<KarmaActionListResponse>>() {}.type
                    )
                    // The envelope rule shared by the single-object calls: {"code":404,"data":{…}}
                    // gives null even though HTTP said 200, {"code":200,"data":{…}} gives the
                    // data, and a body with no code at all is trusted and its data is passed on.
                    callback(
                        if (wrapper.code != null) {
                            if (wrapper.code == 200) wrapper.data else null
                        } else {
                            wrapper.data
                        }
                    )
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            // Network, I/O and JSON parsing exceptions all land here; they are logged and the
            // caller sees the same null as for an HTTP error.
            AppLogger.e("KarmaApi getActions failed", e)
            callback(null)
        }
    }

    /**
     * Same request, envelope and error handling as getActions, decoding data as a KarmaSummary.
     */
    fun getSummary(callback: (KarmaSummary?) -> Unit) {
        val request = Request.Builder()
            .url("$baseUrl/summary")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val wrapper = gson.fromJson<ApiResponse<KarmaSummary>>(
                        body,
                        object : TypeToken<ApiResponse<KarmaSummary>>() {}.type
                    )
                    callback(
                        if (wrapper.code != null) {
                            if (wrapper.code == 200) wrapper.data else null
                        } else {
                            wrapper.data
                        }
                    )
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("KarmaApi getSummary failed", e)
            callback(null)
        }
    }

    fun recordAction(request: KarmaRecordRequest, callback: (KarmaRecord?) -> Unit) {
        // The request object is serialised field by field by Gson and sent as the JSON body of a
        // POST.
        val jsonBody = gson.toJson(request)
        val httpRequest = Request.Builder()
            .url("$baseUrl/record")
            .post(jsonBody.toRequestBody(JSON_MEDIA_TYPE))
            .build()

        try {
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val body = response.body?.string()
                // On success the server's stored record is returned, decoded from data; any
                // rejection yields null, so callers cannot tell a validation error from a network
                // failure.
                if (response.isSuccessful && body != null) {
                    val wrapper = gson.fromJson<ApiResponse<KarmaRecord>>(
                        body,
                        object : TypeToken<ApiResponse<KarmaRecord>>() {}.type
                    )
                    callback(
                        if (wrapper.code != null) {
                            if (wrapper.code == 200) wrapper.data else null
                        } else {
                            wrapper.data
                        }
                    )
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("KarmaApi recordAction failed", e)
            callback(null)
        }
    }

    /**
     * Returns records for one day; a null date sends no date parameter at all.
     */
    fun getDailyRecords(date: String?, callback: (List<KarmaRecord>) -> Unit) {
        // The date string is inserted into the query as given, with no formatting or validation.
        val url = if (date != null) "$baseUrl/daily?date=$date" else "$baseUrl/daily"
        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val wrapper = gson.fromJson<ApiResponse<List<KarmaRecord>>>(
                        body,
                        object : TypeToken<ApiResponse<List<KarmaRecord>>>() {}.type
                    )
                    // Unlike the single-object calls, the envelope code is not checked here;
                    // missing data becomes an empty list, so an empty day and a failed call look
                    // the same to the caller.
                    callback(wrapper.data ?: emptyList())
                } else {
                    callback(emptyList())
                }
            }
        } catch (e: Exception) {
            AppLogger.e("KarmaApi getDailyRecords failed", e)
            callback(emptyList())
        }
    }

    /**
     * Uses the list pattern of getDailyRecords: no code check, and failures become an empty list.
     */
    fun getWeeklySummary(callback: (List<KarmaDailyScore>) -> Unit) {
        val request = Request.Builder()
            .url("$baseUrl/weekly")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val wrapper = gson.fromJson<ApiResponse<List<KarmaDailyScore>>>(
                        body,
                        object : TypeToken<ApiResponse<List<KarmaDailyScore>>>() {}.type
                    )
                    callback(wrapper.data ?: emptyList())
                } else {
                    callback(emptyList())
                }
            }
        } catch (e: Exception) {
            AppLogger.e("KarmaApi getWeeklySummary failed", e)
            callback(emptyList())
        }
    }

    /**
     * Success is judged from the HTTP status only; the body is never read and no envelope code is
     * consulted.
     */
    fun deleteRecord(recordId: Long, callback: (Boolean) -> Unit) {
        val request = Request.Builder()
            .url("$baseUrl/record/$recordId")
            .delete()
            .build()

        try {
            // Closing the response through use releases the connection even though the body is
            // ignored.
            NetworkClient.client.newCall(request).execute().use { response ->
                callback(response.isSuccessful)
            }
        } catch (e: Exception) {
            AppLogger.e("KarmaApi deleteRecord failed", e)
            callback(false)
        }
    }

    // ── 每日挑战 ────────────────────────────────

    fun getDailyChallenge(callback: (KarmaDailyChallenge?) -> Unit) {
        // Decodes data as a KarmaDailyChallenge under the same code-200-or-absent rule as
        // getActions.
        val request = Request.Builder()
            .url("$baseUrl/daily-challenge")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val wrapper = gson.fromJson<ApiResponse<KarmaDailyChallenge>>(
                        body,
                        object : TypeToken<ApiResponse<KarmaDailyChallenge>>() {}.type
                    )
                    callback(
                        if (wrapper.code != null) {
                            if (wrapper.code == 200) wrapper.data else null
                        } else {
                            wrapper.data
                        }
                    )
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("KarmaApi getDailyChallenge failed", e)
            callback(null)
        }
    }

    // ── 功德日历 ────────────────────────────────

    fun getCalendar(year: Int, month: Int, callback: (KarmaCalendar?) -> Unit) {
        // Year and month are placed in the query unchecked, so out-of-range values are left for
        // the server to reject.
        val request = Request.Builder()
            .url("$baseUrl/calendar?year=$year&month=$month")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val wrapper = gson.fromJson<ApiResponse<KarmaCalendar>>(
                        body,
                        object : TypeToken<ApiResponse<KarmaCalendar>>() {}.type
                    )
                    callback(
                        if (wrapper.code != null) {
                            if (wrapper.code == 200) wrapper.data else null
                        } else {
                            wrapper.data
                        }
                    )
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("KarmaApi getCalendar failed", e)
            callback(null)
        }
    }

    // ── 功德愿池 ────────────────────────────────

    fun getVows(status: String?, callback: (List<KarmaVow>) -> Unit) {
        // A null status omits the filter parameter; otherwise the status text is appended as
        // given.
        val url = if (status != null) "$baseUrl/vows?status=$status" else "$baseUrl/vows"
        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    // The body is parsed into a generic JSON tree first because the shape of data
                    // varies and has to be inspected before typed decoding.
                    val root = gson.fromJson(body, JsonObject::class.java)
                    // A missing or JSON-null code counts as acceptable; a non-numeric code makes
                    // asInt throw, which the outer catch turns into an empty list.
                    val code = root.get("code")?.takeIf { !it.isJsonNull }?.asInt
                    if (code != null && code != 200) {
                        callback(emptyList())
                        // return@use leaves only the lambda, after the callback has already been
                        // given its empty list.
                        return@use
                    }
                    val data = root.get("data")
                    // data may be a plain array or a paged object holding "content"
                    val vows: List<KarmaVow> = when {
                        // Example shapes: "data":null gives an empty list, "data":[{…},{…}] gives
                        // two vows, "data":{"content":[{…}]} gives one vow, and an object without
                        // content gives an empty list.
                        data == null || data.isJsonNull -> emptyList()
                        data.isJsonArray -> gson.fromJson<List<KarmaVow>>(data, object : TypeToken<List<KarmaVow>>() {}.type)
                        data.isJsonObject && data.asJsonObject.has("content") ->
                            gson.fromJson<List<KarmaVow>>(
                                data.asJsonObject.get("content"),
                                object : TypeToken<List<KarmaVow>>() {}.type
                            )
                        else -> emptyList()
                    }
                    callback(vows)
                } else {
                    callback(emptyList())
                }
            }
        } catch (e: Exception) {
            AppLogger.e("KarmaApi getVows failed", e)
            callback(emptyList())
        }
    }

    /**
     * POSTs the serialised vow request and returns the created vow from data, or null on any
     * failure.
     */
    fun createVow(request: KarmaVowRequest, callback: (KarmaVow?) -> Unit) {
        val jsonBody = gson.toJson(request)
        val httpRequest = Request.Builder()
            .url("$baseUrl/vow")
            .post(jsonBody.toRequestBody(JSON_MEDIA_TYPE))
            .build()

        try {
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val wrapper = gson.fromJson<ApiResponse<KarmaVow>>(
                        body,
                        object : TypeToken<ApiResponse<KarmaVow>>() {}.type
                    )
                    callback(
                        if (wrapper.code != null) {
                            if (wrapper.code == 200) wrapper.data else null
                        } else {
                            wrapper.data
                        }
                    )
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("KarmaApi createVow failed", e)
            callback(null)
        }
    }

    /**
     * Like deleteRecord, the outcome is the HTTP status alone.
     */
    fun cancelVow(vowId: Long, callback: (Boolean) -> Unit) {
        val request = Request.Builder()
            .url("$baseUrl/vow/$vowId")
            .delete()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                callback(response.isSuccessful)
            }
        } catch (e: Exception) {
            AppLogger.e("KarmaApi cancelVow failed", e)
            callback(false)
        }
    }

    // ── 周复盘 ──────────────────────────────────

    fun getWeeklyReview(weekStart: String?, callback: (KarmaWeeklyReview?) -> Unit) {
        // A null weekStart requests the endpoint without a week parameter; any given value is
        // passed through unchanged.
        val url = if (weekStart != null) "$baseUrl/weekly-review?weekStart=$weekStart" else "$baseUrl/weekly-review"
        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val wrapper = gson.fromJson<ApiResponse<KarmaWeeklyReview>>(
                        body,
                        object : TypeToken<ApiResponse<KarmaWeeklyReview>>() {}.type
                    )
                    callback(
                        if (wrapper.code != null) {
                            if (wrapper.code == 200) wrapper.data else null
                        } else {
                            wrapper.data
                        }
                    )
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("KarmaApi getWeeklyReview failed", e)
            callback(null)
        }
    }

    // ── 月度报告 ────────────────────────────────

    fun getMonthlyReport(month: String?, callback: (KarmaMonthlyReport?) -> Unit) {
        // The month string is forwarded as is, and null omits the parameter.
        val url = if (month != null) "$baseUrl/monthly?month=$month" else "$baseUrl/monthly"
        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val wrapper = gson.fromJson<ApiResponse<KarmaMonthlyReport>>(
                        body,
                        object : TypeToken<ApiResponse<KarmaMonthlyReport>>() {}.type
                    )
                    callback(
                        if (wrapper.code != null) {
                            if (wrapper.code == 200) wrapper.data else null
                        } else {
                            wrapper.data
                        }
                    )
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("KarmaApi getMonthlyReport failed", e)
            callback(null)
        }
    }

    // ── 历史记录（分页） ────────────────────────

    fun getHistory(page: Int, size: Int, callback: (KarmaHistoryPage?) -> Unit) {
        // page and size are sent unchanged; the same page value is echoed into the result rather
        // than read from the response.
        val request = Request.Builder()
            .url("$baseUrl/history?page=$page&size=$size")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val root = gson.fromJson(body, JsonObject::class.java)
                    // Same lenient code check as getVows, but a rejected code yields null instead
                    // of an empty page.
                    val code = root.get("code")?.takeIf { !it.isJsonNull }?.asInt
                    if (code != null && code != 200) {
                        callback(null)
                        return@use
                    }
                    val data = root.get("data")
                    // An absent or null data field gives null, not an empty page, so callers can
                    // tell "no answer" from "no records".
                    if (data == null || data.isJsonNull) {
                        callback(null)
                        return@use
                    }

                    val recordsType = object : TypeToken<List<KarmaRecord>>() {}.type
                    val historyPage = when {
                        // A bare array is wrapped as one final page: 7 records give totalPages 1,
                        // totalElements 7 and isLast true.
                        data.isJsonArray -> {
                            val records: List<KarmaRecord> = gson.fromJson(data, recordsType)
                            KarmaHistoryPage(
                                records = records,
                                page = page,
                                totalPages = 1,
                                totalElements = records.size.toLong(),
                                isLast = true
                            )
                        }

                        data.isJsonObject -> {
                            val dataObj = data.asJsonObject
                            // Without content the record list is empty, but the paging fields
                            // below are still read from the object.
                            val records: List<KarmaRecord> = if (dataObj.has("content")) {
                                gson.fromJson(dataObj.get("content"), recordsType)
                            } else {
                                emptyList()
                            }
                            // Each paging field falls back when missing or null: totalPages to 1,
                            // and totalElements to the number of records on this page.
                            val totalPages = dataObj.get("totalPages")?.takeIf { !it.isJsonNull }?.asInt ?: 1
                            val totalElements = dataObj.get("totalElements")?.takeIf { !it.isJsonNull }?.asLong
                                ?: records.size.toLong()
                            // Without a last flag the page counts as final when page is at least
                            // totalPages - 1: page 2 of 3 is last, page 0 of 3 is not, and
                            // totalPages 0 makes any page last.
                            val isLast = dataObj.get("last")?.takeIf { !it.isJsonNull }?.asBoolean
                                ?: (page >= totalPages - 1)
                            KarmaHistoryPage(
                                records = records,
                                page = page,
                                totalPages = totalPages,
                                totalElements = totalElements,
                                isLast = isLast
                            )
                        }

                        else -> null
                    }
                    callback(historyPage)
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("KarmaApi getHistory failed", e)
            callback(null)
        }
    }

    // ── 周复盘反思补充 ──────────────────────────

    fun saveReflection(request: KarmaReflectionRequest, callback: (KarmaWeeklyReview?) -> Unit) {
        // Posts a reflection and returns the updated weekly review decoded from data, following
        // the code-200-or-absent rule.
        val jsonBody = gson.toJson(request)
        val httpRequest = Request.Builder()
            .url("$baseUrl/reflection")
            .post(jsonBody.toRequestBody(JSON_MEDIA_TYPE))
            .build()

        try {
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val wrapper = gson.fromJson<ApiResponse<KarmaWeeklyReview>>(
                        body,
                        object : TypeToken<ApiResponse<KarmaWeeklyReview>>() {}.type
                    )
                    callback(
                        if (wrapper.code != null) {
                            if (wrapper.code == 200) wrapper.data else null
                        } else {
                            wrapper.data
                        }
                    )
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("KarmaApi saveReflection failed", e)
            callback(null)
        }
    }
}
