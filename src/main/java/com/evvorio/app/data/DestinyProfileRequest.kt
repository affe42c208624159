/*
 * Carries birth details for a profile request; name and location are optional.
 */
package com.evvorio.app.data

data class DestinyProfileRequest(
    val birthDate: String,
    val birthTime: String,
    val gender: String,
    val name: String? = null,
    val location: String? = null
)
