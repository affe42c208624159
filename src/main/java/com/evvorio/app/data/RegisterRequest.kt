/*
 * Sign-up fields; roles defaults to a single USER entry when not given.
 */
package com.evvorio.app.data

data class RegisterRequest(
    val username: String,
    val email: String,
    val password: String,
    val nickname: String? = null,
    val roles: List<String>? = listOf("USER")
)
