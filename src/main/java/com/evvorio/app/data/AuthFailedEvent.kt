/*
 * Carries an optional error code and message for one authentication failure.
 */
package com.evvorio.app.data

data class AuthFailedEvent(
    val errorCode: Int? = null,
    val message: String? = null
)
