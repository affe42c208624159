/*
 * Runs a streaming follow-up chat over a divination session whose context is read once from
 * ChatSessionStore. send and retry add a user bubble and an empty streaming assistant bubble, then
 * launchStream picks an endpoint by context type and folds stream events into that last assistant
 * bubble. A Session event records the server session id and sets contextSent, so later requests
 * carry only messages. Errors go through handleStreamError, which retries with doubling backoff or
 * marks the bubble failed. Suggestions are fetched at init, cleared on each send, and refetched
 * after each non-blank reply.
 */
package com.evvorio.app.presentation.ui.screens.chat

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evvorio.app.data.ChatContext
import com.evvorio.app.data.ChatEvent
import com.evvorio.app.data.ChatReqMessage
import com.evvorio.app.data.ChatSessionStore
import com.evvorio.app.data.ChatStreamApi
import com.evvorio.app.data.CombinedChatContext
import com.evvorio.app.data.FollowUpApi
import com.evvorio.app.data.IChingChatContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 占卜追问对话 ViewModel。
 *
 * - ViewModel 从 [ChatSessionStore] 按 sessionId 取上下文（问题 / 分类 / 六爻或合参）。
 * - [contextSent] 初始 false，首条流带 `context`，收到 session 事件后置 true，
 *   之后只发 messages。
 * - 每轮流式请求带当前 sessionId。
 * - 瞬时失败（[ChatEvent.Error.retriable]）自动退避重试，最多 2 次，重试态 [retrying] 上 UI。
 * - 联网守卫：出错时若离线，直接走失败态（文案提示网络）。
 */
class DivinationChatViewModel(
    application: Application,
    private val sessionId: String,
) : AndroidViewModel(application) {

    /**
     * Read once at construction; null leaves contextMissing true, so send, pickSuggestion and
     * retry-driven streams never reach the API.
     */
    private val context = ChatSessionStore.get(sessionId)
    private var streamJob: Job? = null

    /** 会话上下文中的问题。 */
    val question: String? = context?.question

    /** 会话上下文中的问题分类。 */
    val category: String? = context?.category

    /**
     * Any context that is not CombinedChatContext, including a missing one, maps to ICHING.
     */
    val domain: ChatDomain =
        if (context is CombinedChatContext) ChatDomain.COMBINED else ChatDomain.ICHING

    /** 会话上下文已丢失。 */
    val contextMissing: Boolean = context == null

    /**
     * Lists are replaced as new values rather than changed in place, so every edit makes the
     * StateFlow emit.
     */
    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    private val _isStreaming = MutableStateFlow(false)
    val isStreaming: StateFlow<Boolean> = _isStreaming.asStateFlow()

    /** 瞬时失败后的自动退避重试中。 */
    private val _retrying = MutableStateFlow(false)
    val retrying: StateFlow<Boolean> = _retrying.asStateFlow()

    /** 建议追问。 */
    private val _suggestions = MutableStateFlow<List<String>>(emptyList())
    val suggestions: StateFlow<List<String>> = _suggestions.asStateFlow()

    private var suggestionsJob: Job? = null

    /** 进入页面预取一次首批建议（不带 sessionId）。 */
    init {
        if (context != null) {
            // Kept in suggestionsJob so a later send or refresh can cancel this first fetch before
            // it overwrites newer state.
            suggestionsJob = viewModelScope.launch {
                _suggestions.value = FollowUpApi.fetch(context)
            }
        }
    }

    /**
     * 建议点击：等同用户键入后点发送，即时作为问题发送。
     * 流式中 / 上下文丢失时忽略。
     */
    fun pickSuggestion(text: String) {
        if (_isStreaming.value || contextMissing) return
        send(text)
    }

    /**
     * 每轮新回复结束后重拉建议（结果非空才替换，否则保留现值），带 [currentSessionId]。
     * 先取消在途请求。
     */
    private fun refreshSuggestions() {
        val ctx = context ?: return
        suggestionsJob?.cancel()
        suggestionsJob = viewModelScope.launch {
            // Uses currentSessionId, which a Session event may have replaced since construction.
            val items = FollowUpApi.fetch(ctx, sessionId = currentSessionId)
            // send and retry already cleared the list, so an empty result here leaves no
            // suggestions shown.
            if (items.isNotEmpty()) _suggestions.value = items
        }
    }

    /** 当前后端 session id（收到 session 事件后更新）。 */
    private var currentSessionId: String = sessionId

    /** 是否已发送过上下文；未发送时请求携带完整 context。 */
    private var contextSent: Boolean = false

    /** 当前轮瞬时失败的自动重试次数。 */
    private var autoRetryCount = 0

    /** 用户主动发送一条追问。空串 / 正在生成中时忽略。 */
    fun send(text: String) {
        val trimmed = text.trim()
        if (trimmed.isEmpty() || _isStreaming.value || contextMissing) return

        // The assistant placeholder is the bubble that appendDelta, finishStreaming and
        // failStreaming later find with indexOfLast.
        _messages.value = _messages.value +
            ChatMessage(role = "user", content = trimmed) +
            ChatMessage(role = "assistant", content = "", isStreaming = true)
        _isStreaming.value = true
        // Each new question gets a fresh auto-retry budget.
        autoRetryCount = 0
        // 新问发出，旧建议卡立刻隐藏（回复结束后替换为本轮建议）
        suggestionsJob?.cancel()
        _suggestions.value = emptyList()

        // Only the new question is sent; earlier turns are not repeated in the request.
        launchStream(listOf(ChatReqMessage(role = "user", content = trimmed)))
    }

    /**
     * 重试最后一轮：去掉最后的 assistant 气泡，用原 user 问题重发。
     * 只在最后一条为 assistant 且其前一条为 user 时允许。
     */
    fun retry() {
        if (_isStreaming.value) return
        val current = _messages.value
        // Retry needs a trailing assistant bubble directly preceded by the user question it
        // answered; otherwise it does nothing.
        if (current.lastOrNull()?.role != "assistant") return
        val withoutLast = current.dropLast(1)
        val lastUser = withoutLast.lastOrNull() ?: return
        if (lastUser.role != "user") return

        _messages.value = withoutLast +
            ChatMessage(role = "assistant", content = "", isStreaming = true)
        _isStreaming.value = true
        autoRetryCount = 0
        suggestionsJob?.cancel()
        _suggestions.value = emptyList()  // 同 send()：重发期间旧建议不停留

        // Resends the stored user text, so the request matches the original question.
        launchStream(listOf(ChatReqMessage(role = "user", content = lastUser.content)))
    }

    private fun launchStream(reqMessages: List<ChatReqMessage>) {
        val ctx = context
        if (ctx == null) {
            // Unreachable from send, which already rejects a missing context, but keeps
            // launchStream safe to call directly.
            failStreaming("会话已过期，请返回重新发起追问", retriable = false)
            return
        }

        streamJob = viewModelScope.launch {
            var failError: String? = null
            var retriable = false

            // The full context goes only until a Session event sets contextSent; after that,
            // context is null and the session id is enough.
            val source = when (ctx) {
                is CombinedChatContext -> ChatStreamApi.streamCombinedSummaryChat(
                    sessionId = currentSessionId,
                    context = if (contextSent) null else ctx,
                    messages = reqMessages,
                )
                is IChingChatContext -> ChatStreamApi.streamIChingChat(
                    sessionId = currentSessionId,
                    context = if (contextSent) null else ctx,
                    messages = reqMessages,
                )
            }

            // catch turns a thrown exception into a retriable failure; Error events also set
            // failError but let collection go on, so the last error seen wins.
            source
                .catch { throwable ->
                    failError = throwable.message ?: "生成失败，请稍后重试"
                    retriable = true
                }
                .collect { event ->
                    when (event) {
                        is ChatEvent.Session -> {
                            // Later turns and auto-retries reuse this id and drop the context.
                            currentSessionId = event.sessionId
                            contextSent = true
                        }
                        is ChatEvent.Delta -> {
                            if (_retrying.value) _retrying.value = false
                            // Resetting on any output means MAX_AUTO_RETRY limits consecutive
                            // failures that produced no text, not failures per turn.
                            autoRetryCount = 0
                            appendDelta(event.text)
                        }
                        is ChatEvent.Error -> {
                            failError = event.message
                            retriable = event.retriable
                        }
                        is ChatEvent.Done -> Unit
                    }
                }

            // Copied to a local val so the captured var can be smart-cast.
            val error = failError
            if (error != null) {
                handleStreamError(error, retriable, reqMessages)
            } else if (_isStreaming.value) {
                finishStreaming()
            }
        }
    }

    private fun handleStreamError(
        message: String,
        retriable: Boolean,
        reqMessages: List<ChatReqMessage>,
    ) {
        val online = isOnline()
        // Retries only transient errors while online; offline or out of budget falls through to
        // failure.
        if (retriable && online && autoRetryCount < MAX_AUTO_RETRY) {
            autoRetryCount += 1
            _retrying.value = true
            // Doubling backoff: the first retry waits 800 ms, the second 1600 ms; a third failure
            // finds autoRetryCount 2, not below 2, and fails.
            val backoff = BASE_BACKOFF_MS * (1L shl (autoRetryCount - 1))
            // 自动重试前先清空失败气泡的残留文本，避免半截文字拼到重试结果前
            streamJob = viewModelScope.launch {
                delay(backoff)
                // Skips the retry if streaming ended during the wait.
                if (!_isStreaming.value) return@launch
                clearLastAssistantContent()
                // Resends the same request; context is still attached if no Session event arrived
                // before the failure.
                launchStream(reqMessages)
            }
            return
        }
        _retrying.value = false
        autoRetryCount = 0
        // When offline, the network message replaces whatever the server reported.
        failStreaming(if (!online) "网络未连接，请检查网络后重试" else message, retriable)
    }

    /** 用户手动停止流（协程取消，保留但不标错）。 */
    fun stop() {
        // streamJob may be the backoff job, so cancelling also stops a pending auto-retry.
        streamJob?.cancel()
        streamJob = null
        autoRetryCount = 0
        _retrying.value = false
        // Partial text stays in the bubble without an error mark, and a non-blank reply still
        // triggers a suggestion refresh.
        finishStreaming()
    }

    private fun clearLastAssistantContent() {
        _messages.update { list ->
            val idx = list.indexOfLast { it.role == "assistant" }
            // Without an assistant bubble the list is returned unchanged.
            if (idx < 0) return@update list
            list.toMutableList().also {
                // isError is also reset so a retried bubble drops any earlier failure style.
                it[idx] = it[idx].copy(content = "", isStreaming = true, isError = false)
            }
        }
    }

    private fun appendDelta(text: String) {
        _messages.update { list ->
            val idx = list.indexOfLast { it.role == "assistant" }
            if (idx < 0) return@update list
            list.toMutableList().also {
                // Keeps isStreaming true so the bubble stays marked live while text arrives.
                it[idx] = it[idx].copy(content = it[idx].content + text, isStreaming = true)
            }
        }
    }

    private fun finishStreaming() {
        _messages.update { list ->
            val idx = list.indexOfLast { it.role == "assistant" }
            if (idx < 0) return@update list
            list.toMutableList().also {
                it[idx] = it[idx].copy(isStreaming = false)
            }
        }
        _isStreaming.value = false
        _retrying.value = false
        // 回复非空时拉取本轮建议
        val lastAssistant = _messages.value.lastOrNull { it.role == "assistant" }
        // A blank reply skips the refresh, leaving the cleared suggestions empty.
        if (lastAssistant != null && lastAssistant.content.isNotBlank()) {
            refreshSuggestions()
        }
    }

    private fun failStreaming(message: String, retriable: Boolean = true) {
        _messages.update { list ->
            val idx = list.indexOfLast { it.role == "assistant" }
            if (idx < 0) return@update list
            list.toMutableList().also {
                // ifBlank keeps partial text already streamed; the error message shows only when
                // nothing arrived.
                it[idx] = it[idx].copy(
                    content = it[idx].content.ifBlank { message },
                    isStreaming = false,
                    isError = true,
                )
            }
        }
        _isStreaming.value = false
        _retrying.value = false
    }

    /** 联网判定：有可用网络且具备 INTERNET 能力。无法判定时按在线处理（让请求自己报错）。 */
    private fun isOnline(): Boolean {
        // If the service can't be obtained, the check reports online and lets the request fail on
        // its own.
        val cm = getApplication<Application>()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return true
        // No active network or no capabilities counts as offline.
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    override fun onCleared() {
        super.onCleared()
        streamJob?.cancel()
        suggestionsJob?.cancel()
        // Removes the stored context, so a new ViewModel for this sessionId would see
        // contextMissing.
        ChatSessionStore.remove(sessionId)
    }

    private companion object {
        /**
         * Automatic retries per turn, before any output resets the count.
         */
        const val MAX_AUTO_RETRY = 2
        /**
         * First backoff delay in milliseconds; each later retry doubles it.
         */
        const val BASE_BACKOFF_MS = 800L
    }
}
