/*
 * Three optional text results, forward effect, backward effect and advice, bound to JSON keys by
 * explicit serialized names.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class MutualAnalysis(
        @SerializedName("forwardEffect") val forwardEffect: String?,
        @SerializedName("backwardEffect") val backwardEffect: String?,
        @SerializedName("advice") val advice: String?
)
