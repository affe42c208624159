/*
 * Generic envelope for every points response: status code, message and typed payload.
 */
package com.evvorio.app.data

data class PointsApiResponse<T>(
    val code: Int?,
    val message: String?,
    val data: T
)
