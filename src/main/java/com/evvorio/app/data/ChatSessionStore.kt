/*
 * Keeps chat contexts in one process-wide map keyed by session id; putting an existing id replaces
 * its context.
 */
package com.evvorio.app.data

/**
 * 会话上下文存储
 */
object ChatSessionStore {
    private val sessions = mutableMapOf<String, ChatContext>()

    fun put(sessionId: String, context: ChatContext) {
        sessions[sessionId] = context
    }

    fun get(sessionId: String): ChatContext? = sessions[sessionId]

    fun remove(sessionId: String) {
        sessions.remove(sessionId)
    }
}
