/*
 * Pairs a field name with its validation failure message.
 */
package com.evvorio.app.data

data class ValidationError(
    val field: String,
    val message: String
)
