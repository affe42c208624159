package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 分页响应格式
 */
data class UserMessagePage(
    @SerializedName("content")
    val content: List<UserMessage>,
    @SerializedName("totalElements")
    val totalElements: Int = 0,
    @SerializedName("totalPages")
    val totalPages: Int = 0,
    @SerializedName("number")
    val number: Int = 0,
    @SerializedName("size")
    val size: Int = 0
)
