/*
 * Turns a follow-up tap into a chat session. The view model's combined summary becomes a
 * CombinedChatContext, which is stored in ChatSessionStore under a fresh id, and only that id is
 * handed to onNavigateToChat. Because the handler is a () -> Unit, it can serve directly as a
 * click callback. The debounce timestamp lives in a caller-owned MutableState, so every handler
 * built on that state shares it.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ChatSessionStore
import com.evvorio.app.data.CombinedChatContext
import com.evvorio.app.data.TokenManager
import java.util.UUID

/**
 * 问事综合结论「追问」点击处理。
 *
 * 1. 700ms 防抖
 * 2. TokenManager 未登录拦截 → 跳登录页
 * 3. vm.combinedSummary 为空 → noop
 * 4. 构造 contextData（去掉空值；全为空时退回 overallLevel / overallScore / agreement）+ CombinedChatContext → 落入 ChatSessionStore
 * 5. 导航到 chat（带 sessionId）
 *
 * 业务契约：
 * - 输入：context / 2 个回调（onNavigateToLogin / onNavigateToChat）/ WenshiViewModel / 防抖 state
 * - 副作用：写 ChatSessionStore（sessionId → CombinedChatContext）+ 可能调起 navigateToChat / navigateToLogin
 * - 边界：vm.combinedSummary == null → 静默 return（不导航）
 */
class WenshiFollowUpTapHandler(
    private val context: Context,
    private val vm: WenshiViewModel,
    private val onNavigateToLogin: () -> Unit,
    private val onNavigateToChat: (sessionId: String) -> Unit,
    private val lastFollowUpTapMs: MutableState<Long>,
) : () -> Unit {

    override fun invoke() {
        val now = System.currentTimeMillis()
        // A tap within 700 ms of the last accepted one is dropped: with the last tap at 1000 and
        // now at 1500, the gap is 500 and the method returns, while now at 1800 proceeds. The
        // stamp is set before the login and summary checks, so taps that stop at those checks also
        // start a new window.
        if (now - lastFollowUpTapMs.value < 700L) return
        lastFollowUpTapMs.value = now
        if (!TokenManager.isLoggedIn(context)) {
            onNavigateToLogin()
            return
        }
        // Without a summary there is nothing to discuss, so the method returns without navigating.
        val summary = vm.combinedSummary ?: return

        var contextData = mutableMapOf<String, Any?>(
            "overallLevel"        to summary.overallLevel,
            "overallScore"        to summary.overallScore,
            "agreement"           to summary.agreement,
            "qimenVerdict"        to summary.qimenVerdict,
            "baziVerdict"         to summary.baziVerdict,
            "dayMaster"           to summary.dayMaster,
            "dayMasterStrength"   to summary.dayMasterStrength,
            "usefulGod"           to summary.usefulGod,
            "crossAnalysis"       to summary.crossAnalysis,
            "actionAdvice"        to summary.actionAdvice,
            "elementCrossDesc"    to summary.elementCrossDesc,
            "yongShenLinkageDesc" to summary.yongShenLinkageDesc,
            "diaoHouElement"      to summary.diaoHouElement,
            "diaoHouDesc"         to summary.diaoHouDesc,
            "liuyueStemBranch"    to summary.liuyueStemBranch,
            "liuriStemBranch"     to summary.liuriStemBranch,
            "suggestedDate"       to summary.suggestedDate,
            "suggestedDateReason" to summary.suggestedDateReason,
        ).filterValues { it != null }

        // 全部字段为空时，退回最基本的三项
        if (contextData.isEmpty()) {
            // This branch runs only when every field was null, so with the same values this map
            // ends up holding just overallLevel set to 未明.
            contextData = mutableMapOf<String, Any?>(
                "overallLevel" to (summary.overallLevel ?: "未明"),
                "overallScore" to summary.overallScore,
                "agreement"    to summary.agreement,
            ).filterValues { it != null }
        }

        // Nulls were filtered out above, so the cast to non-null values holds. The question
        // becomes null when blank, and the category falls back to 综合 when neither result exists.
        @Suppress("UNCHECKED_CAST")
        val ctx = CombinedChatContext(
            question = vm.dangxiaQuestion.takeIf { it.isNotBlank() },
            category = vm.qimenResult?.category ?: vm.baziResult?.category ?: "综合",
            summary = (contextData as Map<String, Any>).takeIf { it.isNotEmpty() },
        )
        val sessionId = UUID.randomUUID().toString()
        ChatSessionStore.put(sessionId, ctx)
        onNavigateToChat(sessionId)
    }
}
