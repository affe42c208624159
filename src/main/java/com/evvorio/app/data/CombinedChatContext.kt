/*
 * Supplies a ChatContext made of question, category and an untyped summary map.
 */
package com.evvorio.app.data

data class CombinedChatContext(
    override val question: String? = null,
    override val category: String? = null,
    val summary: Map<String, Any>? = null
) : ChatContext
