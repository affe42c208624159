/*
 * Holds one conflict entry parsed by Gson; any field may be absent and null.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class ConflictWarning(
    @SerializedName("type") val type: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("resolution") val resolution: String?
)
