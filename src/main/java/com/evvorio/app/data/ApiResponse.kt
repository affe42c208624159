/*
 * Generic response envelope: nullable status code, message and typed data payload.
 */
package com.evvorio.app.data

data class ApiResponse<T>(
    val code: Int?,
    val message: String?,
    val data: T?
)
