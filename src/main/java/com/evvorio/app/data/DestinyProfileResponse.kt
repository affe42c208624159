/*
 * Wraps optional profile data with a status code; message and data may be null.
 */
package com.evvorio.app.data

data class DestinyProfileResponse(
    val code: Int,
    val message: String?,
    val data: DestinyProfileData?
)
