/*
 * One advice entry with a title, content and a level; every field may be null.
 */
package com.evvorio.app.data

data class OverallAdviceItem(
    val title: String?,
    val content: String?,
    val level: String?
)
