/*
 * Gson maps one JSON page of push messages onto this class, with the page's items, total element
 * and page counts, its number and its size.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class PushMessagePage(
    @SerializedName("content") val content: List<PushMessage>,
    @SerializedName("totalElements") val totalElements: Int,
    @SerializedName("totalPages") val totalPages: Int,
    @SerializedName("number") val number: Int,
    @SerializedName("size") val size: Int
)
