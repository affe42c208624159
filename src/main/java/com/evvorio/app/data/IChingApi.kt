/*
 * Wraps the backend's I Ching, lingqian and Qimen HTTP endpoints as blocking calls that each
 * return a Kotlin Result. Every method builds an OkHttp request from AppConfig.API_BASE_URL and
 * runs it synchronously on NetworkClient.client. It then logs the status and turns a non-2xx
 * status into an exception carrying ErrorCopy.http(code). On success it parses the body with one
 * shared Gson into an envelope whose data field, or for deletes whose code field, decides the
 * outcome. Any Exception thrown along the way, from the network, URL parsing, JSON or a missing
 * data field, is caught and returned as Result.failure, and the methods share no state beyond the
 * Gson instance and need no call order.
 */
package com.evvorio.app.data

import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object IChingApi {
    /**
     * Every method uses this one instance; Gson instances are thread-safe, so concurrent calls can
     * reuse it.
     */
    private val gson = Gson()
    /**
     * Minimal envelope for delete replies; both fields are nullable, so a body that lacks either
     * one still parses instead of failing.
     */
    private data class SimpleApiResponse(val code: Int?, val message: String?)


    /**
     * execute() blocks the calling thread until the response arrives, so on Android this needs a
     * background thread or a coroutine dispatcher.
     */
    fun getUpperTrigram(): Result<TrigramData> = try {
        val url = "${AppConfig.API_BASE_URL}/api/v1/iching/trigram/upper"
        val request = Request.Builder().url(url).get().build()

        // use closes the response, and with it the body, on every path, including the throws
        // below.
        NetworkClient.client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string()
            AppLogger.d("IChing Upper Trigram Response Code: ${response.code}")
            // The body has already been read before this check, so on a failed status it is
            // discarded and only the status-derived message is reported.
            if (!response.isSuccessful) {
                throw Exception(ErrorCopy.http(response.code))
            }
            // If the body was null or empty, Gson returns null here, and the dereference on the
            // next line throws; that exception also ends in Result.failure.
            val apiResponse = gson.fromJson(responseBody, TrigramResponse::class.java)
            // A 2xx reply whose data is null becomes a failure carrying the server's message, or
            // this fixed fallback text when message is null too.
            Result.success(apiResponse.data ?: throw Exception(apiResponse.message ?: "获取上卦失败"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Same flow as getUpperTrigram, differing only in path, log tag and fallback message.
     */
    fun getLowerTrigram(): Result<TrigramData> = try {
        val url = "${AppConfig.API_BASE_URL}/api/v1/iching/trigram/lower"
        val request = Request.Builder().url(url).get().build()

        NetworkClient.client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string()
            AppLogger.d("IChing Lower Trigram Response Code: ${response.code}")
            if (!response.isSuccessful) {
                throw Exception(ErrorCopy.http(response.code))
            }
            val apiResponse = gson.fromJson(responseBody, TrigramResponse::class.java)
            Result.success(apiResponse.data ?: throw Exception(apiResponse.message ?: "获取下卦失败"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Same flow as the trigram calls, but the body is parsed into MovingYaoResponse.
     */
    fun getMovingYao(): Result<MovingYaoData> = try {
        val url = "${AppConfig.API_BASE_URL}/api/v1/iching/moving-yao"
        val request = Request.Builder().url(url).get().build()

        NetworkClient.client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string()
            AppLogger.d("IChing Moving Yao Response Code: ${response.code}")
            if (!response.isSuccessful) {
                throw Exception(ErrorCopy.http(response.code))
            }
            val apiResponse = gson.fromJson(responseBody, MovingYaoResponse::class.java)
            Result.success(apiResponse.data ?: throw Exception(apiResponse.message ?: "获取动爻失败"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Sends two trigram identifiers and an optional moving-line position as query parameters to
     * fetch the full hexagram.
     */
    fun getCompleteHexagram(
        upperTrigram: String,
        lowerTrigram: String,
        movingYaoPosition: Int?
    ): Result<CompleteHexagramData> = try {
        // toHttpUrl throws IllegalArgumentException on a malformed base URL, which the catch below
        // turns into a failure; addQueryParameter percent-encodes each value.
        val httpUrlBuilder = "${AppConfig.API_BASE_URL}/api/v1/iching/complete".toHttpUrl().newBuilder()
            .addQueryParameter("upperTrigram", upperTrigram)
            .addQueryParameter("lowerTrigram", lowerTrigram)

        // A null position leaves the parameter out entirely rather than sending an empty value, so
        // only upperTrigram and lowerTrigram appear in the query.
        if (movingYaoPosition != null) {
            httpUrlBuilder.addQueryParameter("movingYaoPosition", movingYaoPosition.toString())
        }

        val request = Request.Builder().url(httpUrlBuilder.build()).get().build()

        NetworkClient.client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string()
            AppLogger.d("IChing Complete Hexagram Response Code: ${response.code}")
            // Logs the full body, whereas the trigram and moving-yao calls log only the status
            // code.
            AppLogger.d("IChing Complete Hexagram Response Body: $responseBody")

            if (!response.isSuccessful) {
                throw Exception(ErrorCopy.http(response.code))
            }
            val apiResponse = gson.fromJson(responseBody, CompleteHexagramResponse::class.java)
            Result.success(apiResponse.data ?: throw Exception(apiResponse.message ?: "获取完整卦象失败"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
    /**
     * page defaults to 0 here but getHistory defaults to 1, so the two endpoints receive different
     * page numbers when callers rely on the defaults.
     */
    fun getLingqianHistory(page: Int = 0, size: Int = 10, drawType: String? = null): Result<LingqianHistoryPage> = try {
        val httpUrlBuilder = "${AppConfig.API_BASE_URL}/api/v1/lingqian/record/history".toHttpUrl().newBuilder()
            .addQueryParameter("page", page.toString())
            .addQueryParameter("size", size.toString())
        // Only null or "" skips drawType; a whitespace-only value such as " " is still sent,
        // unlike getYaoProgress, which uses isNullOrBlank.
        if (!drawType.isNullOrEmpty()) {
            httpUrlBuilder.addQueryParameter("drawType", drawType)
        }
        val request = Request.Builder().url(httpUrlBuilder.build()).get().build()
        NetworkClient.client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string()
            AppLogger.d("Lingqian History Response Code: ${response.code}")
            AppLogger.d("Lingqian History Response Body: $responseBody")
            if (!response.isSuccessful) throw Exception(ErrorCopy.http(response.code))
            val apiResponse = gson.fromJson(responseBody, LingqianHistoryResponse::class.java)
            Result.success(apiResponse.data ?: throw Exception(apiResponse.message ?: "获取灵签历史记录失败"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    fun getHistory(page: Int = 1, size: Int = 10): Result<IChingHistoryPage> = try {
        val httpUrl = "${AppConfig.API_BASE_URL}/api/v1/iching/history".toHttpUrl().newBuilder()
            .addQueryParameter("page", page.toString())
            .addQueryParameter("size", size.toString())
            .build()

        val request = Request.Builder().url(httpUrl).get().build()

        NetworkClient.client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string()
            AppLogger.d("IChing History Response Code: ${response.code}")
            AppLogger.d("IChing History Response Body: $responseBody")

            if (!response.isSuccessful) {
                throw Exception(ErrorCopy.http(response.code))
            }
            val apiResponse = gson.fromJson(responseBody, IChingHistoryResponse::class.java)
            Result.success(apiResponse.data ?: throw Exception(apiResponse.message ?: "获取历史记录失败"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * The id goes straight into the path, so 42 yields .../iching/history/42 with no body sent.
     */
    fun deleteHistory(id: Int): Result<Unit> = try {
        val url = "${AppConfig.API_BASE_URL}/api/v1/iching/history/$id"
        val request = Request.Builder().url(url).delete().build()

        NetworkClient.client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string()
            AppLogger.d("IChing Delete History Response Code: ${response.code}")
            
            if (!response.isSuccessful) {
                throw Exception(ErrorCopy.http(response.code))
            }
            
            // A missing code counts as success; only an explicit non-200 code fails
            val apiResponse = gson.fromJson(responseBody, SimpleApiResponse::class.java)
            // The safe call also covers a null or empty body, for which Gson returns null, so such
            // a reply counts as a success as well.
            if (apiResponse?.code != null && apiResponse.code != 200) {
                throw Exception(apiResponse.message ?: "删除失败")
            }
            Result.success(Unit)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Mirrors deleteHistory against the lingqian record path, with the same success rule.
     */
    fun deleteLingqianRecord(recordId: Int): Result<Unit> = try {
        val url = "${AppConfig.API_BASE_URL}/api/v1/lingqian/record/$recordId"
        val request = Request.Builder().url(url).delete().build()

        NetworkClient.client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string()
            AppLogger.d("Lingqian Delete Record Response Code: ${response.code}")
            
            if (!response.isSuccessful) {
                throw Exception(ErrorCopy.http(response.code))
            }
            
            // A missing code counts as success; only an explicit non-200 code fails
            val apiResponse = gson.fromJson(responseBody, SimpleApiResponse::class.java)
            if (apiResponse?.code != null && apiResponse.code != 200) {
                throw Exception(apiResponse.message ?: "删除失败")
            }
            Result.success(Unit)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Unlike the other lookups, the inputs go in a JSON request body rather than in query
     * parameters.
     */
    fun getYaoProgress(
        hexagramNumber: Int,
        movingYaoPosition: Int,
        category: String? = null
    ): Result<YaoProgressData> = try {
        val mediaType = "application/json".toMediaType()

        // buildMap lets category be omitted: with 5, 3 and null, Gson writes
        // {"hexagramNumber":5,"movingYaoPosition":3}. A category of "career" adds
        // "category":"career", while a blank one such as "  " is dropped.
        val payload = buildMap {
            put("hexagramNumber", hexagramNumber)
            put("movingYaoPosition", movingYaoPosition)
            if (!category.isNullOrBlank()) put("category", category)
        }

        val requestBody = gson.toJson(payload).toRequestBody(mediaType)
        val submitUrl = "${AppConfig.API_BASE_URL}/api/v1/iching/yao-progress"
        val request = Request.Builder().url(submitUrl).post(requestBody).build()

        NetworkClient.client.newCall(request).execute().use { response ->
            val responseText = response.body?.string()
            AppLogger.d("IChing YaoProgress Response Code: ${response.code}")

            if (!response.isSuccessful) throw Exception(ErrorCopy.http(response.code))

            val apiResponse = gson.fromJson(responseText, YaoProgressResponse::class.java)
            Result.success(apiResponse.data ?: throw Exception(apiResponse.message ?: "获取爻辞发展解析失败"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Serializes the given request object with the shared Gson and posts it as JSON; the reply's
     * data becomes the success value.
     */
    fun saveHexagram(request: SaveHexagramRequest): Result<SavedHexagramData> = try {
        val json = gson.toJson(request)
        val requestBody = json.toRequestBody("application/json".toMediaType())

        val url = "${AppConfig.API_BASE_URL}/api/v1/iching/save"
        val httpRequest = Request.Builder().url(url).post(requestBody).build()

        NetworkClient.client.newCall(httpRequest).execute().use { response ->
            val responseBody = response.body?.string()
            AppLogger.d("IChing Save Hexagram Response Code: ${response.code}")
            AppLogger.d("IChing Save Hexagram Response Body: $responseBody")

            if (!response.isSuccessful) {
                throw Exception(ErrorCopy.http(response.code))
            }

            val apiResponse = gson.fromJson(responseBody, SaveHexagramResponse::class.java)
            Result.success(apiResponse.data ?: throw Exception(apiResponse.message ?: "封存卦象失败"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Same pattern as saveHexagram, but against the qimen save path with its own request and
     * response types.
     */
    fun saveQimenChart(request: SaveQimenRequest): Result<SavedQimenData> = try {
        val json = gson.toJson(request)
        val requestBody = json.toRequestBody("application/json".toMediaType())

        val url = "${AppConfig.API_BASE_URL}/api/v1/qimen/save"
        val httpRequest = Request.Builder().url(url).post(requestBody).build()

        NetworkClient.client.newCall(httpRequest).execute().use { response ->
            val responseBody = response.body?.string()
            AppLogger.d("Qimen Save Chart Response Code: ${response.code}")
            AppLogger.d("Qimen Save Chart Response Body: $responseBody")

            if (!response.isSuccessful) {
                throw Exception(ErrorCopy.http(response.code))
            }

            val apiResponse = gson.fromJson(responseBody, SaveQimenResponse::class.java)
            Result.success(apiResponse.data ?: throw Exception(apiResponse.message ?: "封存奇门局失败"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
