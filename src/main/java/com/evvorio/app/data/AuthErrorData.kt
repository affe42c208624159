/*
 * Wraps a nullable list of ValidationError items as one error payload.
 */
package com.evvorio.app.data

data class AuthErrorData(
    val errors: List<ValidationError>?
)
