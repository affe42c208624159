/*
 * User summary data; every field except id and username may be null.
 */
package com.evvorio.app.data

data class UserSimpleInfo(
    val id: Long,
    val username: String,
    val email: String?,
    val phone: String?,
    val nickname: String?,
    val avatar: String?,
    val gender: String?,
    val roles: List<String>?
)
