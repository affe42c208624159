/*
 * Wraps the family endpoints under one base path and turns each HTTP call into a Kotlin Result.
 * Each method builds an OkHttp request, serializing POST bodies to JSON with the shared Gson
 * instance, and runs it synchronously with execute, so the calling thread blocks until the reply
 * arrives. A 2xx reply is parsed into a wrapper whose data field becomes the success value.
 * Failures carry the server's message, a fixed fallback text, or, for any thrown exception, the
 * text from ErrorCopy.network. Apart from the Gson instance and media type, nothing is kept
 * between calls, so the methods need no particular call order.
 */
package com.evvorio.app.data

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 家族 API 服务
 * 提供家庭成员的增删查接口
 */
object FamilyApiService {
    /**
     * A single Gson instance both serializes request objects and parses every response wrapper in
     * this object.
     */
    private val gson = Gson()
    /**
     * Content type attached to every POST body; the UTF-8 charset matches the encoding
     * toRequestBody applies.
     */
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * A getter, not a stored value, so each request reads AppConfig.API_BASE_URL at the moment it
     * is built.
     */
    private val baseUrl: String get() = "${AppConfig.API_BASE_URL}/api/v1/family"

    /**
     * Succeeds only when the status is 2xx, a body is present and the wrapper's data is non-null;
     * a 2xx reply with null data still fails, using the server message or the fallback.
     */
    fun addMember(request: AddFamilyMemberRequest): Result<FamilyMember> {
        val jsonBody = gson.toJson(request)
        val req = Request.Builder()
            .url("$baseUrl/member/add")
            .post(jsonBody.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return try {
            // use closes the response and releases its connection on every path, including
            // exceptions thrown inside the block.
            NetworkClient.client.newCall(req).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful && responseBody != null) {
                    val data = gson.fromJson(responseBody, FamilyMemberResponse::class.java)
                    if (data.data != null) {
                        Result.success(data.data)
                    } else {
                        Result.failure(Exception(data.message ?: "添加失败"))
                    }
                } else {
                    // runCatching swallows an unparsable error body, so such a body yields the
                    // fallback text instead of reaching the network catch.
                    val err = responseBody?.let {
                        runCatching { gson.fromJson(it, FamilyMemberResponse::class.java).message }.getOrNull()
                    } ?: "添加失败"
                    Result.failure(Exception(err))
                }
            }
        } catch (e: Exception) {
            // I/O errors, timeouts and malformed JSON in a 2xx body all end here, and their text
            // is replaced by ErrorCopy.network's result.
            Result.failure(Exception(ErrorCopy.network(e)))
        }
    }

    /**
     * A 2xx reply with null data gives an empty list, not a failure; any non-2xx status gives one
     * fixed message whatever the body says.
     */
    fun getMembers(): Result<List<FamilyMember>> {
        val req = Request.Builder()
            .url("$baseUrl/members")
            .get()
            .build()
        return try {
            NetworkClient.client.newCall(req).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful && responseBody != null) {
                    val data = gson.fromJson(responseBody, FamilyMemberListResponse::class.java)
                    Result.success(data.data ?: emptyList())
                } else {
                    Result.failure(Exception("获取家庭成员失败"))
                }
            }
        } catch (e: Exception) {
            Result.failure(Exception(ErrorCopy.network(e)))
        }
    }

    fun deleteMember(memberId: Long): Result<Unit> {
        val req = Request.Builder()
            .url("$baseUrl/member/$memberId")
            .delete()
            .build()
        return try {
            NetworkClient.client.newCall(req).execute().use { response ->
                if (response.isSuccessful) {
                    Result.success(Unit)
                } else {
                    // The body is read only on failure, and it is parsed just for its message
                    // field.
                    val responseBody = response.body?.string()
                    val err = responseBody?.let {
                        runCatching { gson.fromJson(it, FamilyDeleteResponse::class.java).message }.getOrNull()
                    } ?: "删除失败"
                    Result.failure(Exception(err))
                }
            }
        } catch (e: Exception) {
            Result.failure(Exception(ErrorCopy.network(e)))
        }
    }

    fun getBindGraph(memberIds: List<Long>): Result<FamilyBindGraph> {
        // The IDs are sent wrapped in a BindGraphRequest object rather than as a bare JSON array.
        val jsonBody = gson.toJson(BindGraphRequest(memberIds))
        val req = Request.Builder()
            .url("$baseUrl/bindgraph")
            .post(jsonBody.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return try {
            NetworkClient.client.newCall(req).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful && responseBody != null) {
                    val data = gson.fromJson(responseBody, FamilyBindGraphResponse::class.java)
                    if (data.data != null) {
                        Result.success(data.data)
                    } else {
                        Result.failure(Exception(data.message ?: "获取关系图谱失败"))
                    }
                } else {
                    val err = responseBody?.let {
                        runCatching { gson.fromJson(it, FamilyBindGraphResponse::class.java).message }.getOrNull()
                    } ?: "获取关系图谱失败(${response.code})"
                    Result.failure(Exception(err))
                }
            }
        } catch (e: Exception) {
            Result.failure(Exception(ErrorCopy.network(e)))
        }
    }

    fun getFortuneOverlay(request: FortuneOverlayRequest): Result<FortuneOverlayResponse> {
        val jsonBody = gson.toJson(request)
        val req = Request.Builder()
            .url("$baseUrl/fortune-overlay")
            .post(jsonBody.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return try {
            NetworkClient.client.newCall(req).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful && responseBody != null) {
                    val apiResponse = gson.fromJson(responseBody, FortuneOverlayApiResponse::class.java)
                    if (apiResponse.data != null) {
                        Result.success(apiResponse.data)
                    } else {
                        Result.failure(Exception(apiResponse.message ?: "获取运势对比失败"))
                    }
                } else {
                    // Unlike addMember, the error body is ignored here, so the server's message
                    // never reaches the caller.
                    Result.failure(Exception("获取运势对比失败"))
                }
            }
        } catch (e: Exception) {
            Result.failure(Exception(ErrorCopy.network(e)))
        }
    }

    /**
     * days is written straight into the query string; the default gives …/upcoming-events?days=30.
     */
    fun getUpcomingEvents(days: Int = 30): Result<List<FamilyEvent>> {
        val req = Request.Builder()
            .url("$baseUrl/upcoming-events?days=$days")
            .get()
            .build()
        return try {
            NetworkClient.client.newCall(req).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful && responseBody != null) {
                    val apiResponse = gson.fromJson(responseBody, FamilyEventListResponse::class.java)
                    Result.success(apiResponse.data ?: emptyList())
                } else {
                    Result.failure(Exception("获取家族事件失败"))
                }
            }
        } catch (e: Exception) {
            Result.failure(Exception(ErrorCopy.network(e)))
        }
    }
}
