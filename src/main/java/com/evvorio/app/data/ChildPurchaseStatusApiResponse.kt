/*
 * Wraps a nullable purchase status payload with its code and message.
 */
package com.evvorio.app.data

data class ChildPurchaseStatusApiResponse(
    val code: Int?,
    val message: String?,
    val data: ChildPurchaseStatusResponse?
)
