/*
 * Posts a JSON chat request (session id, context and message history) to one of two streaming
 * endpoints and turns the server-sent events into a cold Flow of ChatEvent values. Both public
 * entry points build their body and hand off to streamChat. streamChat opens the stream on the
 * shared streaming client and maps each event type to a ChatEvent. The streaming request is
 * cancelled when the flow closes or the collector stops. Unparsable payloads are dropped rather
 * than ending the stream.
 */
package com.evvorio.app.data

import com.google.gson.Gson
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

object ChatStreamApi {
  private val gson = Gson()
  private val JSON = "application/json".toMediaType()

  fun streamIChingChat(
    sessionId: String?,
    context: IChingChatContext?,
    messages: List<ChatReqMessage>,
  ): Flow<ChatEvent> {
    // A default Gson instance skips null fields, so a first turn without a sessionId or context
    // sends the request with those keys absent.
    val jsonBody = gson.toJson(IChingChatRequest(sessionId, context, messages))
    return streamChat("${AppConfig.API_BASE_URL}/api/v1/iching/chat/stream", jsonBody)
  }

  fun streamCombinedSummaryChat(
    sessionId: String?,
    context: CombinedChatContext?,
    messages: List<ChatReqMessage>,
  ): Flow<ChatEvent> {
    val jsonBody = gson.toJson(CombinedChatRequest(sessionId, context, messages))
    return streamChat("${AppConfig.API_BASE_URL}/api/v1/semantic/combined-summary/chat/stream", jsonBody)
  }

  /** Opens an SSE stream; cancelled automatically when the collector cancels its coroutine. */
  private fun streamChat(url: String, jsonBody: String): Flow<ChatEvent> = callbackFlow {
    val request = Request.Builder()
      .url(url)
      .header("Accept", "text/event-stream")
      .post(jsonBody.toRequestBody(JSON))
      .build()

    val listener = object : EventSourceListener() {
      override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
        when (type) {
          "session" -> runCatching { gson.fromJson(data, SessionPayload::class.java)?.sessionId }
            .getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?.let { trySend(ChatEvent.Session(it)) }
          "done" -> {
            // Done is queued before close so the collector receives it; close then ends the flow
            // normally, which runs awaitClose and cancels the event source.
            trySend(ChatEvent.Done)
            close()
          }
          "error" -> {
            // A missing or unparsable message falls back to a fixed text, and server-reported
            // errors are always sent as not retriable.
            val message = runCatching { gson.fromJson(data, ErrorPayload::class.java)?.message }
              .getOrNull() ?: "生成失败，请稍后重试"
            trySend(ChatEvent.Error(message, retriable = false))
            close()
          }
          // Any other or missing event type is treated as a text delta
          else -> runCatching { gson.fromJson(data, DeltaPayload::class.java)?.delta }
            .getOrNull()
            ?.takeIf { it.isNotEmpty() }
            ?.let { trySend(ChatEvent.Delta(it)) }
        }
      }

      override fun onClosed(eventSource: EventSource) {
        close()
      }

      override fun onFailure(eventSource: EventSource, t: Throwable?, response: okhttp3.Response?) {
        val code = response?.code
        // Only 401 and 429 are non-retriable; any other status, or a null code when the connection
        // failed before a response, is logged and reported as retriable, so a 503 gives canRetry
        // true.
        val (message, canRetry) = when (code) {
          401 -> "登录已失效，请重新登录" to false
          429 -> "请求过于频繁，请稍后重试" to false
          else -> {
            AppLogger.w("追问流式连接失败，HTTP $code", t)
            "网络不畅，请检查网络后重试" to true
          }
        }
        trySend(ChatEvent.Error(message, canRetry))
        close()
      }
    }

    val eventSource = EventSources.createFactory(NetworkClient.streamClient).newEventSource(request, listener)
    // Suspends until the channel is closed by the listener or the collector cancels, then cancels
    // the HTTP stream in either case.
    awaitClose { eventSource.cancel() }
  }

  private data class SessionPayload(val sessionId: String?)
  private data class DeltaPayload(val delta: String?)
  private data class ErrorPayload(val message: String?)
}
