/*
 * Gson-mapped element entry with count, percentage and trait text; any missing JSON key stays
 * null.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class FiveElementTrait(
    @SerializedName("element") val element: String?,
    @SerializedName("count") val count: Int?,
    @SerializedName("percentage") val percentage: Double?,
    @SerializedName("trait") val trait: String?
)
