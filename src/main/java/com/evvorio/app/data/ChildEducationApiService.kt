/*
 * Wraps three blocking calls to the child-education HTTP endpoints and turns each outcome into a
 * Kotlin Result instead of throwing. Each request is built from a base URL read from AppConfig,
 * sent through the shared NetworkClient.client, and its body parsed by one Gson instance into a
 * wrapper whose data field holds the payload. Failed status codes and caught exceptions become
 * failures with text from ErrorCopy or a fixed message. Only analyze also reads error bodies,
 * through parseErrorResponse, to report missing points. execute() runs on the calling thread.
 */
package com.evvorio.app.data

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object ChildEducationApiService {
    /**
     * A getter, so AppConfig.API_BASE_URL is read again each time a URL is built rather than
     * captured once.
     */
    private val baseUrl get() = "${AppConfig.API_BASE_URL}/api/v1/child-education"
    private val gson = Gson()
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    fun checkPurchaseStatus(
        childBirthDate: String,
        childBirthTime: String,
        childGender: String
    ): Result<ChildPurchaseStatusResponse> {
        val url = "$baseUrl/purchase-status?" +
            "childBirthDate=$childBirthDate&childBirthTime=$childBirthTime&childGender=$childGender"
        val request = Request.Builder().url(url).get().build()
        return try {
            // use closes the response once the body string has been read, on both branches.
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val parsed = gson.fromJson(body, ChildPurchaseStatusApiResponse::class.java)
                    // A success with no data is still a success, carrying a default-constructed
                    // ChildPurchaseStatusResponse.
                    Result.success(parsed.data ?: ChildPurchaseStatusResponse())
                } else {
                    Result.failure(Exception(ErrorCopy.http(response.code)))
                }
            }
        } catch (e: Exception) {
            // Gson parse errors thrown inside the block also land here, so a malformed success
            // body reports as a network error.
            Result.failure(Exception(ErrorCopy.network(e)))
        }
    }

    fun analyze(request: ChildEducationRequest): Result<ChildEducationAnalyzeResult> {
        // Default Gson leaves null fields out, so unset optional request fields are absent from
        // the JSON.
        val json = gson.toJson(request)
        val httpRequest = Request.Builder()
            .url("$baseUrl/analyze")
            .post(json.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return try {
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val parsed = gson.fromJson(body, ChildEducationApiResponse::class.java)
                    val report = parsed.data
                    if (report != null) {
                        Result.success(
                            ChildEducationAnalyzeResult(
                                result = report,
                                purchaseInfo = report.purchaseInfo ?: parsed.purchaseInfo
                            )
                        )
                    } else {
                        // A successful status without data goes through the same error mapping as
                        // a failed status.
                        Result.failure(parseErrorResponse(parsed))
                    }
                } else {
                    // Error bodies may still carry points information; unparsable bodies are ignored
                    val parsed = body?.let {
                        // runCatching keeps a non-JSON error body from reaching the outer catch;
                        // it becomes null and the generic analysis failure.
                        runCatching { gson.fromJson(it, ChildEducationApiResponse::class.java) }.getOrNull()
                    }
                    Result.failure(parseErrorResponse(parsed))
                }
            }
        } catch (e: Exception) {
            Result.failure(Exception(ErrorCopy.network(e)))
        }
    }

    fun getResult(recordId: Long): Result<ChildEducationResult> {
        val request = Request.Builder().url("$baseUrl/result/$recordId").get().build()
        return try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val parsed = gson.fromJson(body, ChildEducationApiResponse::class.java)
                    val report = parsed.data
                    if (report != null) {
                        Result.success(report)
                    } else {
                        Result.failure(Exception(parsed.message ?: "获取报告失败"))
                    }
                } else {
                    // Unlike analyze, a failed status ignores both the body and the code.
                    Result.failure(Exception("获取报告失败"))
                }
            }
        } catch (e: Exception) {
            Result.failure(Exception(ErrorCopy.network(e)))
        }
    }

    /**
     * All three point fields must be present to build InsufficientPointsException. For example,
     * current 5, required 20 and shortfall 15 carry those numbers. If any field is missing, a
     * plain Exception with the server message or a fixed fallback is returned instead. A null
     * parse also gives the fixed fallback.
     */
    private fun parseErrorResponse(parsed: ChildEducationApiResponse?): Exception {
        if (parsed == null) return Exception("分析失败")
        val current = parsed.currentPoints
        val required = parsed.requiredPoints
        val shortfall = parsed.shortfall
        return if (current != null && required != null && shortfall != null) {
            InsufficientPointsException(
                parsed.message ?: "积分不足",
                InsufficientPointsInfo(current, required, shortfall)
            )
        } else {
            Exception(parsed.message ?: "分析失败")
        }
    }
}
