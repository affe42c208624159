/*
 * Wraps BestTimingData with a code, message and timestamp. The data may be null.
 */
package com.evvorio.app.data

data class BestTimingResponse(
    val code: Int,
    val message: String?,
    val data: BestTimingData?,
    val timestamp: String? = null
)
