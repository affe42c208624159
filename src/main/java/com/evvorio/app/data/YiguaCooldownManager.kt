/*
 * Gates each shake with two time-based limits, kept as millisecond timestamps in private
 * SharedPreferences. check reads the current user's last global timestamp and last per-question
 * timestamp and returns a CooldownState. recordShake writes those timestamps, so check blocks
 * nothing until recordShake has run after a shake. clearAll drops only the current user's entries,
 * which it finds by the user id embedded in every key.
 */
package com.evvorio.app.data

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest

/**
 * 易卦摇卦冷却管理器。
 *
 * 在本地用 SharedPreferences 时间戳做前置拦截。冷却 key 按 **userId + 问题文本 Hash** 绑定，保证：
 *   1. 换账号后冷却记录隔离；
 *   2. 换一个问题只受全局冷却限制。
 *
 * 策略：
 *   - 全局冷却：30 秒
 *   - 同问题去重：24h 内同一个问题不得重复提问
 */
object YiguaCooldownManager {

    private const val PREFS_NAME = "yigua_cooldown_prefs"
    // key 模式：
    //   last_shake_global_{userId}    — 该用户最后一次摇卡时间（ms）
    //   last_shake_q_{userId}_{hash}  — 该用户对特定问题最后一次摇卡时间（ms）
    private const val KEY_PREFIX_GLOBAL = "last_shake_global_"
    private const val KEY_PREFIX_QUESTION = "last_shake_q_"

    /** 全局冷却：连摇最小间隔（毫秒）。 */
    const val GLOBAL_COOLDOWN_MS = 30_000L

    /** 同问题去重冷却：24h（毫秒）。 */
    const val SAME_QUESTION_COOLDOWN_MS = 24 * 60 * 60_000L

    /**
     * When allowed is false, remainingMs is the wait left on whichever limit fired first; when
     * allowed is true, it is 0.
     */
    data class CooldownState(
        val allowed: Boolean,
        val remainingMs: Long,
        /** 给前端展示的提示文案，如"请稍候 28 秒再问"。 */
        val reason: String
    )

    private fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Signed-out use and users without an id all share the single guest record.
     */
    private fun currentUserId(context: Context): String {
        val info = TokenManager.getUserInfo(context)
        return info?.id?.toString() ?: "guest"
    }

    /** 问题文本做浅 Hash：避免把用户问题原文存到 SharedPreferences 明文。 */
    private fun hashQuestion(raw: String): String {
        // Trimming first makes questions that differ only in outer whitespace share one key.
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return "_empty_"
        return try {
            val md = MessageDigest.getInstance("SHA-1")
            md.digest(trimmed.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
        } catch (_: Exception) {
            // If SHA-1 is unavailable, the hex of String.hashCode is used instead, so different
            // questions may collide and share a cooldown.
            trimmed.hashCode().toString(16)
        }
    }

    private fun globalKey(userId: String) = "$KEY_PREFIX_GLOBAL$userId"
    private fun questionKey(userId: String, question: String) =
        "$KEY_PREFIX_QUESTION${userId}_${hashQuestion(question)}"

    /**
     * 判定能否发起本次摇卦。
     */
    fun check(context: Context, question: String): CooldownState {
        val prefs = getPrefs(context)
        val userId = currentUserId(context)
        val now = System.currentTimeMillis()

        // 1) 全局冷却：同一用户 30 秒内不得再摇。
        val lastGlobal = prefs.getLong(globalKey(userId), 0L)
        val globalElapsed = now - lastGlobal
        // A stored 0 means no shake was recorded. This limit is checked first, so its message wins
        // when both limits apply.
        if (lastGlobal > 0L && globalElapsed < GLOBAL_COOLDOWN_MS) {
            val remaining = GLOBAL_COOLDOWN_MS - globalElapsed
            // Seconds are truncated, with a floor of 1: for example, 28,700 ms left shows as 28.
            val sec = (remaining / 1000).coerceAtLeast(1L)
            return CooldownState(
                allowed = false,
                remainingMs = remaining,
                reason = "请稍候 ${sec} 秒再问"
            )
        }

        // 2) 同问题 24 小时内不得重复。
        if (question.isNotBlank()) {
            // This is reached only for non-blank text, so blank questions are limited only by the
            // global cooldown.
            val lastSame = prefs.getLong(questionKey(userId, question), 0L)
            val sameElapsed = now - lastSame
            if (lastSame > 0L && sameElapsed < SAME_QUESTION_COOLDOWN_MS) {
                // Adding 59 minutes before dividing rounds up any part-hour longer than one
                // minute: 7,800,000 ms (2 h 10 min) gives 3 hours, while 7,230,000 ms (2 h 0.5
                // min) gives 2.
                val remaining = SAME_QUESTION_COOLDOWN_MS - sameElapsed
                // 友好提示：剩余换算成小时（24h 冷却一般不必精确到分钟）
                val hours = ((remaining + 3_540_000L) / 3_600_000L).coerceAtLeast(1L)
                return CooldownState(
                    allowed = false,
                    remainingMs = remaining,
                    reason = "同一件事一日内已问过，请约 ${hours} 小时后再问"
                )
            }
        }
        return CooldownState(allowed = true, remainingMs = 0L, reason = "")
    }

    /** 摇卦成功后调用 —— 写入当前时间戳。 */
    fun recordShake(context: Context, question: String) {
        val prefs = getPrefs(context)
        val userId = currentUserId(context)
        val now = System.currentTimeMillis()
        prefs.edit().apply {
            putLong(globalKey(userId), now)
            if (question.isNotBlank()) putLong(questionKey(userId, question), now)
            apply()
        }
    }

    /**
     * 清除当前用户的全部冷却记录。
     */
    fun clearAll(context: Context) {
        val prefs = getPrefs(context)
        val userId = currentUserId(context)
        val editor = prefs.edit()
        // The trailing underscore keeps user 1 from clearing user 12's question keys, and the
        // global key is matched exactly for the same reason.
        prefs.all.keys.forEach { key ->
            if (key == globalKey(userId) || key.startsWith("$KEY_PREFIX_QUESTION${userId}_")) {
                editor.remove(key)
            }
        }
        editor.apply()
    }
}
