/*
 * Gson-serialized envelope holding every history record plus the time of the last write.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class HistoryListWrapper(
    @SerializedName("records")
    val records: List<HistoryRecord>,
    @SerializedName("lastUpdated")
    val lastUpdated: Long
)
