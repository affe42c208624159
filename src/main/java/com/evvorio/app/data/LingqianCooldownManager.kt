/*
 * Enforces per-user draw limits stored in private SharedPreferences. check compares the current
 * time with the stored last-draw timestamps and returns whether drawing is allowed, the wait time
 * and a readable reason. recordDraw writes the current time under the same keys. One key limits
 * all of a user's draws, and one key per hashed question limits repeats of that question, so check
 * only sees draws that recordDraw has stored.
 */
package com.evvorio.app.data

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest

/**
 * 灵签求签冷却 & 同一问题限制（本地 SharedPreferences 存储）
 *
 * 规则：
 * - 全局两次求签间隔 >= GLOBAL_COOLDOWN_MS，否则禁止
 * - 同一"问题文本（按 SHA-1 hash）"一日内只能求一次；不同问题不互斥
 */
object LingqianCooldownManager {

    /** 全局冷却时长：30 秒 */
    const val GLOBAL_COOLDOWN_MS = 30_000L
    /** 同一问题冷却时长：24 小时 */
    const val SAME_QUESTION_COOLDOWN_MS = 24 * 60 * 60 * 1000L

    private const val PREFS_NAME = "lingqian_cooldown_prefs"
    private const val KEY_PREFIX_GLOBAL = "last_draw_global_"
    private const val KEY_PREFIX_QUESTION = "last_draw_q_"

    data class CooldownState(
        val allowed: Boolean,
        val remainingMs: Long,
        val reason: String
    )

    private fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Falls back to the single "guest" bucket when no user info or id is available, so all such
     * sessions share one cooldown.
     */
    private fun currentUserId(context: Context): String {
        val userInfo = TokenManager.getUserInfo(context)
        return userInfo?.id?.toString() ?: "guest"
    }

    private fun hashQuestion(raw: String): String {
        val normalized = raw.trim()
        // Blank input maps to a fixed marker instead of being hashed; check and recordDraw skip
        // blank questions before reaching here.
        if (normalized.isEmpty()) return "_empty_"
        return try {
            val md = MessageDigest.getInstance("SHA-1")
            val digest = md.digest(normalized.toByteArray(Charsets.UTF_8))
            digest.joinToString("") { "%02x".format(it) }
        } catch (_: Exception) {
            // This fallback keeps key building from throwing, but its hex string differs from the
            // digest form.
            normalized.hashCode().toString(16)
        }
    }

    private fun globalKey(userId: String) = KEY_PREFIX_GLOBAL + userId
    private fun questionKey(userId: String, question: String) =
        KEY_PREFIX_QUESTION + userId + "_" + hashQuestion(question)

    /**
     * 检查是否允许求签
     * 返回：
     *  - allowed = true 时 remainingMs = 0, reason = ""
     *  - allowed = false 时 remainingMs = 还需等待的毫秒数，reason = 用户可读提示
     */
    fun check(context: Context, question: String): CooldownState {
        val prefs = getPrefs(context)
        val userId = currentUserId(context)
        val now = System.currentTimeMillis()

        // 1. 全局冷却
        val lastGlobal = prefs.getLong(globalKey(userId), 0L)
        val deltaGlobal = now - lastGlobal
        // A stored 0 means no draw has been recorded yet, so a user's first draw is not blocked by
        // this step.
        if (lastGlobal > 0 && deltaGlobal < GLOBAL_COOLDOWN_MS) {
            val remaining = GLOBAL_COOLDOWN_MS - deltaGlobal
            // Integer division rounds the seconds down: 500 ms left gives 0, which is raised to 1,
            // so the message never shows 0 seconds.
            val sec = (remaining / 1000).coerceAtLeast(1)
            return CooldownState(
                allowed = false,
                remainingMs = remaining,
                reason = "请稍候 ${sec} 秒再求"
            )
        }

        // 2. 同一问题冷却（仅当有问题文本时才检查）
        if (question.isNotBlank()) {
            val lastQ = prefs.getLong(questionKey(userId, question), 0L)
            val deltaQ = now - lastQ
            if (lastQ > 0 && deltaQ < SAME_QUESTION_COOLDOWN_MS) {
                val remaining = SAME_QUESTION_COOLDOWN_MS - deltaQ
                // Adding 59 minutes before dividing rounds up only past one minute: 3h00m30s left
                // gives 3 hours, while 3h01m gives 4 hours.
                val hour = (remaining + 59 * 60 * 1000) / (60 * 60 * 1000) // 超出整点 1 分钟以上才进位到下一小时
                return CooldownState(
                    allowed = false,
                    remainingMs = remaining,
                    reason = "同一件事一日内已求过，请约 ${hour.coerceAtLeast(1)} 小时后再求"
                )
            }
        }

        return CooldownState(allowed = true, remainingMs = 0L, reason = "")
    }

    /**
     * 记录一次成功求签（写入本地）
     */
    fun recordDraw(context: Context, question: String) {
        val prefs = getPrefs(context)
        val userId = currentUserId(context)
        val now = System.currentTimeMillis()
        // Both timestamps go through one editor with the same now. apply updates memory at once
        // and writes to disk in the background.
        prefs.edit().apply {
            putLong(globalKey(userId), now)
            if (question.isNotBlank()) {
                putLong(questionKey(userId, question), now)
            }
            apply()
        }
    }
}
