/*
 * Holds a status code, message, timestamp and optional SocialAccount list.
 */
package com.evvorio.app.data

data class SocialAccountsResponse(
    val code: Int,
    val message: String?,
    val data: List<SocialAccount>?,
    val timestamp: String?
)
