/*
 * Chat context for I Ching sessions, holding the hexagram and yao-progress data as untyped maps.
 */
package com.evvorio.app.data

data class IChingChatContext(
    override val question: String? = null,
    override val category: String? = null,
    val hexagram: Map<String, Any>? = null,
    val yaoProgress: Map<String, Any>? = null,
) : ChatContext
