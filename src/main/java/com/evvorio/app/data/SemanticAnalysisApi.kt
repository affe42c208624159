/*
 * Sends requests to the backend and turns the replies into typed results, one public method per
 * endpoint under AppConfig.API_BASE_URL. Most methods serialize a request model with the shared
 * Gson instance into a JSON body and send it through NetworkClient.client with a blocking
 * execute(), so they hold the calling thread until the reply arrives. Errors come back in three
 * ways: Result-returning methods carry an Exception, nullable methods return null and log, and
 * callBaziDelete returns false. Methods that take a Context check TokenManager.isLoggedIn before
 * making any request, and the history call uses a hand-written lenient JSON parser instead of a
 * response class.
 */
package com.evvorio.app.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.evvorio.app.domain.model.BaziDeleteResponse
import com.evvorio.app.domain.model.BaziHistoryRecord
import com.evvorio.app.domain.model.BaziReverseLookupData
import com.evvorio.app.domain.model.BaziReverseLookupRequest
import com.evvorio.app.domain.model.BaziReverseLookupResponse
import com.evvorio.app.domain.model.BaziSaveData
import com.evvorio.app.domain.model.BaziSaveRequest
import com.evvorio.app.domain.model.BaziSaveResponse
import com.evvorio.app.domain.model.CalendarViewData
import com.evvorio.app.domain.model.CalendarViewResponse
import com.evvorio.app.domain.model.CesareanData
import com.evvorio.app.domain.model.CesareanRequest
import com.evvorio.app.domain.model.CesareanResponse
import com.evvorio.app.domain.model.DateSelectionReportRequest
import com.evvorio.app.domain.model.PersonalDateRangeItem
import com.evvorio.app.domain.model.PersonalDateRangeRequest
import com.evvorio.app.domain.model.PersonalDateRangeResponse
import com.evvorio.app.domain.model.PersonalDateSelectionData
import com.evvorio.app.domain.model.PersonalDateSelectionRequest
import com.evvorio.app.domain.model.PersonalDateSelectionResponse
import com.evvorio.app.domain.model.ZodiacClashData
import com.evvorio.app.domain.model.ZodiacClashRequest
import com.evvorio.app.domain.model.ZodiacClashResponse
import java.io.File
import java.io.FileOutputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object SemanticAnalysisApi {
    /**
     * One Gson instance, with default settings, serves every method. Gson instances are
     * thread-safe, so concurrent calls can share it.
     */
    private val gson = Gson()
    /**
     * Content type attached to every JSON POST body built below. GET and DELETE calls send no
     * body.
     */
    private val jsonMediaType = "application/json".toMediaType()

    /**
     * Posts the query text with birth date and time. It returns success only when the HTTP status
     * is 2xx and the body's data field is non-null. Any thrown exception is returned unchanged
     * inside Result.failure.
     */
    fun analyzeWithBazi(
        queryText: String,
        birthDate: String,
        birthTime: String
    ): Result<SemanticAnalyzeResult> {
        // The try covers request building, network I/O and parsing, so connection errors and JSON
        // errors become Result.failure with the original exception.
        return try {
            val request = BaziAnalyzeRequest(
                queryText = queryText,
                birthDate = birthDate,
                birthTime = birthTime
            )

            val json = gson.toJson(request)
            val requestBody = json.toRequestBody(jsonMediaType)

            AppLogger.d("Bazi Request URL: ${AppConfig.API_BASE_URL}/api/v1/semantic/analyze-with-bazi")
            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/semantic/analyze-with-bazi")
                .post(requestBody)
                .build()

            // use closes the response on every exit path, including the early return below, which
            // leaves the method from inside the inline lambda.
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val responseBody = response.body?.string()
                AppLogger.d("Bazi Response Code: ${response.code}")
                // Logs the whole response body at debug level, so the payload appears in the logs.
                AppLogger.d("Bazi Response Body: $responseBody")

                if (!response.isSuccessful) {
                    // Any non-2xx status stops before parsing, with a message built by
                    // ErrorCopy.http from the status code. Gson never sees error bodies.
                    return Result.failure(Exception(ErrorCopy.http(response.code)))
                }

                // If the body is missing or empty, Gson returns null and reading data throws. The
                // outer catch turns that into a failure.
                val semanticResponse = gson.fromJson(responseBody, SemanticAnalyzeResponse::class.java)
                val result = semanticResponse.data
                // A 2xx reply without data is still a failure, using the server's message or
                // "Unknown error" when none is given.
                if (result != null) {
                    AppLogger.d("Bazi baziGuidance: ${result.baziGuidance}")
                    AppLogger.d("Bazi baziFocusedInterpretation: ${result.baziFocusedInterpretation}")
                    // SemanticAnalyzeResult.fromSemanticData does the conversion. The debug lines
                    // around it only log fields before and after that mapping.
                    val parsed = SemanticAnalyzeResult.fromSemanticData(result)
                    AppLogger.d("Bazi parsed: guidance=${parsed.guidance}, advice=${parsed.advice}, luckyDir=${parsed.luckyDirection}, luckyEl=${parsed.luckyElement}, baziInterp=${parsed.baziInterpretation}")
                    Result.success(parsed)
                } else {
                    Result.failure(Exception(semanticResponse.message ?: "Unknown error"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Same flow as analyzeWithBazi, but the request carries only the query text and the response
     * body is not logged.
     */
    fun analyzeWithQimen(queryText: String): Result<SemanticAnalyzeResult> {
        return try {
            val request = QimenAnalyzeRequest(queryText = queryText)

            val json = gson.toJson(request)
            val requestBody = json.toRequestBody(jsonMediaType)

            AppLogger.d("Qimen Request URL: ${AppConfig.API_BASE_URL}/api/v1/semantic/analyze-with-qimen")
            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/semantic/analyze-with-qimen")
                .post(requestBody)
                .build()

            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val responseBody = response.body?.string()
                AppLogger.d("Qimen Response Code: ${response.code}")

                if (!response.isSuccessful) {
                    return Result.failure(Exception(ErrorCopy.http(response.code)))
                }

                val semanticResponse = gson.fromJson(responseBody, SemanticAnalyzeResponse::class.java)
                val result = semanticResponse.data
                if (result != null) {
                    Result.success(SemanticAnalyzeResult.fromSemanticData(result))
                } else {
                    Result.failure(Exception(semanticResponse.message ?: "Unknown error"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Posts query text, birth data and an optional male flag. The default Gson skips null fields,
     * so a null male leaves the key out of the JSON entirely rather than sending null.
     */
    fun combinedSummary(
        queryText: String,
        birthDate: String,
        birthTime: String,
        male: Boolean? = null
    ): Result<CombinedSummaryData> {
        return try {
            val request = CombinedSummaryRequest(
                queryText = queryText,
                birthDate = birthDate,
                birthTime = birthTime,
                male = male
            )

            val json = gson.toJson(request)
            val requestBody = json.toRequestBody(jsonMediaType)

            AppLogger.d("CombinedSummary Request URL: ${AppConfig.API_BASE_URL}/api/v1/semantic/combined-summary")
            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/semantic/combined-summary")
                .post(requestBody)
                .build()

            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val responseBody = response.body?.string()
                AppLogger.d("CombinedSummary Response Code: ${response.code}")

                if (!response.isSuccessful) {
                    return Result.failure(Exception(ErrorCopy.http(response.code)))
                }

                // Unlike the analyze methods, the parsed data object is returned as it is, with no
                // further mapping.
                val summaryResponse = gson.fromJson(responseBody, CombinedSummaryResponse::class.java)
                val data = summaryResponse.data
                if (data != null) {
                    AppLogger.d("CombinedSummary parsed: overallScore=${data.overallScore}, level=${data.overallLevel}, agreement=${data.agreement}")
                    Result.success(data)
                } else {
                    Result.failure(Exception(summaryResponse.message ?: "Unknown error"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Posts birth date, time, name, location and gender for the divination endpoint. It follows
     * the same status, data and catch rules as the methods above, with its own Chinese fallback
     * message when the body has no message.
     */
    fun divinationAnalysis(
        birthDate: String,
        birthTime: String,
        name: String,
        location: String,
        gender: String
    ): Result<DivinationAnalysisData> {
        return try {
            val request = DivinationAnalysisRequest(
                birthDate = birthDate,
                birthTime = birthTime,
                name = name,
                location = location,
                gender = gender
            )

            val json = gson.toJson(request)
            val requestBody = json.toRequestBody(jsonMediaType)

            AppLogger.d("Divination Request URL: ${AppConfig.API_BASE_URL}/api/v1/bazi/divination-analysis")
            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/bazi/divination-analysis")
                .post(requestBody)
                .build()

            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val responseBody = response.body?.string()
                AppLogger.d("Divination Response Code: ${response.code}")

                if (!response.isSuccessful) {
                    return Result.failure(Exception(ErrorCopy.http(response.code)))
                }

                val divinationResponse = gson.fromJson(responseBody, DivinationAnalysisResponse::class.java)
                val data = divinationResponse.data
                if (data != null) {
                    Result.success(data)
                } else {
                    Result.failure(Exception(divinationResponse.message ?: "占卜分析失败"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The eight stem and branch strings and the gender are sent exactly as passed. No check is
     * made here that they form a valid chart.
     */
    fun loveMarriageAnalysis(
        yearStem: String,
        yearBranch: String,
        monthStem: String,
        monthBranch: String,
        dayStem: String,
        dayBranch: String,
        hourStem: String,
        hourBranch: String,
        gender: String
    ): Result<LoveMarriageData> {
        // A non-2xx status, a missing data field and any exception each lead to Result.failure, so
        // callers only need to inspect the Result.
        return try {
            val request = LoveMarriageRequest(
                yearStem = yearStem,
                yearBranch = yearBranch,
                monthStem = monthStem,
                monthBranch = monthBranch,
                dayStem = dayStem,
                dayBranch = dayBranch,
                hourStem = hourStem,
                hourBranch = hourBranch,
                gender = gender
            )

            val json = gson.toJson(request)
            val requestBody = json.toRequestBody(jsonMediaType)

            AppLogger.d("LoveMarriage Request URL: ${AppConfig.API_BASE_URL}/api/v1/bazi/love-marriage")
            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/bazi/love-marriage")
                .post(requestBody)
                .build()

            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val responseBody = response.body?.string()
                AppLogger.d("LoveMarriage Response Code: ${response.code}")

                if (!response.isSuccessful) {
                    return Result.failure(Exception(ErrorCopy.http(response.code)))
                }

                val loveMarriageResponse = gson.fromJson(responseBody, LoveMarriageResponse::class.java)
                val data = loveMarriageResponse.data
                if (data != null) {
                    Result.success(data)
                } else {
                    Result.failure(Exception(loveMarriageResponse.message ?: "爱情婚姻分析失败"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Nullable style: null stands for any failure, whether a non-2xx status, an empty body, a
     * missing data field or an exception. Callers cannot tell these cases apart, and only
     * exceptions are logged as errors.
     */
    fun callPersonalDateSelection(request: PersonalDateSelectionRequest): PersonalDateSelectionData? {
        return try {
            val json = gson.toJson(request)
            // Logs the full request JSON as well as the response.
            AppLogger.d("PersonalDateSelection Request: $json")
            val body = json.toRequestBody(jsonMediaType)
            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/date-selection/personal")
                .post(body)
                .build()
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val respBody = response.body?.string()
                AppLogger.d("PersonalDateSelection Response Code: ${response.code}")
                AppLogger.d("PersonalDateSelection Response: $respBody")
                // This return leaves callPersonalDateSelection itself, not just the use block,
                // after the response is closed.
                if (!response.isSuccessful) return null
                val result = gson.fromJson(respBody, PersonalDateSelectionResponse::class.java)
                // The safe call covers Gson returning null for an empty or missing body.
                result?.data
            }
        } catch (e: Exception) {
            AppLogger.e("PersonalDateSelection error: ${e.message}")
            null
        }
    }

    /**
     * Returns the data list from the range endpoint, or null on any failure. An empty list from
     * the server comes through as an empty list, not null.
     */
    fun callPersonalDateRange(request: PersonalDateRangeRequest): List<PersonalDateRangeItem>? {
        return try {
            val json = gson.toJson(request)
            AppLogger.d("PersonalDateRange Request: $json")
            val body = json.toRequestBody(jsonMediaType)
            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/date-selection/personal/range")
                .post(body)
                .build()
            // Only the status code is logged here, not the response body.
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val respBody = response.body?.string()
                AppLogger.d("PersonalDateRange Response Code: ${response.code}")
                if (!response.isSuccessful) return null
                val result = gson.fromJson(respBody, PersonalDateRangeResponse::class.java)
                result?.data
            }
        } catch (e: Exception) {
            AppLogger.e("PersonalDateRange error: ${e.message}")
            null
        }
    }

    /**
     * Same nullable flow with no request or response logging. Only thrown exceptions reach the
     * error log.
     */
    fun callZodiacClash(request: ZodiacClashRequest): ZodiacClashData? {
        return try {
            val json = gson.toJson(request)
            val body = json.toRequestBody(jsonMediaType)
            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/date-selection/zodiac-clash")
                .post(body)
                .build()
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val respBody = response.body?.string()
                if (!response.isSuccessful) return null
                val result = gson.fromJson(respBody, ZodiacClashResponse::class.java)
                result?.data
            }
        } catch (e: Exception) {
            AppLogger.e("ZodiacClash error: ${e.message}")
            null
        }
    }

    /**
     * Same nullable flow as callZodiacClash, against the cesarean endpoint.
     */
    fun callCesarean(request: CesareanRequest): CesareanData? {
        return try {
            val json = gson.toJson(request)
            val body = json.toRequestBody(jsonMediaType)
            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/date-selection/cesarean")
                .post(body)
                .build()
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val respBody = response.body?.string()
                if (!response.isSuccessful) return null
                val result = gson.fromJson(respBody, CesareanResponse::class.java)
                result?.data
            }
        } catch (e: Exception) {
            AppLogger.e("Cesarean error: ${e.message}")
            null
        }
    }

    /**
     * GET with year and month put into the query string as decimal integers. No range check is
     * made, so a month such as 13 is sent to the server as it is.
     */
    fun callCalendarView(year: Int, month: Int): CalendarViewData? {
        return try {
            val url = "${AppConfig.API_BASE_URL}/api/v1/date-selection/calendar?year=$year&month=$month"
            val httpRequest = Request.Builder()
                .url(url)
                .get()
                .build()
            // The body is read before the status check, and error responses are discarded.
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val respBody = response.body?.string()
                if (!response.isSuccessful) return null
                val result = gson.fromJson(respBody, CalendarViewResponse::class.java)
                result?.data
            }
        } catch (e: Exception) {
            AppLogger.e("CalendarView error: ${e.message}")
            null
        }
    }

    /**
     * Downloads the report as a raw byte stream into the app's cache directory and returns that
     * file. Null means a non-2xx status, a missing body or an exception while copying.
     */
    fun callDateSelectionReport(request: DateSelectionReportRequest, context: Context): File? {
        return try {
            val json = gson.toJson(request)
            val body = json.toRequestBody(jsonMediaType)
            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/date-selection/report")
                .post(body)
                .build()
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                if (!response.isSuccessful) return null
                // The body is streamed, never read into a String, so large binary payloads are not
                // buffered in memory.
                val inputStream = response.body?.byteStream() ?: return null
                // The file name depends only on targetDate, so two reports for the same target
                // date share one path. FileOutputStream truncates the earlier file.
                val file = File(context.cacheDir, "zeri_report_${request.targetDate}.pdf")
                // The output stream is closed by use before the file is returned, so the bytes are
                // flushed when the caller opens it.
                FileOutputStream(file).use { output ->
                    inputStream.copyTo(output)
                }
                file
            }
        } catch (e: Exception) {
            AppLogger.e("DateSelectionReport error: ${e.message}")
            null
        }
    }

    /**
     * Saves a chart to the cloud. Without a login it returns null at once and no request is made.
     */
    fun callBaziSave(request: BaziSaveRequest, context: Context): BaziSaveData? {
        return try {
            // This check runs inside the try, and its early return bypasses the network entirely.
            if (!TokenManager.isLoggedIn(context)) {
                AppLogger.e("BaziSave: not logged in")
                return null
            }
            val json = gson.toJson(request)
            AppLogger.d("BaziSave Request: $json")
            val body = json.toRequestBody(jsonMediaType)
            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/bazi/save")
                .post(body)
                .build()
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val respBody = response.body?.string()
                AppLogger.d("BaziSave Response Code: ${response.code}")
                AppLogger.d("BaziSave Response: $respBody")
                if (!response.isSuccessful) {
                    // The status code and full body go to the error log, but the caller receives
                    // only null.
                    AppLogger.e("BaziSave failed: HTTP ${response.code} - $respBody")
                    return null
                }
                val result = gson.fromJson(respBody, BaziSaveResponse::class.java)
                result?.data
            }
        } catch (e: Exception) {
            AppLogger.e("BaziSave error: ${e.message}")
            null
        }
    }

    /** 云端排盘历史：失败时返回 [Result.failure] */
    fun callBaziHistory(context: Context): Result<List<BaziHistoryRecord>> {
        // The outer catch below replaces any exception with a fixed network message. The parse
        // step has its own catch so that its more specific error survives.
        return try {
            // A logged-out user gets a failure with a Chinese login prompt, and no request is
            // sent.
            if (!TokenManager.isLoggedIn(context)) {
                AppLogger.e("BaziHistory: not logged in")
                return Result.failure(IllegalStateException("请先登录"))
            }
            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/bazi/history")
                .get()
                .build()
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val respBody = response.body?.string()
                AppLogger.d("BaziHistory Response Code: ${response.code}")
                AppLogger.d("BaziHistory Response: $respBody")
                // The status code is put into the returned message, and the logged body is cut to
                // 300 characters.
                if (!response.isSuccessful) {
                    AppLogger.e("BaziHistory failed: HTTP ${response.code} - ${respBody?.take(300)}")
                    return Result.failure(IllegalStateException("服务器错误（HTTP ${response.code}）"))
                }
                // Parse errors keep their own exception, for example the server message raised in
                // parseBaziHistoryRecords, instead of falling to the outer catch.
                try {
                    Result.success(parseBaziHistoryRecords(respBody))
                } catch (e: Exception) {
                    AppLogger.e("BaziHistory parse error: ${e.message}; body=${respBody?.take(300)}")
                    Result.failure(e)
                }
            }
        } catch (e: Exception) {
            // Connection and I/O errors reach here. The original message is only logged, and the
            // caller sees a generic message.
            AppLogger.e("BaziHistory error: ${e.message}")
            Result.failure(IllegalStateException("网络连接失败，请稍后重试"))
        }
    }

    /**
     * Reads the envelope by hand. A code other than 200 throws, a missing or null data field gives
     * an empty list, and each record is parsed on its own so one bad entry does not drop the whole
     * list.
     */
    private fun parseBaziHistoryRecords(responseBody: String?): List<BaziHistoryRecord> {
        // A null body is parsed as empty text. That text, like any non-object body, makes
        // asJsonObject throw, and callBaziHistory reports it as a failure.
        val root = JsonParser.parseString(responseBody ?: "").asJsonObject
        // The code is read only when it is a primitive. An absent code counts as success, while a
        // non-numeric string code makes asInt throw.
        val code = root.get("code")?.takeIf { it.isJsonPrimitive }?.asInt
        // Example: {"code":500,"message":"x"} throws with message x, while
        // {"code":200,"data":[...]} continues to the data.
        if (code != null && code != 200) {
            val msg = root.get("message")?.takeIf { it.isJsonPrimitive }?.asString
            throw IllegalStateException(msg ?: "服务器返回错误（$code）")
        }
        // A missing data field returns an empty list, as does an explicit JSON null.
        val dataEl = root.get("data") ?: return emptyList()
        if (dataEl.isJsonNull) return emptyList()

        // data may be a plain array or an object wrapping the array under one of several keys
        val arr = when {
            dataEl.isJsonArray -> dataEl.asJsonArray
            dataEl.isJsonObject -> {
                val o = dataEl.asJsonObject
                // Keys are tried in this order, and the first one holding an array wins. With
                // {"list":[...],"items":[...]}, list is used. Non-array values under these keys
                // are ignored.
                listOf("records", "list", "content", "items")
                    .mapNotNull { o.get(it)?.takeIf { el -> el.isJsonArray }?.asJsonArray }
                    .firstOrNull()
                    ?: throw IllegalStateException("数据格式异常")
            }
            else -> throw IllegalStateException("数据格式异常")
        }

        val out = ArrayList<BaziHistoryRecord>()
        for (el in arr) {
            // Each element is parsed in isolation. A non-object element, or one with a field Gson
            // cannot convert, is logged and skipped, while the others are kept.
            runCatching {
                val obj = el.asJsonObject
                // A numeric isDeleted is rewritten in place as a boolean before mapping: 0 becomes
                // false and 1 or any other non-zero becomes true. A value that is already boolean
                // is left alone.
                obj.get("isDeleted")
                    ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }
                    ?.let { num -> obj.addProperty("isDeleted", num.asInt != 0) }
                // Gson maps the possibly modified JsonObject directly, without turning it back
                // into text.
                gson.fromJson(obj, BaziHistoryRecord::class.java)
            }.onFailure { AppLogger.e("BaziHistory record skip: ${it.message}") }
                .getOrNull()?.let { out.add(it) }
        }
        // Records keep the order of the server array, minus any that were skipped.
        return out
    }

    /**
     * Needs a login. The failure messages are a login prompt, an HTTP error with its code, the
     * server message or a parse fallback when data is missing, and a generic network message for
     * any exception.
     */
    fun callBaziReverseLookup(request: BaziReverseLookupRequest, context: Context): Result<BaziReverseLookupData> {
        return try {
            if (!TokenManager.isLoggedIn(context)) {
                AppLogger.e("BaziReverseLookup: not logged in")
                return Result.failure(IllegalStateException("请先登录"))
            }
            val json = gson.toJson(request)
            val body = json.toRequestBody(jsonMediaType)
            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/bazi/reverse-lookup")
                .post(body)
                .build()
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val respBody = response.body?.string()
                AppLogger.d("BaziReverseLookup Response Code: ${response.code}")
                AppLogger.d("BaziReverseLookup Response: $respBody")
                if (!response.isSuccessful) {
                    AppLogger.e("BaziReverseLookup failed: HTTP ${response.code} - ${respBody?.take(300)}")
                    return Result.failure(IllegalStateException("服务器错误（HTTP ${response.code}）"))
                }
                // A malformed body makes Gson throw here. Unlike the history call, that lands in
                // the outer catch and is reported as the generic network message.
                val result = gson.fromJson(respBody, BaziReverseLookupResponse::class.java)
                val data = result?.data
                if (data != null) Result.success(data)
                else Result.failure(IllegalStateException(result?.message ?: "数据解析失败"))
            }
        } catch (e: Exception) {
            AppLogger.e("BaziReverseLookup error: ${e.message}")
            Result.failure(IllegalStateException("网络连接失败，请稍后重试"))
        }
    }

    /**
     * Sends a DELETE with the record id in the path. It returns true only when the status is 2xx
     * and the body's code field equals 200.
     */
    fun callBaziDelete(recordId: Long, context: Context): Boolean {
        return try {
            if (!TokenManager.isLoggedIn(context)) {
                AppLogger.e("BaziDelete: not logged in")
                return false
            }
            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/bazi/delete/$recordId")
                .delete()
                .build()
            // An empty body gives a null result, and null == 200 is false. A malformed body throws
            // and becomes false in the catch, so every doubtful reply counts as not deleted.
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val respBody = response.body?.string()
                AppLogger.d("BaziDelete Response Code: ${response.code}")
                AppLogger.d("BaziDelete Response: $respBody")
                if (!response.isSuccessful) {
                    AppLogger.e("BaziDelete failed: HTTP ${response.code}")
                    return false
                }
                val result = gson.fromJson(respBody, BaziDeleteResponse::class.java)
                result?.code == 200
            }
        } catch (e: Exception) {
            AppLogger.e("BaziDelete error: ${e.message}")
            false
        }
    }

    /**
     * Name and location are optional. The default Gson leaves null fields out of the JSON, so the
     * server receives only the keys that were given.
     */
    fun destinyProfile(
        birthDate: String,
        birthTime: String,
        gender: String,
        name: String? = null,
        location: String? = null
    ): Result<DestinyProfileData> {
        return try {
            val request = DestinyProfileRequest(
                birthDate = birthDate,
                birthTime = birthTime,
                gender = gender,
                name = name,
                location = location
            )

            val json = gson.toJson(request)
            val requestBody = json.toRequestBody(jsonMediaType)

            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/bazi/destiny-profile")
                .post(requestBody)
                .build()

            // The same flow as the analyze methods, with no logging. Failures carry ErrorCopy.http
            // text, the server message or a Chinese fallback, and any exception is returned
            // unchanged.
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val responseBody = response.body?.string()

                if (!response.isSuccessful) {
                    return Result.failure(Exception(ErrorCopy.http(response.code)))
                }

                val profileResponse = gson.fromJson(responseBody, DestinyProfileResponse::class.java)
                val data = profileResponse.data
                if (data != null) {
                    Result.success(data)
                } else {
                    Result.failure(Exception(profileResponse.message ?: "命格画像分析失败"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
