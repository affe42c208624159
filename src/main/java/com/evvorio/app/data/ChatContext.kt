/*
 * Sealed contract that gives a chat context's optional question and category.
 */
package com.evvorio.app.data

sealed interface ChatContext {
    val question: String?
    val category: String?
}
