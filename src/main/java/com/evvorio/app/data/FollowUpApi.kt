/*
 * Fetches suggested follow-up questions by posting to one of two endpoints chosen by the
 * ChatContext subtype. fetch serializes a private body holding the session id and context with
 * Gson. It then runs a blocking OkHttp call on the shared NetworkClient.client under
 * Dispatchers.IO and unwraps the code/message/data envelope. A non-success status, missing fields
 * or an exception during the call or parsing all yield an empty list.
 */
package com.evvorio.app.data

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 追问建议 API 调用工具类。
 *
 * Gson 仅用于请求体序列化和响应体反序列化。
 */
object FollowUpApi {

    private val gson = Gson()
    private val JSON = "application/json".toMediaType()

    /**
     * 获取追问建议。
     *
     * @param context 场景特定的 ChatContext（IChingChatContext 或 CombinedChatContext）
     * @param sessionId 会话 ID（可选）
     * @return 建议问题列表，失败返回空列表
     */
    suspend fun fetch(
        context: ChatContext,
        sessionId: String? = null
    ): List<String> = withContext(Dispatchers.IO) {
        // The subtype picks both the endpoint path and the body class, so the context is
        // serialized under a "context" key next to "sessionId".
        val (url, body) = when (context) {
            is IChingChatContext -> {
                "${AppConfig.API_BASE_URL}/api/v1/iching/follow-up-suggestions" to
                        gson.toJson(IChingBody(sessionId = sessionId, context = context))
            }
            is CombinedChatContext -> {
                "${AppConfig.API_BASE_URL}/api/v1/semantic/combined-summary/follow-up-suggestions" to
                        gson.toJson(CombinedBody(sessionId = sessionId, context = context))
            }
        }

        try {
            val request = Request.Builder()
                .url(url)
                .post(body.toRequestBody(JSON))
                .build()

            // execute() blocks, hence the IO dispatcher; use closes the response on both branches
            // so the body stream is released.
            NetworkClient.client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    // A null body string makes fromJson return null, and any null along
                    // data.data.suggestions falls through to an empty list.
                    val data = gson.fromJson(response.body?.string(), SuggestionsApiResponse::class.java)
                    data?.data?.suggestions ?: emptyList()
                } else {
                    emptyList()
                }
            }
        } catch (e: Exception) {
            // Callers cannot tell a failed request from a genuinely empty suggestion list.
            AppLogger.e("FollowUp suggestions error: ${e.message}")
            emptyList()
        }
    }

    private data class IChingBody(
        val sessionId: String?,
        val context: IChingChatContext?
    )

    private data class CombinedBody(
        val sessionId: String?,
        val context: CombinedChatContext?
    )

    /**
     * code and message are parsed but fetch reads only data.
     */
    private data class SuggestionsApiResponse(
        val code: Int?,
        val message: String?,
        val data: SuggestionsData?
    )

    private data class SuggestionsData(
        val suggestions: List<String>?
    )
}
