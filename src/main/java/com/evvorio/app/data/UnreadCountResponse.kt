/*
 * Carries a single unread count, read by Gson from the key unreadCount.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class UnreadCountResponse(
    @SerializedName("unreadCount") val unreadCount: Int
)
