/*
 * Profile fields, each nullable and defaulting to null, so callers can pass any subset by name.
 */
package com.evvorio.app.data

data class UpdateUserRequest(
    val nickname: String? = null,
    val avatar: String? = null,
    val gender: String? = null,
    val birthDate: String? = null,
    val birthTime: String? = null,
    val birthLocation: String? = null,
    val bio: String? = null
)
