/*
 * Gson-mapped model of one user message, where only id, title and content lack defaults and the
 * read state comes from the status string.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * isRead counts any non-null status other than exactly "UNREAD" as read, so a missing status means
 * unread, while "READ" or lowercase "unread" mean read.
 */
data class UserMessage(
    @SerializedName("id")
    val id: Long,

    @SerializedName("title")
    val title: String,

    @SerializedName("content")
    val content: String,

    @SerializedName("summary")
    val summary: String? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("typeDisplayName")
    val typeDisplayName: String? = null,

    @SerializedName("priority")
    val priority: String? = null,

    @SerializedName("actionUrl")
    val actionUrl: String? = null,

    @SerializedName("imageUrl")
    val imageUrl: String? = null,

    @SerializedName("status")
    val status: String? = null,

    @SerializedName("readTime")
    val readTime: String? = null,

    @SerializedName("createdAt")
    val createdAt: String? = null
) {
    /**
     * 消息是否已读，依据 status 字段判断。
     */
    val isRead: Boolean get() = status != null && status != "UNREAD"
}
