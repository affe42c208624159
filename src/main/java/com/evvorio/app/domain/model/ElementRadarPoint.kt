/*
 * One radar point read by Gson: an element name, its integer value, and favorable and unfavorable
 * flags.
 */
package com.evvorio.app.domain.model

import com.google.gson.annotations.SerializedName

data class ElementRadarPoint(
    @SerializedName("element") val element: String?,
    @SerializedName("value") val value: Int?,
    @SerializedName("favorable") val favorable: Boolean?,
    @SerializedName("unfavorable") val unfavorable: Boolean?
)
